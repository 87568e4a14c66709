package com.zalritor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

/**
 * A sprite that rises from the bottom of the view, drifting sideways and respawning automatically.
 */
public class FallingBitmap {
    /**
     * Holds one sprite's scaled bitmap, its current position, and the values it returns to on
     * respawn.
     */
    private Bitmap bitmap;
    private float startX;
    private float x;
    private float y;
    private boolean reversed;
    private float tilt;
    private float drift;
    private int resetY;
    static Paint paint = new Paint();
    private float fallSpeed;

    /**
     * Creates a sprite with a randomized speed, size, and horizontal drift.
     *
     * @param bm    source bitmap used for this particle
     * @param baseY reference Y used to calculate the respawn position
     * @param width view width used to randomize the starting X position
     */
    public FallingBitmap(Bitmap bm, int baseY, int width) {
        Random random = new Random();
        // Each update moves the sprite up by 1 to 3 px.
        fallSpeed = random.nextFloat() * 2.0f + 1.0f;

        float scale = random.nextFloat() * 0.4f; // particle size multiplier

        // The scale lies in [0, 0.4), and values at or below 0.01 are raised to 0.1.
        if (scale <= 0.01) scale = 0.1f; // enforce minimum size

        int newWidth = (int) (bm.getWidth() * scale);
        int newHeight = (int) (bm.getHeight() * scale);

        if (newWidth == 0 || newHeight == 0) { // fallback to fixed divisor
            newWidth = bm.getWidth() / 4;
            newHeight = bm.getHeight() / 4;
        }

        this.bitmap = Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);

        startX = random.nextFloat() * width;
        x = startX;
        // The first update already meets the exit test in update(), so the sprite appears at
        // resetY straight away.
        y = -bitmap.getHeight(); // start above the visible area
        resetY = baseY + bitmap.getHeight(); // respawn position below the view

        tilt = 8;
        reversed = false;
        // Drift starts in [0, 4). Values of 1 or more are shifted by -3, giving [-2, 1): for
        // example 3.5 becomes 0.5 and 1.2 becomes -1.8.
        drift = random.nextFloat() * 4;

        if (drift >= 1) {
            drift -= 3; // allow leftward tilt as well as rightward
        }

        // paint is static and shared by every instance, so this alpha applies to all sprites.
        paint.setAlpha(255);
    }

    /** Returns the current Y position of this particle. */
    public float getY() {
        return y;
    }

    /** Draws this particle at its current position onto the canvas. */
    public void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, x, y, paint);
    }

    /** Advances the particle upward and horizontally, then resets once it exits the top. */
    public void update() {
        y -= fallSpeed;
        x += drift;

        if (y <= -bitmap.getHeight()) { // particle has exited the top — respawn at the bottom
            y = resetY;
            // Returning to startX makes each sprite repeat the same slanted path on every cycle.
            x = startX;
        }
    }
}
