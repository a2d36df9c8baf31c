/*
 * Static helpers with no shared state: an MD5 hex string, recursive deletion, copying a stream to
 * a file, resource id lookup by reflection and lenient JSON array parsing.
 */
package com.ralrorio.baseproject.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Util {

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // Signum 1 keeps the digest positive, and %032x pads with leading zeros, so a digest
            // that starts with byte 0x0a still prints as 32 hex digits starting "0a".
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void deleteRecursive(File file) {
        // listFiles returns null for a plain file, so a file is deleted directly. A directory's
        // contents go first, because delete does not remove a non-empty directory. delete's result
        // is ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteRecursive(child);
        }
        file.delete();
    }

    public static void copy(InputStream in, File file) throws IOException {
        // The try also closes the given stream, so the caller must not reuse it.
        try (InputStream is = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = is.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
    }

    /**
     * The value of the resource field of that name in the given R class, or -1.
     */
    public static int getResId(String name, Class<?> resClass) {
        try {
            // A static field is read with a null receiver, as in getResId("banner", R.id.class). A
            // missing field or one that is not an int gives -1.
            return resClass.getField(name).getInt(null);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * A JSON array as it is, or a JSON object as an array of one; null for anything else.
     */
    public static JSONArray intoJSONArray(String text) {
        try {
            String json = text.trim();
            // " {\"a\":1} " is trimmed and wrapped as [{"a":1}]. A null text throws
            // NullPointerException at trim and gives null.
            if (json.startsWith("{")) return new JSONArray().put(new JSONObject(json));
            return new JSONArray(json);
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }
}
