/*
 * Renders size-by-size greeting frames and shows them, and after captureFrames it also hands each
 * frame to the hosting context. The constructor fills fifty FallingParticle sprites from the list
 * and builds two ImageSprite waves and the gradient text paint. getBitmap then layers the overlay,
 * particles, waves, a corner image, the greeting and the foreground into a new bitmap. Each call
 * moves every particle and the gradient and advances frameCount, which captureFrames resets before
 * the 150-frame capture.
 */
package com.zalritor;

import android.content.Context;
import android.graphics.Bitmap;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Falling particles, waves, a fixed corner image and the left-aligned greeting. After captureFrames,
 * frames go to the context as a BitmapCallback, up to 150 frames.
 */
public class FestiveTextView extends View {

    private TextPaint textPaint;
    private LinearGradient gradient;
    private float offset;
    private Bitmap overlay;
    private final Rect bounds;
    private Matrix matrix;
    List<FallingParticle> sprites = new ArrayList<>();
    private int frameCount;
    int size;
    private Bitmap foreground;
    private boolean paused;
    boolean started;
    private ArrayList<ImageSprite> waves = new ArrayList<ImageSprite>();
    float[] widths = new float[]{1.38f, 1.28f};
    float[] heights = new float[]{3.5f, 2.5f};
    Context context;
    Random random = new Random();
    Bitmap frame;
    ArrayList<Bitmap> bitmaps = new ArrayList<>();
    int count;

    float speed = 10f;

    private int[] colors = new int[]{
                -101213458, -102306432, -108005916, -107549306, -101612164
    };

public FestiveTextView(Context context, int size, ArrayList<Bitmap> bitmapList, Bitmap frame) {
    super(context);
    this.context = context;
    this.frame = frame;
    this.size = size;
    count = bitmapList.size();
    bitmaps = bitmapList;
    for (int i = 0; i < 50; i++) {

        // nextInt(count - 2) throws unless bitmapList has at least 3 entries. Particles use every
        // entry but the last two, and entry count - 2 is the corner image.
        FallingParticle sprite = new FallingParticle(bitmaps.get(random.nextInt(count - 2)), size);
        sprites.add(sprite);


    }

    // With size 1000, wave 0 gets about 725 and 286 and wave 1 about 781 and 400.
    for (int i = 0; i < 2; i++)
        waves.add(new ImageSprite((float) size / widths[i], (float) size / heights[i], context, i));

    bounds = new Rect();
    matrix = new Matrix();
    initPaint();

}

private void initPaint() {
    Typeface typeface = TypefaceCache.getTypeface("font2.ttf", context);

    textPaint = new TextPaint();

    // The text size scales with size: 1140 gives 100 px.
    textPaint.setTextSize(size / 11.4f);
    textPaint.setTypeface(typeface);

    // With null positions the colours are spread evenly from x 0 to 100, and MIRROR repeats them
    // reversed, so the pattern repeats every 200 px.
    gradient = new LinearGradient(0, 0, 100, 0, colors, null, Shader.TileMode.MIRROR);
    textPaint.setShader(gradient);
}

/**
 * Both waves pass 1, and an exception from one wave is printed while the other still draws.
 */
private void drawWaves(Canvas canvas) {

    for (int i = 0; i < waves.size(); i++)

        try {
            ImageSprite sprite = waves.get(i);
            sprite.draw(canvas, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
}

/**
 * The text starts at x 0 with its baseline 10 px above the canvas bottom, and bounds is reused,
 * first for the clip and then for the text extent.
 */
private void drawBottomLeftText(Canvas canvas, Paint paint, String text) {

    canvas.getClipBounds(bounds);


    int cHeight = bounds.height();

    int cWidth = bounds.width();

    paint.setTextAlign(Paint.Align.LEFT);

    paint.getTextBounds(text, 0, text.length(), bounds);

    float x = 0;

    int y = bounds.height() / 2 - bounds.bottom;

    canvas.drawText(text, x, canvas.getHeight() - 10, paint);
}

public void captureFrames(Bitmap first, Bitmap second) {
    started = true;
    overlay = second;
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

    Paint paint = new Paint();
    paint.setColor(getResources().getColor(R.color.transperent));


    // The overlay is drawn first, so every other layer covers it.
    if (started)
        canvas.drawBitmap(overlay, 0, 0, null);

    // The first loop draws the first half of the particles, the second loop the other half
    // over the cleared colour.
    for (int i = 0; i < sprites.size() / 2; i++) {
        FallingParticle particle = sprites.get(i);
        particle.move(2);
        particle.draw(canvas);
    }
    canvas.drawColor(context.getResources().getColor(R.color.transperent));

    for (int i = sprites.size() / 2; i < sprites.size(); i++) {
        FallingParticle particle = sprites.get(i);
        particle.move(2);
        particle.draw(canvas);
    }


    drawWaves(canvas);

    // offset grows by 10 each frame and shifts the gradient along x; with the 200 px mirrored
    // period the colours line up again every 20 frames.
    offset += speed;
    matrix.setTranslate(offset, 0);
    gradient.setLocalMatrix(matrix);
    // The corner image sits at three quarters of the width and at height / 1.35; with size 1350
    // that is x 1012 after integer division and y 1000.
    canvas.drawBitmap(bitmaps.get(count - 2), canvas.getWidth() * 3 / 4, canvas.getHeight() / 1.35f, null);
    drawBottomLeftText(canvas, textPaint, "HAPPY DIWALI");

    // The foreground is drawn last, so it covers the greeting.
    if (started)
        canvas.drawBitmap(foreground, 0, 0, textPaint);

    frameCount++;
    return bitmap;
}


@Override
protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (!started) {
        canvas.drawBitmap(getBitmap(), 0, 0, null);
    } else {

        // frameCount runs 0 to 149 here, so 150 frames are sent; the cast needs the context to
        // implement BitmapCallback.
        if (frameCount < 150) {
            Bitmap bitmap = getBitmap();
            canvas.drawBitmap(bitmap, 0, 0, null);
            ((BitmapCallback) context).onBitmapReady(bitmap);
            // This invalidate keeps the capture going even while paused.
            this.invalidate();

        } else {
            // After the limit, each further draw renders a frame and calls onComplete again.
            canvas.drawBitmap(getBitmap(), 0, 0, null);
            ((BitmapCallback) context).onComplete();
        }


    }

    // Outside capture, a paused view stops redrawing itself after this frame.
    if (!paused) invalidate();


}

}
