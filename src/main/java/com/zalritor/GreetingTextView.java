/*
 * Renders size-by-size greeting frames and shows them, and after captureFrames it also hands each
 * frame to the hosting context. getBitmap layers the overlay, four copies of a list bitmap each
 * hanging from a vertical line, the greeting text with a sliding gradient, and the foreground.
 * Each call adds 5 to frameTick and flips textIndex every sixth frame, so the hung copies
 * alternate between entries 0 and 1. captureFrames resets frameTick, which onDraw compares with
 * 1200 to end the capture.
 */
package com.zalritor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.View;

import java.util.ArrayList;

/**
 * Draws a text bitmap hung from four lines, and the greeting with a moving gradient, into a
 * size-by-size bitmap. After captureFrames, frames go to the context as a BitmapCallback until
 * frameTick reaches 1200.
 */
public class GreetingTextView extends View {

    private TextPaint textPaint;
    private LinearGradient gradient;
    private float offset;
    private final Rect bounds;
    private Matrix matrix;
    int size;
    Bitmap overlay;
    ArrayList<Bitmap> bitmaps = new ArrayList<>();
    private boolean started;
    /**
     * Grows by 5 per getBitmap call and drives both the capture limit and the textIndex toggle.
     */
    private int frameTick;
    private boolean paused;
    private Bitmap foreground;
    private int[] colors = new int[]{
            -102097313, -111027666, -101720277, -115497500, -114760526, -108808718, -101944936
    };

    Context context;
    Bitmap frameBitmap;
    float speed = 5f;
    /**
     * captureFrames does not reset this, so a capture may start on either entry.
     */
    int textIndex;

    /**
     * bitmapList needs at least two entries, because textIndex switches between 0 and 1 and entry
     * 0's width places the lines.
     */
    public GreetingTextView(Context context, int size, ArrayList<Bitmap> bitmapList, Bitmap frameBitmap) {
        super(context);
        this.context = context;
        this.frameBitmap = frameBitmap;
        this.size = size;
        bitmaps = bitmapList;
        bounds = new Rect();
        matrix = new Matrix();
        initPaint();

    }

    private void initPaint() {
        Typeface typeface = TypefaceCache.getTypeface("font4.ttf", context);

        textPaint = new TextPaint();

        // The text size scales with size: 960 gives 100 px.
        textPaint.setTextSize(size / 9.6f);
        textPaint.setTypeface(typeface);

        // Null positions space the colours evenly over 150 px, and MIRROR makes the pattern repeat
        // every 300 px.
        gradient = new LinearGradient(0, 0, 150, 0, colors, null, Shader.TileMode.MIRROR);
        textPaint.setShader(gradient);
    }

    private void drawCenteredText(Canvas canvas, Paint paint, String text) {

        canvas.getClipBounds(bounds);


        int cHeight = bounds.height();

        int cWidth = bounds.width();

        paint.setTextAlign(Paint.Align.LEFT);

        paint.getTextBounds(text, 0, text.length(), bounds);

        // x centres the measured text in the clip width; a 1000 px clip, text 600 px wide and left
        // 5 give x = 500 - 300 - 5 = 195, and the baseline sits 10 px above the bottom.
        float x = cWidth / 2f - bounds.width() / 2f - bounds.left;

        int y = bounds.height() / 2 - bounds.bottom;

        canvas.drawText(text, x, canvas.getHeight() - 10, paint);
    }

    public void captureFrames(Bitmap first, Bitmap second) {
        started = true;
        frameTick = 0;
        overlay = second;
        foreground = first;
    }

    public void setPaused(boolean b) {
        paused = b;
        invalidate();
    }

    Bitmap getBitmap() {

        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);


        Canvas canvas = new Canvas(bitmap);

        canvas.drawColor(context.getResources().getColor(R.color.transperent));

        Paint paint = new Paint();
        paint.setColor(Color.rgb(255, 153, 51));
        paint.setStrokeWidth(4);
        if (started)
            canvas.drawBitmap(overlay, 0, 0, null);

