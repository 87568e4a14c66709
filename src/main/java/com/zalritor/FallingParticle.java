/*
 * Models one randomly scaled copy of a bitmap that drifts rightward through a horizontal band. The
 * constructor picks a random speed, size and start point; move advances it and wraps it back past
 * the left edge, and draw renders it rotated about its own centre.
 */
package com.zalritor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import java.util.Random;

public class FallingParticle {
    int rotation;
    Random random = new Random();
    private Bitmap bitmap;
    private float initialX;
    private float posX;
    private float posY;
    private float fallSpeed;
    private int wrapLimit;
    private float maxSpeed;
    private boolean visible;
    private int screenHeight;
    private float spin;
    int bitmapWidth;
    int bitmapHeight;

    /**
     * height must be at least 3, since nextInt(height / 3) rejects a bound of zero.
     */
    public FallingParticle(Bitmap bitmap, int height) {
        this.screenHeight = height;
        this.fallSpeed = 1.0f + random.nextFloat() * 3.0f;
        float ratio = random.nextFloat();
        ratio *= .5;
        // ratio is in [0, 0.5) and values at or below 0.01 become 0.1: a 200x100 source at ratio
        // 0.3 becomes 60x30, at 0.005 it becomes 20x10.
        if (ratio <= .01) {
            ratio = .1f;
        }

        if (bitmap != null) {
            bitmapWidth = (int) (bitmap.getWidth() * ratio);
            bitmapHeight = (int) (bitmap.getHeight() * ratio);
            this.bitmap = Bitmap.createScaledBitmap(bitmap, bitmapWidth, bitmapHeight, true);
            this.initialX = random.nextFloat() * height;
            this.posX = initialX;
            // Band runs from height/2.5 to just under height/2.5 + height/3: height 900 gives 360
            // to 659.
            this.posY = (float) (height / 2.5 + (random.nextInt(height / 3)));
        }

        this.wrapLimit = height + this.bitmap.getHeight();
        this.maxSpeed = 8.0f;
        this.visible = false;

        this.spin = random.nextFloat() * 3.0f;
        if (spin >= 1.5) {
            this.spin = spin - 3;
        }
    }

    public void move(int velocity) {
        this.posX += fallSpeed;

        if (posX >= wrapLimit) {
            posX = -bitmap.getWidth();
            posY = (float) (screenHeight / 2.5 + (random.nextInt(screenHeight / 3)));
        }
    }

    public void draw(Canvas canvas) {
        Matrix mat = new Matrix();
        float w = this.bitmap.getWidth() / 2 + posX;
        float h = this.bitmap.getHeight() / 2 + posY;
        mat.postTranslate(-this.bitmap.getWidth() / 2, -this.bitmap.getHeight() / 2);
        mat.postRotate(rotation);
        mat.postTranslate(w, h);
        canvas.drawBitmap(bitmap, mat, null);
    }
}
