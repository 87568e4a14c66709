package com.zalritor.video_maker.storage;

import android.content.Context;

import com.zalritor.AppUtils;

import java.io.File;
import java.util.Locale;

/**
 * The app's folders under AppUtils.appDir and a few file helpers of the video maker.
 */
public class FileDirs {

    // Rendered videos, listed by the gallery's video tab
    public static final File videoDir = new File(AppUtils.appDir, "Videos");
    // Saved greetings, listed by the gallery's greetings tab
    public static final File greetingDir = new File(AppUtils.appDir, "Greetings");
    // Saved photo frames, listed by the gallery's frames tab
    public static final File frameDir = new File(AppUtils.appDir, "Frames");
    // The same folder as AppUtils.tempDir
    public static final File tempDir = AppUtils.tempDir;
    public static final File tempImageDir = new File(AppUtils.appDir, ".temp_image");
    // Holds the current track copied from the assets (temp.mp3)
    public static final File musicDir = new File(AppUtils.appDir, ".music");
    // Holds the looped track ffmpeg writes (audio.mp3)
    public static final File audioDir = new File(AppUtils.appDir, ".audio");

    static {
        // ffmpeg writes into audioDir and does not create it; no caller makes it either.
        audioDir.mkdirs();
    }

    /**
     * Makes the folder name (for example "/.image_input") under AppUtils.appDir.
     */
    public static void createDir(String name) {
        new File(AppUtils.appDir, name).mkdirs();
    }

    /**
     * Deletes the folder name under AppUtils.appDir with everything in it.
     */
    public static void deleteDirectory(String name) {
        AppUtils.deleteRecursive(new File(AppUtils.appDir, name));
    }

    /**
     * Milliseconds as "mm:ss", for example 75000 gives "01:15".
     */
    public static String formatDuration(long ms) {
        long seconds = ms / 1000;
        return String.format(Locale.ENGLISH, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The ffmpeg binary the app keeps in its files folder.
     */
    public static String getFfmpegPath(Context context) {
        return new File(context.getFilesDir(), "ffmpeg").getAbsolutePath();
    }
}
