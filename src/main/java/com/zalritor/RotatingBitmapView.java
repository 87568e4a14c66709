/*
 * Builds animation frames from a list of at least three bitmaps: index 0 sets the output size and
 * is the first wheel, index 1 the second wheel, index 2 the overlay. Every getBitmap call renders
 * one frame, turns the first wheel 0.25 degrees forward and the second 0.25 back, and counts it,
 * so drawing alone advances the animation. The context must implement BitmapCallback once
 * captureFrames has started a run.
 */
package com.zalritor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import java.util.ArrayList;

/**
 * Composites a frame overlay and two counter-rotating wheels, plus an optional background and
 * foreground. After captureFrames it renders 210 frames and reports each one to the context.
 */
public class RotatingBitmapView extends View {
    private Bitmap foregroundBitmap;
    private Bitmap backgroundBitmap;
    private Bitmap wheelBitmap;
    private Bitmap frameBitmap;
    private boolean started;
    private Context context;
    private float firstAngle;
    private float secondAngle;
    private int frameCount;
    private boolean paused;
    private ArrayList<Bitmap> frames;

    public RotatingBitmapView(Context context, ArrayList<Bitmap> frameSet) {
        super(context);
        this.context = context;
        frames = frameSet;
        wheelBitmap = frames.get(0);
        frameBitmap = frames.get(2);
        firstAngle = 90;
    }

    /**
     * Restarts the sequence; both bitmaps must be non-null because getBitmap draws them at 0, 0
     * whenever started is set.
     */
    public void captureFrames(Bitmap fg, Bitmap bg) {
        frameCount = 0;
        started = true;
        firstAngle = 90;
        secondAngle = 0;
        backgroundBitmap = bg;
        foregroundBitmap = fg;
    }

    /**
     * Pausing stops the idle redraw loop; during a capture run below 210 frames onDraw still
     * requests the next frame itself.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
        invalidate();
    }

    public Bitmap getBitmap() {
        Bitmap outputBitmap = Bitmap.createBitmap(wheelBitmap.getWidth(), wheelBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvasComb = new Canvas(outputBitmap);
        Paint paint = new Paint();
        Rect dest = new Rect(0, 0, wheelBitmap.getWidth(), wheelBitmap.getHeight());
        paint.setAntiAlias(true);
        if (started) {
            canvasComb.drawBitmap(backgroundBitmap, 0, 0, paint);
        }
        try {
            canvasComb.drawBitmap(frameBitmap, dest, dest, null);
        } catch (Exception e) {
            canvasComb.drawBitmap(frameBitmap, dest, dest, null);
        }

        Matrix mat = new Matrix();
        // Rotates about the wheel's own centre, then centres it on the output: a 600x600 wheel on
        // a 1000x1000 frame is offset by 200, 200.
        mat.setRotate(firstAngle, frames.get(0).getWidth() / 2, frames.get(0).getHeight() / 2);
        mat.postTranslate((canvasComb.getWidth() / 2) - (frames.get(0).getWidth() / 2), (canvasComb.getHeight() / 2) - (frames.get(0).getHeight() / 2));
        canvasComb.drawBitmap(frames.get(0), mat, null);
        // After 210 frames the first wheel has gone from 90 to 142.5 degrees and the second from 0
        // to -52.5.
        firstAngle =(float)( firstAngle+.25);

        mat.reset();
        mat.setRotate(secondAngle, frames.get(1).getWidth() / 2, frames.get(1).getHeight() / 2);
        mat.postTranslate((canvasComb.getWidth() / 2) - (frames.get(1).getWidth() / 2), (canvasComb.getHeight() / 2) - (frames.get(1).getHeight() / 2));
        canvasComb.drawBitmap(frames.get(1), mat, null);

        if (started) {
            canvasComb.drawBitmap(foregroundBitmap, 0, 0, paint);
        }

        secondAngle=(float)(secondAngle-.25);
        System.out.println("hjvsdbjhvsdf     "+firstAngle+"------"+secondAngle);

        frameCount++;

        return outputBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (started) {
            // frameCount starts at 0, so 210 frames are reported; afterwards each draw renders
            // another frame and calls onComplete until paused.
            if (frameCount < 210) {
                Bitmap bitmap = getBitmap();
                canvas.drawBitmap(bitmap, 0, 0, null);
                ((BitmapCallback) context).onBitmapReady(bitmap);
                invalidate();
            } else {
                canvas.drawBitmap(getBitmap(), 0, 0, null);
                ((BitmapCallback) context).onComplete();
            }
        } else {
            canvas.drawBitmap(getBitmap(), 0, 0, null);
        }
        if (!paused) {
            invalidate();
        }
    }
}
