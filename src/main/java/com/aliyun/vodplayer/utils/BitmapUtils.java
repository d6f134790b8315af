package com.aliyun.vodplayer.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
    /**
     * Writes the bitmap as NAME.jpg into the folder; gives its path, or null when it can't be written.
     */
    public static String bitmap2File(Bitmap bitmap, String name, String dir) {
        // An existing NAME.jpg is overwritten. If dir does not exist, the stream fails to open and
        // null is returned.
        File file = new File(dir, name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG quality 90 out of 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }
}
