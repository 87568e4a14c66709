/*
 * Models one randomly sized copy of a bitmap that travels in one of four directions and wraps
 * around when it leaves the area. The constructor fixes its scale, speed, sideways drift and start
 * coordinate; each move call shifts it one step in the given direction, and draw renders it
 * rotated about its centre.
 */
package com.zalritor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import java.util.Random;

class MovingSprite {
    private Bitmap bitmap;
    private float posX;
    private float posY;
    private float speed;
    private int limit;
    private float dragSpeed;
    private float startPos;
    private boolean visible;
    private float spin;
    int scaledWidth;
    int scaledHeight;
    private int rotation;

    MovingSprite(Bitmap oldBitmap, int width) {
        Random random = new Random();
        this.speed = 1.0f + random.nextFloat() * 3.0f;
        float ratio = random.nextFloat();
        ratio *= .5;
        if (ratio <= .01) {
            ratio = .1f;
        }

        // With a null bitmap this block is skipped and bitmap stays null, so move and draw require
        // a non-null source.
        if (oldBitmap != null) {
            scaledWidth = (int) (oldBitmap.getWidth() * ratio);
            scaledHeight = (int) (oldBitmap.getHeight() * ratio);

            this.bitmap = Bitmap.createScaledBitmap(oldBitmap, scaledWidth, scaledHeight, true);

            this.startPos = random.nextFloat() * width;
            this.posX = startPos;
            this.posY = -this.bitmap.getHeight();
            this.limit = width + this.bitmap.getHeight();
        }

        this.dragSpeed = 8.0f;
        this.visible = false;
        // spin lands in [-1.5, 1.5): a draw of 2.0 is shifted to -1.0; it is the sideways drift
        // per step in the vertical modes.
        this.spin = random.nextFloat() * 3.0f;
        if (spin >= 1.5) {
            this.spin = spin - 3;
        }
    }

    /**
     * 0 falls and turns one degree per step, 1 rises, 2 moves right, 3 moves left; other values do
     * nothing. Vertical modes restart x at startPos, horizontal ones reuse startPos as y.
     */
    void move(int direction) {
        switch (direction) {
            case 0:
                this.posY += this.speed;
                this.posX += spin;
                rotation++;
                if (this.posY >= this.limit) {
                    this.posY = -this.bitmap.getHeight();
                    this.posX = startPos;
                }
                break;
            case 1:
                this.posY -= this.speed;
                this.posX += spin;
                if (this.posY <= -this.bitmap.getHeight()) {
                    this.posY = this.limit;
                    this.posX = startPos;
                }
                break;
            case 2:
                this.posX += this.speed;
                if (this.posX >= this.limit) {
                    this.posX = -this.bitmap.getWidth();
                    this.posY = startPos;
                }
                break;
            case 3:
                this.posX -= this.speed;
                if (this.posX <= -this.bitmap.getWidth()) {
                    this.posX = this.limit;
                    this.posY = startPos;
                }
                break;
        }
    }

    void draw(Canvas canvas) {
        Matrix mat = new Matrix();
        float w = this.bitmap.getWidth() / 2 + posX;
        float h = this.bitmap.getHeight() / 2 + posY;
        // Moving the centre to the origin first makes postRotate pivot on the sprite's centre; the
        // last translate places that centre at posX, posY plus half the size.
        mat.postTranslate(-this.bitmap.getWidth() / 2, -this.bitmap.getHeight() / 2);
        mat.postRotate(rotation);
        mat.postTranslate(w, h);
        canvas.drawBitmap(bitmap, mat, null);
    }
}
