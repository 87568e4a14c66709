/*
 * Wraps VideoView so that each start() or pause() is reported to one optional PlayPauseListener,
 * after the base playback call returns; calls made while no listener is set go unreported.
 */
package com.zalritor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class MyVideoView extends VideoView {

    PlayPauseListener listener;

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public void pause() {
        super.pause();  

        if(listener!=null){
            listener.onPlaybackPaused();
        }
    }
    @Override
    public void start() {
        super.start();

        if(listener!=null){
            listener.onPlaybackStarted();
        }
    }
    /**
     * Replaces any earlier listener; passing null turns notifications off.
     */
    public void setOnPlayPauseListener(PlayPauseListener listener){
        this.listener=listener;
    }
    public static interface PlayPauseListener{
        public void onPlaybackStarted();
        public void onPlaybackPaused();
    }
}
