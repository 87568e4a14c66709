package com.zalritor.video_maker.util;

/**
 * Helpers for the ffmpeg process.
 */
public class FfmpegProcessUtils {

    /**
     * True once the process has exited.
     */
    public static boolean isCompleted(Process process) {
        try {
            process.exitValue();
            return true;
        } catch (IllegalThreadStateException e) {
            return false;
        }
    }

    /**
     * Does nothing for null.
     */
    public static void destroy(Process process) {
        if (process != null) {
            process.destroy();
        }
    }
}
