/*
 * Composes animation frames for a width-by-height backdrop and shows them, and once captureFrames
 * is called it also hands each frame to the hosting context. The constructor takes the last list
 * entry as the ground tile and the first as the particle image, then builds four ImageSprite waves
 * and fifteen RotatingSprite particles once. Every onDraw branch calls getBitmap once. That call
 * builds a new bitmap layer by layer and advances frameCount. captureFrames resets that count and
 * supplies the bitmaps drawn under and over all other layers.
 */
package com.zalritor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.zalritor.sprite.ImageSprite;

import java.util.ArrayList;
import java.util.Random;

/**
 * Layered backdrop: optional background, tiled ground strip, waves, rotating particles, then the
 * optional foreground on top. After captureFrames each frame goes to the context as a BitmapCallback,
 * up to 200 frames.
 */
public class BackdropView extends View {

    private Bitmap foreground;
    private Bitmap ground;
    private int width;
    private boolean hasBackground;
    private Paint paint1;
    private int height;
    private Paint paint2;
    private Bitmap background;
    private ArrayList<ImageSprite> waves = new ArrayList<ImageSprite>();
    private ArrayList<RotatingSprite> particles = new ArrayList<RotatingSprite>();
    private int alphaA = 10;
    private int alphaB = 255;
    Context context;
    float[] widths = new float[]{1.865f, 3.4f, 5.40f, 2f, 2.537f, 3f};
    float[] heights = new float[]{2.54f, 2.24f, 3.4f, 20f, 1.85f, 2.3f};
    float[] offsets = new float[]{7, 1.2f, 1.1f, 1.25f};
    float[] speeds = new float[]{1.7f, 3.5f, 2.2f, 1.8f};
    Bitmap sprite;
    /**
     * Incremented by every getBitmap call, including calls before capture starts, so captureFrames
     * resets it to make the limit count from then.
     */
    int frameCount;
    Random random = new Random();
    ArrayList<Bitmap> bitmaps;

    public BackdropView(Context context, ArrayList<Bitmap> bitmapList, int width, int height, Bitmap sprite) {
        super(context);
        this.context = context;
        ground = bitmapList.get(bitmapList.size() - 1);
        this.sprite = sprite;
        this.bitmaps = bitmapList;
        this.width = width;
        this.height = height;
        paint1 = new Paint();
        paint2 = new Paint();

        // Wave i gets width divided by offsets[i] and by speeds[i], plus its index; with width
        // 1000, wave 1 gets about 833 and 286.
        for (int i = 0; i < 4; i++)
            waves.add(new ImageSprite(width / offsets[i], width/speeds[i], context, i));

        // Every particle uses entry 0, a random value from 0 to 254 and width / 4 as an int.
        for (int i = 0; i < 15; i++)
            particles.add(new RotatingSprite(bitmaps.get(0), width, random.nextInt(255), width / 4));
    }

    private void drawWaves(Canvas canvas) {
        // Each wave draws inside its own try, so an exception from one wave is printed and the
        // remaining waves still draw.
        for (int i = 0; i < waves.size(); i++)
            try {

                ImageSprite sprite = waves.get(i);

                // Even indices pass 1 and odd indices pass 2.
                if (i == 0 || i == 2)
                    sprite.draw(canvas, 1);

                if (i == 1 || i == 3)
                    sprite.draw(canvas, 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * From now on, first is drawn as the top layer and second as the bottom layer of every frame.
     */
    public void captureFrames(Bitmap first, Bitmap second) {
        this.hasBackground = true;
        this.background = second;
        frameCount = 0;
        foreground = first;
        System.out.println("jvkdbkf       " + foreground);
    }

    public void setPaused(boolean b) {
        paused = b;
        invalidate();
    }

    Bitmap getBitmap() {

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        paint1.setAlpha(alphaA);
        paint1.setAntiAlias(true);
        paint2.setAlpha(alphaB);
        paint2.setAntiAlias(true);

        if (hasBackground) {
            canvas.drawBitmap(background, 0, 0, null);
        }

        // drawColor blends this resource colour over what is already drawn, which is the
        // background when one is set, before the ground goes on.
        canvas.drawColor(context.getResources().getColor(R.color.transperent));

        if (ground != null) {

            // The ground tile is drawn four times at quarter-width steps with its top at height /
            // 1.3; on a 1000 by 1300 canvas that is x 0, 250, 500 and 750 at y 1000.
            canvas.drawBitmap(ground, 0, canvas.getHeight() / 1.3f, null);
            canvas.drawBitmap(ground, canvas.getWidth() / 4, canvas.getHeight() / 1.3f, null);
            canvas.drawBitmap(ground, canvas.getWidth() / 2, canvas.getHeight() / 1.3f, null);
            canvas.drawBitmap(ground, canvas.getWidth() * 3 / 4, canvas.getHeight() / 1.3f, null);
        }

        drawWaves(canvas);
        for (int i = 0; i < 15; i++) {
            RotatingSprite sprite1 = particles.get(i);
            // Each particle fades before it is drawn, so its state changes once per generated
            // frame, not once per display.
            sprite1.fade();
            sprite1.draw(canvas);
        }
        System.out.println("jvkdbkf      333333333    " + foreground);

        if (hasBackground) {
            System.out.println("jvkdbkf      2222222    " + foreground);
            canvas.drawBitmap(foreground, 0, 0, null);
        }

        frameCount++;
        return bitmap;
    }

    private boolean paused;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasBackground)
            canvas.drawBitmap(getBitmap(), 0, 0, null);
        else {

            // getBitmap increments frameCount, so counts 0 to 199 pass and 200 frames are sent;
            // the cast throws ClassCastException unless the context implements BitmapCallback.
            if (frameCount < 200) {
                Bitmap bitmap = getBitmap();
                canvas.drawBitmap(bitmap, 0, 0, null);
                ((BitmapCallback) context).onBitmapReady(bitmap);
                // This invalidate keeps the capture running even while paused.
                this.invalidate();

            } else {
                // Once the limit is reached, every later draw still renders a frame and calls
                // onComplete again.
                canvas.drawBitmap(getBitmap(), 0, 0, null);
                ((BitmapCallback) context).onComplete();
            }
        }

        // Outside capture, setPaused(true) stops this redraw loop after the current frame.
        if (!paused) invalidate();

    }
}
