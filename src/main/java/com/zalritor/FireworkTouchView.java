/*
 * Draws a firework animation into square bitmaps. A centre image grows and fades in, every frame
 * adds one random burst or ring, and touches add more at the touched point. getBitmap1 advances
 * all of this shared state and composes a frame between an optional background and overlay, while
 * onDraw shows it and keeps the loop going. After captureFrames, the hosting Context, which must
 * implement BitmapCallback, receives each frame until the count reaches 1000. Before capture, the
 * preview restarts its centre image once the count reaches 400.
 */
package com.zalritor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.Random;

public class FireworkTouchView extends View implements View.OnTouchListener {
    Bitmap backgroundBitmap;
    Bitmap overlayBitmap;
    boolean started;
    public static int defaultRadius = 10;
    private final Bitmap bitmapB;
    private final Bitmap bitmapA;
    private int size;
    private int scale = 1;
    private int frameCount = 0;
    private boolean paused;
    private final Context context;
    private int height;
    private ArrayList<Particle> bursts;
    private ArrayList<BurstParticle> rings;

    final Interpolator interpolator;

    public FireworkTouchView(Context context, Bitmap ring_a, Bitmap ring_b, int size) {
        super(context);
        this.context = context;
        bursts = new ArrayList<>();
        rings = new ArrayList<>();
        bitmapA = ring_a;
        bitmapB = ring_b;
        this.size = size;
        this.height = size;
        interpolator = new AccelerateDecelerateInterpolator();
    }

    private Bitmap getBitmap1() {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        if (started) {
            canvas.drawBitmap(backgroundBitmap, 0, 0, null);
        }
        // Alpha follows frameCount up to 255, so both the centre image and the overlay, which
        // share this paint, fade in.
        if (frameCount > 255) {
            paint.setAlpha(255);
        } else {
            paint.setAlpha(frameCount);
        }
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        int w = bitmapB.getWidth();
        int h = bitmapB.getHeight();

        // draw bitmapB centred and growing a little every frame
        int dst_width = scale;
        int dst_height = scale;
        Matrix matrix = new Matrix();
        // Scales bitmapB to a scale by scale square, then shifts it so its centre matches the
        // canvas centre.
        matrix.postScale(((float) dst_width) / w, ((float) dst_height) / h);
        matrix.postTranslate(canvas.getWidth() / 2 - dst_width / 2, canvas.getHeight() / 2 - dst_height / 2);
        // Count and size both grow by width / 120 per frame rather than by one. For a 720 px
        // canvas the step is 6, so alpha is full after 43 frames and the 1000 limit is reached
        // after 167 frames. A canvas narrower than 120 px gives a step of 0.
        frameCount = frameCount + canvas.getWidth() / 120;
        scale = scale + canvas.getWidth() / 120;
        canvas.drawBitmap(bitmapB, matrix, paint);

        for (int i = 0; i < bursts.size(); i++) {
            // draw receives both lists, so entries may change during the loop; the caught null and
            // index errors skip that entry instead of ending the frame.
            synchronized (bursts) {
                try {
                    bursts.get(i).draw(canvas, bursts, rings);
                } catch (NullPointerException | IndexOutOfBoundsException ignore) {
                }
            }
        }
        for (int i = 0; i < rings.size(); i++) {
            synchronized (rings) {
                try {
                    rings.get(i).draw(canvas, bursts, rings);
                } catch (NullPointerException | IndexOutOfBoundsException ignore) {
                }
            }
        }
        // One effect is spawned per frame at a random point. Points with y above 0.8 × height
        // become rings and the rest become bursts; for height 720 that is y from 577 to 719, about
        // a fifth of the cases.
        int x = new Random().nextInt(size);
        int y = new Random().nextInt(height);
        if (y > height * 0.8) {
            spawnRing(x, y, size);
        } else
            spawnBurst(x, y);
        if (started) {
            canvas.drawBitmap(overlayBitmap, 0, 0, paint);
        }
        return bitmap;
    }

    public void spawnBurst(float x, float y) {
        // Bursts stop being added once more than 1000 particles exist, though the list can still
        // pass 1000 by one burst's worth.
        if (bursts.size() > 1000) return;
        // Gives 10 to 19 directions. The loop then places roughly one particle per angle step of
        // 2π / n around the point, all sharing one random opaque colour whose channels run from 0
        // to 254.
        int explosionDirections = (int) (10 * (1 + Math.random()));
        int randomColor = Color.argb(0xFF, (int) (Math.random() * 255), (int) (Math.random() * 255), (int) (Math.random() * 255));
        for (float f = 0; f < Math.PI * 2; f += 2 * Math.PI / explosionDirections) {
            bursts.add(new Particle(x, y, f, size / 20, randomColor, size));
        }
    }

    public void spawnRing(float x, float y, int size) {
        // Rings have no count limit, unlike bursts.
        rings.add(new BurstParticle(x, y, size));
    }

    /**
     * Restarts the count and the centre-image size but keeps existing bursts and rings.
     */
    public void captureFrames(Bitmap overlayBitmap, Bitmap backgroundBitmap) {
        this.started = true;
        this.backgroundBitmap = backgroundBitmap;
        this.overlayBitmap = overlayBitmap;
        frameCount = 0;
        scale = 1;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (started) {
            if (frameCount < 1000) {
                Bitmap b = getBitmap1();
                canvas.drawBitmap(b, 0, 0, null);
                ((BitmapCallback) context).onBitmapReady(b);
                invalidate();
            } else {
                canvas.drawBitmap(getBitmap1(), 0, 0, null);
                ((BitmapCallback) context).onComplete();
            }
        } else {
            // In preview, state advances twice per draw while the count is below 400. Once it
            // reaches 400, the count and scale reset so the centre image grows again from size 1.
            Bitmap bitmap = getBitmap1();
            if (frameCount < 400)
                bitmap = getBitmap1();
            else {
                frameCount = 0;
                scale = 1;
            }

            canvas.drawBitmap(bitmap, 0, 0, null);
        }

        if (!paused) {
            invalidate();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN is handled and consumed; the same 0.8 × height threshold as the random
        // spawns picks ring or burst.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            event.getX();
            if (event.getY() > height * 0.8) {
                spawnRing(event.getX(), event.getY(), size);
            } else
                spawnBurst(event.getX(), event.getY());
            return true;
        }
        return false;
    }
}
