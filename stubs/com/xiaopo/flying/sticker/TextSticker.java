/*
 * Stand-in for the sticker view library (com.xiaopo.flying.sticker), which no package registry
 * serves. A text sticker: its text is drawn with a TextPaint carrying the typeface, shader and
 * shadow the app copies from its text preview; resizeText() sizes the sticker to fit the text.
 */
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

public class TextSticker extends Sticker {

    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private CharSequence text = "";
    private StaticLayout layout;
    private int padding;
    private int width;
    private int height;
    private float shadowRadius;
    private float shadowDx;
    private float shadowDy;

    public TextSticker(Context context) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40,
                context.getResources().getDisplayMetrics()));
    }

    public void setText(CharSequence text) {
        this.text = text;
    }

    public void setShader(Shader shader) {
        paint.setShader(shader);
    }

    /** Shadow layer; a radius of 0 removes it. */
    public void setShadowLayer(float radius, float dx, float dy, int color) {
        shadowRadius = radius;
        shadowDx = dx;
        shadowDy = dy;
        paint.setShadowLayer(radius, dx, dy, color);
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
    }

    /** Lays the text out and makes the sticker's bounds fit it, with room for the shadow. */
    public void resizeText() {
        int textWidth = (int) Math.ceil(Layout.getDesiredWidth(text, paint));
        layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, textWidth).build();
        padding = (int) Math.ceil(shadowRadius + Math.max(Math.abs(shadowDx), Math.abs(shadowDy)));
        width = layout.getWidth() + 2 * padding;
        height = layout.getHeight() + 2 * padding;
    }

    @Override
    int getWidth() {
        return width;
    }

    @Override
    int getHeight() {
        return height;
    }

    @Override
    void draw(Canvas canvas) {
        canvas.translate(padding, padding);
        layout.draw(canvas);
    }
}
