package com.zalritor.video_maker;

import com.zalritor.AppUtils;

import java.io.File;

/**
 * The folder the video frames are saved in.
 */
public class ImageDirs {

    private static final File imageDir = new File(AppUtils.appDir, "/.image_input");

    public static File getImageDir() {
        return imageDir;
    }

    /**
     * Makes the frame folder if it is missing.
     */
    public static void prepare() {
        imageDir.mkdirs();
    }
}
