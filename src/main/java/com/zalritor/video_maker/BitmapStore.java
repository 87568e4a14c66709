package com.zalritor.video_maker;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes video frames to disk.
 */
public class BitmapStore {

    /**
     * Writes the bitmap to path as a JPEG; an IOException is only printed.
     */
    public static void save(String path, Bitmap bitmap) {
        try {
            FileOutputStream fos = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
