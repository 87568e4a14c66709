/*
 * Renders animated greeting frames. Ten items rise from the bottom edge to one of two heights in
 * the right part of the square, each swaps to a fading sprite on arrival, and each rises again
 * once its sprite has faded. The words HAPPY and DIWALI are drawn over them in a gradient that
 * shifts sideways every frame. getBitmap1 composes a frame from an optional background, the items,
 * sprites, text and an optional foreground, and onDraw displays it and keeps invalidating. After
 * captureFrames, each frame also goes to the hosting Context, which must implement BitmapCallback,
 * and onComplete follows once 250 frames exist.
 */
package com.zalritor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.View;

import com.zalritor.sprite.ImageSprite;
import com.zalritor.sprite.Particle;

import java.util.ArrayList;
import java.util.Random;

public class HappyDiwaliView extends View {

    /**
     * Static, so every instance shares it, and each constructor resets it to false.
     */
    public static boolean textReady = false;
    Bitmap backgroundBitmap;
    Bitmap foregroundBitmap;
    /**
     * Parallel lists pairing item i with sprite i; the constructor and captureFrames rebuild both
     * together.
     */
    private ArrayList<Particle> fallItems = new ArrayList<>();
    private ArrayList<ImageSprite> sprites = new ArrayList<>();

    private Paint paint;
    private Bitmap itemBitmap;
    private Bitmap spriteBitmap;
    private TextPaint textPaint;
    private Bitmap shadowBitmap;
    private int size;
    private Context context;
    private boolean started;
    private boolean paused;
    private int frameCount;
    private final Rect textBounds;
    private Matrix matrix;
    /**
     * With null positions, these four ARGB colours are spread evenly along the gradient.
     */
    private int[] gradientColors = new int[]{0xfffa8258, 0xffff4000, 0xfffaac58, 0xffd0fa58};
    private LinearGradient gradient;
    private float scrollOffset;
    /**
     * Pixels the gradient moves per frame; scrollOffset keeps growing without being reset.
     */
    float scrollSpeed = 5f;
    private boolean ready;

    public HappyDiwaliView(Context context, int size, Bitmap bitmap, Bitmap shadowBitmap, Bitmap foregroundBitmap) {
        super(context);
        this.context = context;
        this.size = size;
        textReady = false;
        paint = new Paint();
        paint.setAntiAlias(true);
        itemBitmap = bitmap;
        this.shadowBitmap = shadowBitmap;
        matrix = new Matrix();
        textBounds = new Rect();
        spriteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dwl_fall_22);
        for (int i = 0; i < 10; i++) {
            // Even items stop at a quarter of the size and odd ones at size / 2.5, e.g. 240 and
            // 384 for size 960.
            int height = (i % 2 == 0) ? (size / 4) : ((int) (size / 2.5));
            // x runs from size / 1.92 to size / 1.2 inclusive: for size 960, nextInt(800 - 500 +
            // 1) + 500 gives 500 to 800.
            int xIndent = new Random().nextInt(((int) (size / 1.2)) - ((int) (size / 1.92)) + 1) + ((int) (size / 1.92));
            fallItems.add(new Particle(xIndent, height, true, size));
            sprites.add(new ImageSprite(xIndent - 10, height, context, "2", spriteBitmap));
        }


