package com.zalritor.video_maker.media;

/**
 * An image on the device and the name of its folder.
 */
public class MediaItem {
    public String imagePath;
    public String folderName;
}