        // Each line runs from y 0 at half of entry 0's width plus the copy's x, and ends half that
        // width below the copy's top; with entry 0 200 px wide on a 1000 px canvas, the first line
        // runs at x 100 from 0 to about 386 and its copy sits at y about 286.
        canvas.drawLine(bitmaps.get(0).getWidth() / 2, 0, bitmaps.get(0).getWidth() / 2, bitmaps.get(0).getWidth() / 2 + (canvas.getHeight() / 3.5f), paint);
        // Each of the four copies passes a different number (100, 200, 400 and 300) to
        // AppUtils.applyHueRotation, and its left edge is placed at the copy's x.
        canvas.drawBitmap(AppUtils.applyHueRotation(bitmaps.get(textIndex), 100), 0, canvas.getHeight() / 3.5f, null);

        // canvas.getWidth() / 5 is integer division, while the / 1.5f and / 1.2f positions stay
        // float.
        canvas.drawLine(bitmaps.get(0).getWidth() / 2 + (canvas.getWidth() / 5), 0, (bitmaps.get(0).getWidth() / 2) + (canvas.getWidth() / 5), bitmaps.get(0).getWidth() / 2 + (canvas.getHeight() / 5f), paint);
        canvas.drawBitmap(AppUtils.applyHueRotation(bitmaps.get(textIndex), 200), canvas.getWidth() / 5, canvas.getHeight() / 5f, null);

        canvas.drawLine(bitmaps.get(0).getWidth() / 2 + (canvas.getWidth() / 1.5f), 0, (bitmaps.get(0).getWidth() / 2) + (canvas.getWidth() / 1.5f), bitmaps.get(0).getWidth() / 2 + (canvas.getHeight() / 5f), paint);
        canvas.drawBitmap(AppUtils.applyHueRotation(bitmaps.get(textIndex), 400), canvas.getWidth() / 1.5f, canvas.getHeight() / 5f, null);

        canvas.drawLine(bitmaps.get(0).getWidth() / 2 + (canvas.getWidth() / 1.2f), 0, (bitmaps.get(0).getWidth() / 2) + (canvas.getWidth() / 1.2f), bitmaps.get(0).getWidth() / 2 + (canvas.getHeight() / 3.5f), paint);
        canvas.drawBitmap(AppUtils.applyHueRotation(bitmaps.get(textIndex), 300), canvas.getWidth() / 1.2f, canvas.getHeight() / 3.5f, null);

        // offset rises by 5 per frame, so the 300 px gradient pattern lines up again every 60
        // frames.
        offset += speed;
        matrix.setTranslate(offset, 0);
        gradient.setLocalMatrix(matrix);
        drawCenteredText(canvas, textPaint, "HAPPY DIWALI");

        if (started)
            canvas.drawBitmap(foreground, 0, 0, textPaint);

        frameTick = frameTick + 5;

        // frameTick steps 5, 10, 15 and so on and reaches a multiple of 30 every 6 frames, which
        // is when textIndex flips.
        if (frameTick % 30 == 0) {
            if (textIndex == 0)
                textIndex = 1;
            else
                textIndex = 0;
        }
        return bitmap;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!started) {
            System.out.println("jdvbjsd     33333          " + frameTick);
            canvas.drawBitmap(getBitmap(), 0, 0, null);
        } else {

            // frameTick values 0 to 1195 pass this test, so 240 frames are sent; the cast needs
            // the context to implement BitmapCallback.
            if (frameTick < 1200) {
                System.out.println("jdvbjsd     1111111          " + frameTick);
                Bitmap bitmap = getBitmap();
                canvas.drawBitmap(bitmap, 0, 0, null);
                ((BitmapCallback) context).onBitmapReady(bitmap);
                // This invalidate keeps the capture going even while paused.
                this.invalidate();

            } else {
                System.out.println("jdvbjsd     2222          " + frameTick);
                // Once frameTick reaches 1200, each further draw renders a frame and calls
                // onComplete again.
                canvas.drawBitmap(getBitmap(), 0, 0, null);
                ((BitmapCallback) context).onComplete();
            }


        }

        if (!paused) invalidate();


    }
}