        initTextPaint();
    }

    private void initTextPaint() {
        // getTypeface returns null if the font asset fails to load, and a null typeface leaves the
        // paint on the default font.
        Typeface textTypeface = TypefaceCache.getTypeface("font16.ttf", context);
        textPaint = new TextPaint();
        // Text is size / 9.6 high (100 px for size 960), and the gradient spans size / 3.2 (300
        // px) before MIRROR reflects it.
        textPaint.setTextSize(size / 9.6f);
        textPaint.setTypeface(textTypeface);
        gradient = new LinearGradient(0.0f, 0.0f, size / 3.2f, 0.0f, gradientColors, null, Shader.TileMode.MIRROR);
        textPaint.setShader(gradient);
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

    private void drawCenteredTexts(Canvas canvas, Paint paint, String text1, String text2) {

        // textBounds is reused. It first holds the clip bounds, then text1's bounds, and finally
        // text2's, so x is centred using the second string's width only.
        canvas.getClipBounds(textBounds);
        int cHeight = textBounds.height();
        int cWidth = textBounds.width() / 2;
        paint.setTextAlign(Paint.Align.LEFT);
        paint.getTextBounds(text1, 0, text1.length(), textBounds);
        paint.getTextBounds(text2, 0, text2.length(), textBounds);
        // cWidth is already half the clip width, so the text centres on a quarter of it: for a 960
        // px clip and a 400 px word, x = 240 - 200 - left.
        float x = cWidth / 2f - textBounds.width() / 2f - textBounds.left;
        float y = textBounds.height() - textBounds.bottom;
        // Both lines share x, with baselines at one half and two thirds of the canvas height.
        canvas.drawText(text1, x, canvas.getHeight() / 2, paint);
        canvas.drawText(text2, x, (float) (canvas.getHeight() / 1.5), paint);
    }

    private void drawFallItems(Canvas canvas) {
        try {
            for (int i = 0; i < fallItems.size(); i++) {
                Particle particle = fallItems.get(i);
                if (particle.active) {
                    particle.moveUp();
                    paint.setAlpha(particle.alpha);
                    canvas.drawBitmap(itemBitmap, particle.currentX, particle.currentY, paint);
                    canvas.drawBitmap(shadowBitmap, particle.currentX, particle.currentY + 5, paint);
                    // An arrived item goes back to the bottom edge hidden and inactive, which
                    // makes drawSprites show its sprite until the sprite fades.
                    if ((particle.currentY - particle.speed / 2) < particle.originY) {
                        particle.currentX = particle.originX;
                        particle.currentY = size;
                        particle.hidden = true;
                        particle.active = false;
                        ready = false;
                    }

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void captureFrames(Bitmap foregroundBitmap, Bitmap backgroundBitmap) {
        this.started = true;
        this.backgroundBitmap = backgroundBitmap;
        this.foregroundBitmap = foregroundBitmap;
        fallItems.clear();
        sprites.clear();
        frameCount = 0;
        for (int i = 0; i < 10; i++) {
            int height = (i % 2 == 0) ? (size / 4) : ((int) (size / 2.5));
            int xIndent = new Random().nextInt(((int) (size / 1.2)) - ((int) (size / 1.92)) + 1) + ((int) (size / 1.92));
            fallItems.add(new Particle(xIndent, height, true, size));
            sprites.add(new ImageSprite(xIndent - 10, height, context, "2", spriteBitmap));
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
        if (started) {
            canvas.drawBitmap(backgroundBitmap, 0, 0, null);
        }
        canvas.drawColor(context.getResources().getColor(R.color.transperent));
        drawFallItems(canvas);
        drawSprites(canvas);
        // shift the gradient each frame so the text colours scroll
        scrollOffset = scrollOffset + scrollSpeed;
        matrix.setTranslate(scrollOffset, 0);
        gradient.setLocalMatrix(matrix);
        drawCenteredTexts(canvas, textPaint, "HAPPY", "DIWALI");
        if (started) {
            canvas.drawBitmap(foregroundBitmap, 0, 0, null);
        }
        frameCount++;
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (started) {
            // Frames drawn while the count is 0 to 249 go to onBitmapReady; this invalidate keeps
            // capture running even while paused.
            if (frameCount < 250) {
                Bitmap b = getBitmap1();
                canvas.drawBitmap(b, 0, 0, null);
                ((BitmapCallback) context).onBitmapReady(b);
                invalidate();
            } else {
                // From 250 on, every later draw reaches this branch and calls onComplete again
                // until captureFrames resets the count.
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
