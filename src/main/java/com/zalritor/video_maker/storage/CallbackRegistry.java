/*
 * Keeps one process-wide list of MediaCallback listeners: getInstance creates the single registry
 * on first use, ignoring the context, and register appends each callback.
 */
package com.zalritor.video_maker.storage;

import android.content.Context;

import com.zalritor.video_maker.storage.exception.MediaLoadException;

import java.util.ArrayList;

/**
 * Holds the callbacks told about media loading; one for the whole app.
 */
public class CallbackRegistry {

    private static CallbackRegistry instance;
    /**
     * Duplicates are kept, in registration order.
     */
    private ArrayList<MediaCallback> callbacks = new ArrayList<>();

    public static CallbackRegistry getInstance(Context context) {
        if (instance == null) {
            instance = new CallbackRegistry();
        }
        return instance;
    }

    public void register(MediaCallback callback) throws MediaLoadException {
        callbacks.add(callback);
    }
}
