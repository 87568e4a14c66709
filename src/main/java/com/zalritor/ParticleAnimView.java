/*
 * Animates falling bitmaps over a square canvas and renders each frame into a new bitmap. Of the
 * 101 FallingBitmap objects, the first 30 are updated and drawn per frame between an optional
 * background and foreground. onDraw shows the frame and keeps invalidating. After captureFrames,
 * it also sends each frame to the hosting Context, which must implement BitmapCallback, and calls
 * onComplete once 250 frames have been made.
 */
package com.zalritor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.Random;

public class ParticleAnimView extends View {

    private Bitmap backgroundBitmap,foregroundBitmap;
    private Paint paint = new Paint();
    private ArrayList<FallingBitmap> particles = new ArrayList<>();
    private int size;
    private boolean started;
    private int frameCount;
    private boolean paused;
    private float progress;
    private Random random = new Random();
    private final Context context;


    public ParticleAnimView(Context context, Bitmap particleBitmap,Bitmap foregroundBitmap,int size) {
        super(context);
        this.size = size;
        this.context = context;
        progress = size;
        // Every particle gets the same bitmap, with the canvas size given as both bounds.
        for (int i = 0; i < 101; i++) {
            this.particles.add(new FallingBitmap(particleBitmap,size,size));
        }
    }

    /**
     * Unlike the constructor, this leaves the particles where they are and only sets the layers
     * and restarts the count.
     */
    public void captureFrames(Bitmap foregroundBitmap,Bitmap backgroundBitmap) {
        this.started = true;
        this.backgroundBitmap = backgroundBitmap;
        this.frameCount = 0;
        this.foregroundBitmap=foregroundBitmap;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        invalidate();
    }

    public Bitmap getBitmap() {

        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawARGB(0, 0, 0, 0);
        if(started)
            canvas.drawBitmap(backgroundBitmap,0,0,null);
        // count holds the number of particles drawn, at most 30.
        int count = Math.min(30, particles.size());
        for (int i = 0; i < count; i++) {
            FallingBitmap node = particles.get(i);
            // Each drawn particle moves once before it is drawn; particles past index 29 are never
            // updated.
            node.update();
            node.draw(canvas);
            // progress starts at the canvas size and then holds the y of the 30th particle after
            // each frame.
            if(i== count-1) progress = node.getY();
        }
        if(started)
            canvas.drawBitmap(foregroundBitmap,0,0,null);
        frameCount++;
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(started) {
            // Frames drawn while the count is 0 to 249 are delivered. After that, each draw calls
            // onComplete until captureFrames resets the count.
            if (frameCount < 250) {
                Bitmap b = getBitmap();
                canvas.drawBitmap(b, 0, 0, null);
                ((BitmapCallback) context).onBitmapReady(b);
                invalidate();
            } else {
                    canvas.drawBitmap(getBitmap(), 0, 0, null);
                ((BitmapCallback) context).onComplete();
            }
        }
        else{
            canvas.drawBitmap(getBitmap(), 0, 0, null);
        }
        if (!paused) {
            invalidate();
        }

    }

}
