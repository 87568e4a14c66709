/*
 * Draws a bitmap that grows from 5×5 toward its full size on every draw call, fades out once close
 * to that size, and then starts again small and opaque. Each constructor picks a hue-shifted copy
 * of a source bitmap through AppUtils.applyHueRotation and records its size as the growth limit.
 * draw advances the animation through advanceFrame before painting, so the animation speed follows
 * how often draw is called.
 */
package com.zalritor.sprite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.zalritor.AppUtils;

import java.util.Random;

public class ImageSprite {
    private Context context;
    private Bitmap presetBitmap;
    Bitmap sourceBitmap;
    private Paint paint = new Paint();
    /**
     * Rebuilt on every frame from presetBitmap at the current size divided by scale.
     */
    private Bitmap scaledBitmap;
    private float drawX;
    private float drawY;

    private int frameCount = 0;
    public boolean visible = true;

    /**
     * Size of presetBitmap; the growing size is capped at it, and fading starts once the size
     * comes within 100 of it.
     */
    private int baseWidth;
    private int baseHeight;

    public float x;
    public float y;
    public int currentWidth = 5;
    public int currentHeight = 5;

    public boolean fading = false;
    /**
     * A double so it can fall in steps of 12.75: 255 reaches 0 after 20 steps and turns negative
     * on the 21st, which triggers the reset.
     */
    public double alpha = 255;

    /**
     * presetType "1" picks one of eight hue presets at random, and "2" one of the first three
     * small presets, since nextInt(3) gives 0 to 2. presetType must be one of these, because
     * presetBitmap is read right after.
     */
    public ImageSprite(float startX, float startY, Context context, String presetType, Bitmap bitmap) {

        this.context = context;
        setPosition(startX, startY);
        this.sourceBitmap = bitmap;

        Random rand = new Random();

        if (presetType.equals("1")) {
            int randIndex = rand.nextInt(8);
            applyHuePreset(randIndex);
        } else if (presetType.equals("2")) {
            int randIndex = rand.nextInt(3);
            applySmallHuePreset(randIndex);
        }
        this.baseWidth = this.presetBitmap.getWidth();
        this.baseHeight = this.presetBitmap.getHeight();
        this.visible = true;

    }

    public ImageSprite(float startX, float startY, Context context, int presetIndex) {

        this.context = context;
        setPosition(startX, startY);
        this.presetBitmap = BitmapFactory.decodeResource(context.getResources(), AppUtils.fallFrameSetB[1]);
        // sourceBitmap must be set before applySmallHuePreset, which tints from it. An index
        // outside 0..3 keeps the untinted resource bitmap.
        this.sourceBitmap = this.presetBitmap;
        applySmallHuePreset(presetIndex);
        this.baseWidth = this.presetBitmap.getWidth();
        this.baseHeight = this.presetBitmap.getHeight();
        this.visible = true;

    }

    /**
     * Indices outside 0 to 7 leave presetBitmap as it was.
     */
    private void applyHuePreset(int presetIndex) {
        if (presetIndex == 0) {
            this.presetBitmap = AppUtils.applyHueRotation(this.sourceBitmap, 200);
        } else if (presetIndex == 1) {
            this.presetBitmap = AppUtils.applyHueRotation(this.sourceBitmap, 300);
        } else if (presetIndex == 2) {
            this.presetBitmap = AppUtils.applyHueRotation(this.sourceBitmap, 100);
        } else if (presetIndex == 3) {
            this.presetBitmap = AppUtils.applyHueRotation(this.sourceBitmap, 150);
        }
        // Indices 4 to 7 reuse the four hue values of applySmallHuePreset.
        if (presetIndex == 4) {
            this.presetBitmap = AppUtils.applyHueRotation(this.sourceBitmap, 10);
        } else if (presetIndex == 5) {
            this.presetBitmap = AppUtils.applyHueRotation(this.sourceBitmap, 50);
        } else if (presetIndex == 6) {
            this.presetBitmap = AppUtils.applyHueRotation(this.sourceBitmap, 350);
        } else if (presetIndex == 7) {
            this.presetBitmap = AppUtils.applyHueRotation(this.sourceBitmap, 380);
        }
    }

    private void applySmallHuePreset(int presetIndex) {
        if (presetIndex == 0) {
            this.presetBitmap = AppUtils.applyHueRotation(this.sourceBitmap, 10);
        } else if (presetIndex == 1) {
            this.presetBitmap = AppUtils.applyHueRotation(this.sourceBitmap, 50);
        } else if (presetIndex == 2) {
            this.presetBitmap = AppUtils.applyHueRotation(this.sourceBitmap, 350);
        } else if (presetIndex == 3) {
            this.presetBitmap = AppUtils.applyHueRotation(this.sourceBitmap, 380);
        }
    }

    /**
     * Example with a 300×200 bitmap and scale 1: the size grows by 10 on even frames, stepping 5,
     * 15, 25 and so on, clamped to the base size. Height reaches 105 at frame 20, which is within
     * 100 of 200 and starts the fade. Twenty-one frames later alpha drops below zero and the
     * sprite resets to 5×5.
     */
    private void advanceFrame(int scale) {
        this.frameCount += 1;
        // grow every second frame
        if (this.frameCount % 2 == 0) {
            if (this.currentWidth < this.baseWidth) {
                this.currentWidth += 10;
            }
            if (this.currentHeight < this.baseHeight) {
                this.currentHeight += 10;
            }
        }

        if (this.currentWidth >= this.baseWidth - 100 || this.currentHeight >= this.baseHeight - 100) {
            this.fading = true;
        }

        if (this.currentWidth >= this.baseWidth) {
            this.currentWidth = this.baseWidth;
        }
        if (this.currentHeight >= this.baseHeight) {
            this.currentHeight = this.baseHeight;
        }
        if (this.fading) {
            this.alpha -= 12.75D;
            if (this.alpha < 0.0D) {
                this.visible = true;
                this.fading = false;
                this.currentWidth = 5;
                this.currentHeight = 5;
                this.alpha = 255.0D;
            }
        }
        // Integer division by scale; createScaledBitmap rejects a size of 0, so scale must not
        // exceed the current size, which is 5 at the start of each cycle.
        this.scaledBitmap = Bitmap.createScaledBitmap(this.presetBitmap, this.currentWidth / scale, this.currentHeight / scale, true);
        // Centres the scaled bitmap on a point 15 to the right of x and 5 above y; for example,
        // width 40 at x 100 gives drawX 95.
        this.drawX = (this.x + 15.0F - this.scaledBitmap.getWidth() / 2);
        this.drawY = (this.y - 5.0F - this.scaledBitmap.getHeight() / 2);

    }

    public void setPosition(float startX, float startY) {
        this.x = startX;
        this.y = startY;
    }

    /**
     * scale 0 is treated as 1 to avoid dividing by zero in advanceFrame. The frame advances before
     * the visibility check.
     */
    public void draw(Canvas canvas, int scale) {
        if (scale == 0) {
            scale = 1;
        }
        advanceFrame(scale);
        if (this.visible) {
            this.paint.setAntiAlias(true);
            this.paint.setDither(true);
            this.paint.setFilterBitmap(true);
            this.paint.setAlpha((int) this.alpha);
            canvas.drawBitmap(this.scaledBitmap, this.drawX, this.drawY, this.paint);
        }
    }
}
