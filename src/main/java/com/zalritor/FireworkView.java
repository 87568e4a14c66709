/*
 * Renders size-by-size firework frames and shows them, and after captureFrames it also hands each
 * frame to the hosting context. The list's last entry is the particle image and the one before it
 * is a full-frame layer. Twenty MovingSprite objects take random picks from the remaining entries.
 * getBitmap moves and fades the sprites on every call and advances frameCount, which captureFrames
 * resets for the 250-frame capture.
 */
package com.zalritor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Moving sprites over the second-to-last image, with rotating particles on top. After captureFrames,
 * frames go to the context as a BitmapCallback, up to 250 frames.
 */
public class FireworkView extends View {

    List<MovingSprite> sprites = new ArrayList<>();
    private ArrayList<RotatingSprite> particles = new ArrayList<RotatingSprite>();
    Random random = new Random();
    int size;
    ArrayList<Bitmap> bitmaps = new ArrayList<>();
    Context context;
    Bitmap frame;
    Bitmap foreground, background;
    private boolean started;
    int count;
    private int frameCount;
    private boolean paused;

    public FireworkView(Context context, ArrayList<Bitmap> bitmapList, int size, Bitmap frame) {
        super(context);
        this.context = context;
        bitmaps = bitmapList;
        count = bitmapList.size();
        this.size = size;
        this.frame = frame;
        for (int i = 0; i < 20; i++) {

            // nextInt(count - 2) needs at least three entries and never picks the last two.
            MovingSprite sprite = new MovingSprite(bitmaps.get(random.nextInt(count - 2)), size);
            sprites.add(sprite);


        }
        // Each particle gets a random value from 0 to 254 and size / 1.5 as an int; with size 900
        // that is 600.
        for (int i = 0; i < 15; i++)
            particles.add(new RotatingSprite(bitmaps.get(count - 1), size, random.nextInt(255), (int) (size / 1.5)));
    }

    public void captureFrames(Bitmap first, Bitmap second) {
        started = true;
        background = second;
        frameCount = 0;
        foreground = first;

    }

    public void setPaused(boolean b) {
        paused = b;
        invalidate();
    }

    Bitmap getBitmap() {

        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);


        Canvas canvas = new Canvas(bitmap);

        Paint p = new Paint();
        if (started)
            canvas.drawBitmap(background, 0, 0, null);

        p.setColor(getResources().getColor(R.color.transperent));
        // Entry count - 2 goes at the origin, over the background and under the sprites.
        canvas.drawBitmap(bitmaps.get(count - 2), 0, 0, null);

        canvas.drawColor(context.getResources().getColor(R.color.transperent));
        for (int i = 0; i < sprites.size(); i++) {
            MovingSprite sprite = sprites.get(i);
            sprite.move(0);
            sprite.draw(canvas);
        }
        for (int i = 0; i < 15; i++) {
            RotatingSprite sprite = particles.get(i);
            sprite.fade();
            sprite.draw(canvas);
        }


        if (started)
            canvas.drawBitmap(foreground, 0, 0, null);

        frameCount++;
        return bitmap;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!started) {
            canvas.drawBitmap(getBitmap(), 0, 0, null);
        } else {

            // frameCount runs 0 to 249 here, so 250 frames are sent; the context must implement
            // BitmapCallback.
            if (frameCount < 250) {
                Bitmap bitmap = getBitmap();
                canvas.drawBitmap(bitmap, 0, 0, null);
                ((BitmapCallback) context).onBitmapReady(bitmap);
                // This invalidate keeps the capture running while paused.
                this.invalidate();

            } else {
                // Past the limit, every later draw renders again and repeats onComplete.
                canvas.drawBitmap(getBitmap(), 0, 0, null);
                ((BitmapCallback) context).onComplete();
            }


        }
        if (!paused) invalidate();

    }

}
