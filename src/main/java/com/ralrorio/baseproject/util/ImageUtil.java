/*
 * Draws a view into a bitmap and writes the bitmap, compressed, to a file.
 */
package com.ralrorio.baseproject.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageUtil {

    /**
     * Draws the view at its laid out size into the file.
     */
    public static void saveViewShotToFile(View view, Bitmap.CompressFormat format, int quality, File file) throws IOException {
        // A view that has not been laid out has a width or height of 0, which createBitmap
        // rejects, so each side is at least one pixel and such a view is saved as a 1×1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, quality, out);
        }
        // The bitmap is recycled only after compress has written it and the stream is closed.
        bitmap.recycle();
    }
}
