package com.zalritor.video_maker.storage;

/**
 * Told about the loading of media.
 */
public interface MediaCallback {
    void onLoadStarted();

    void onLoadFinished();

    void onLoadCancelled();

    void onItemLoaded(String path);

    void onItemFailed(String path);
}
