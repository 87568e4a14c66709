package com.zalritor.video_maker.media;

/**
 * A video file: its path, title and length in milliseconds.
 */
public class VideoInfo {
    public String path;
    public String title;
    public long duration;
}
