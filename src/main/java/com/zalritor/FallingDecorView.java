/*
 * Produces the frames of a looping decoration. Ten items rise from the bottom edge toward random
 * heights. Each item that arrives is parked and replaced by a sprite at that spot until the sprite
 * fades, and then the item rises again. getBitmap1 composes one square frame from an optional
 * background, the items, the sprites and an optional overlay, and onDraw shows it and keeps
 * redrawing. After captureFrames, onDraw also hands each frame to the hosting Context, which must
 * implement BitmapCallback, and reports completion after 250 frames.
 */
package com.zalritor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.zalritor.sprite.ImageSprite;
import com.zalritor.sprite.Particle;

import java.util.ArrayList;
import java.util.Random;

public class FallingDecorView extends View {
    /**
     * Set by captureFrames and drawn only while started is true, so it and overlayBitmap may stay
     * null before capture.
     */
    Bitmap backgroundBitmap;
    Bitmap overlayBitmap;

    /**
     * Parallel lists: item i belongs with sprite i, so both are filled and cleared together and
     * must keep equal lengths.
     */
    private ArrayList<Particle> fallItems = new ArrayList<>();
    private ArrayList<ImageSprite> sprites = new ArrayList<>();

    private Paint paint;
    private Bitmap itemBitmap;
    private Bitmap spriteBitmap;
    private Bitmap shadowBitmap;
    private int size;
    private Context context;
    private boolean started;
    private boolean paused;
    private int frameCount;
    Bitmap frameBitmap;

    public FallingDecorView(Context context, int size, Bitmap bitmap, Bitmap shadowBitmap, Bitmap frameBitmap) {
        super(context);
        this.context = context;
        this.size = size;
        paint = new Paint();
        paint.setAntiAlias(true);
        itemBitmap = bitmap;
        this.shadowBitmap=shadowBitmap;
        this.frameBitmap = frameBitmap;
        spriteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dwl_fall_22);
        for (int i = 0; i < 10; i++) {
            // nextInt(size - 20) + 10 picks a target height from 10 to size - 11, e.g. 10 to 489
            // for size 500, so size must exceed 20 or nextInt throws; the sprite is placed 10 px
            // left of the item.
            int height = new Random().nextInt((size - 10) - 10) + 10;
            int xIndent = new Random().nextInt(size);
            fallItems.add(new Particle(xIndent, height, true, size));
            sprites.add(new ImageSprite(xIndent - 10, height, context, "1", spriteBitmap));
        }
    }

    private void drawSprites(Canvas canvas) {
        for (int i = 0; i < sprites.size(); i++) {
            Particle particle = fallItems.get(i);
            if (particle.hidden) {
                ImageSprite sprite = sprites.get(i);
                if (sprite.alpha > 0) {
                    if (i % 2 == 0) sprite.draw(canvas, 1);
                    else sprite.draw(canvas, 3);
                } else {
                    // sprite has faded out: let the particle rise again and reset the sprite
                    particle.active = true;
                    particle.hidden = false;
                    sprite.visible = true;
                    sprite.alpha = 255;
                    sprite.fading = false;
                    sprite.currentWidth = 5;
                    sprite.currentHeight = 5;
                }
            }
        }
    }

    private void drawFallItems(Canvas canvas) {
        try {
            for (int i = 0; i < fallItems.size(); i++) {
                Particle particle = fallItems.get(i);
                if (particle.active) {
                    particle.moveUp();
                    paint.setAlpha(particle.alpha);
                    canvas.drawBitmap(itemBitmap, particle.currentX, particle.currentY, paint);
                    canvas.drawBitmap(shadowBitmap,particle.currentX, particle.currentY+5, paint);
                    // An item stops once it is within half its speed of its target y. It is then
                    // moved back to the bottom edge (y = size), deactivated and hidden, and the
                    // hidden flag makes drawSprites show its sprite in its place.
                    if ((particle.currentY - particle.speed / 2) < particle.originY) {
                        particle.currentX = particle.originX;
                        particle.currentY = size;
                        particle.hidden = true;
                        particle.active = false;
                    }

                }

            }
        }
        catch (Exception e)
        {
            // A failure ends this frame's pass over the items; the frame is still finished and
            // returned with whatever was drawn.
            e.printStackTrace();
        }
    }


    /**
     * Restarts from a fresh state with new random item and sprite pairs and a frame count of zero,
     * so the next 250 frames drawn are the ones delivered.
     */
    public void captureFrames( Bitmap overlayBitmap, Bitmap backgroundBitmap) {
        this.started = true;
        this.backgroundBitmap = backgroundBitmap;
        this.overlayBitmap = overlayBitmap;
        fallItems.clear();
        sprites.clear();
        frameCount = 0;
        for (int i = 0; i < 10; i++) {
            int height = new Random().nextInt((size - 10) - 10) + 10;
            int xIndent = new Random().nextInt(size);
            fallItems.add(new Particle(xIndent, height, true, size));
            sprites.add(new ImageSprite(xIndent - 10, height, context, "1", spriteBitmap));
        }
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        invalidate();
    }

    public Bitmap getBitmap1() {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawARGB(0, 0, 0, 0);
        if(started) {
            canvas.drawBitmap(backgroundBitmap, 0, 0, null);
        }
        canvas.drawColor(context.getResources().getColor(R.color.transperent));
        drawFallItems(canvas);
        drawSprites(canvas);
        if(started)
            canvas.drawBitmap(overlayBitmap, 0, 0, null);
        frameCount++;
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (started) {
            // Frames drawn while the count is 0 to 249 go to onBitmapReady; the invalidate here
            // keeps capture running even while paused.
            if (frameCount < 250) {
                Bitmap b = getBitmap1();
                canvas.drawBitmap(b, 0, 0, null);
                ((BitmapCallback) context).onBitmapReady(b);
                invalidate();
            } else {
                // Once the count reaches 250, every later draw lands here and calls onComplete
                // again until captureFrames resets the count.
                canvas.drawBitmap(getBitmap1(), 0, 0, null);
                ((BitmapCallback) context).onComplete();
            }
        } else {
            canvas.drawBitmap(getBitmap1(), 0, 0, null);
        }
        if (!paused) {
            invalidate();
        }
    }

}
