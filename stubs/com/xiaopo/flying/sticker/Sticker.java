/*
 * Stand-in for the sticker view library (com.xiaopo.flying.sticker), which no package registry
 * serves. A sticker: something drawn in its own bounds (0,0 .. width,height) and placed on
 * the StickerView by its matrix.
 */
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;

public abstract class Sticker {

    final Matrix matrix = new Matrix();

    abstract int getWidth();

    abstract int getHeight();

    /** Draws the sticker in its own coordinates; the view applies the matrix. */
    abstract void draw(Canvas canvas);

    /** Whether the view point (x, y) falls on the sticker. */
    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= getWidth() && point[1] >= 0 && point[1] <= getHeight();
    }
}
