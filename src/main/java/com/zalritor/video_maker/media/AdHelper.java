package com.zalritor.video_maker.media;

/**
 * A music track: its file, title and length in milliseconds.
 */
public class AdHelper {
    public String path;
    public String title;
    public long duration;
}
