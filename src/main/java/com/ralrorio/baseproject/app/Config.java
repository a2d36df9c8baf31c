/*
 * Loads config.json from the app's assets into one static JSONObject and answers dotted-path
 * lookups on it. init must run first, because getObject and getString read that shared field, and
 * before init every lookup returns null. A failed read or parse leaves the field as it was and
 * throws one of the two checked exceptions. getObject goes down one object level for each part of
 * the path, and getString turns whatever node it finds into text.
 */
package com.ralrorio.baseproject.app;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's JSON config, read once from the assets; a dotted path walks its objects.
 */
public class Config {
    public static final String FILE = "config.json";

    private static JSONObject config;

    public static void init(Context context) throws NoConfigFoundException, InvalidConfigException {
        String text;
        try (InputStream is = context.getAssets().open(FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = is.read(buffer)) > 0; ) out.write(buffer, 0, n);
            // The bytes are decoded only after all of them are in, so a multi-byte UTF-8 character
            // split across two 8192-byte reads stays whole.
            text = out.toString("UTF-8");
        } catch (IOException e) {
            // The IOException's own message is dropped and only the file name is reported.
            throw new NoConfigFoundException("No config found: " + FILE);
        }
        try {
            config = new JSONObject(text);
        } catch (JSONException e) {
            throw new InvalidConfigException("Invalid config: " + e.getMessage());
        }
    }

    /**
     * Null when any part of the path is missing.
     */
    public static Object getObject(String path) {
        Object node = config;
        // With the -1 limit, empty parts are kept: "events." splits into "events" and "", and ""
        // is then looked up as a key.
        for (String part : path.split("\\.", -1)) {
            // A path that runs into a non-object before it ends, such as "a.b" where "a" is a
            // string, gives null instead of throwing.
            if (!(node instanceof JSONObject)) return null;
            node = ((JSONObject) node).opt(part);
        }
        return node;
    }

    public static String getString(String path) {
        Object value = getObject(path);
        // The node is passed through toString, so the number 3 becomes "3", a nested object
        // becomes its JSON text and a JSON null becomes "null".
        return value == null ? null : value.toString();
    }

    public static class NoConfigFoundException extends Exception {
        public NoConfigFoundException(String message) {
            super(message);
        }
    }

    public static class InvalidConfigException extends Exception {
        public InvalidConfigException(String message) {
            super(message);
        }
    }
}
