package com.lordavia.lib.core.util;

import android.graphics.Bitmap;

import com.lordavia.lib.core.AppLog;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap file helpers.
 */
public class BitmapUtils {

    /**
     * Writes the bitmap to path as a JPEG, replacing any file there. A write error is only logged.
     */
    public static void saveBitmap(Bitmap bitmap, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            AppLog.error("saveBitmap error " + path, e);
        }
    }
}
