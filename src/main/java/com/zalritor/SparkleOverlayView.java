package com.zalritor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Renders each frame into a new size-by-size bitmap. After captureFrames, every frame also goes to the
 * context, which must implement BitmapCallback, until 250 frames have been counted.
 */
public class SparkleOverlayView extends View {


    private int sparkCount = 9;
    private transient DotTrail[] sparks;
    private transient boolean initialized = false;
    private Bitmap overlay;
    private Bitmap firstBitmap;
    private float offsetY;
    private Bitmap foreground;
    public int size;
    Context context;
    private boolean paused;
    private Bitmap secondBitmap;
    boolean overlayEnabled;
    private int frameCount;

    public SparkleOverlayView(Context context, Bitmap first, Bitmap second, int size) {
        super(context);

        this.context = context;
        firstBitmap = first;
        this.size = size;

        Paint particlePaint = new Paint();
        particlePaint.setStrokeWidth(2 / getResources().getDisplayMetrics().density);
        particlePaint.setColor(Color.WHITE);
        particlePaint.setAntiAlias(true);

        secondBitmap = second;

        System.out.println("ncjksdbvsf     22222222    " + first + "-------" + secondBitmap);

    }

    /**
     * Runs on the first render. It fills sparkCount trails, all built with the same size and the
     * same 400 argument.
     */
    private void initSparks() {
        initialized = true;
        DotTrail[] sparkArray = new DotTrail[sparkCount];
        for (int i = 0; i < sparkCount; i++) {
            sparkArray[i] = new DotTrail(size, size, 400);
        }
        sparks = sparkArray;
    }

    private Bitmap renderFrame(Bitmap first, Bitmap second) {
        System.out.println("ncjksdbvsf     111111    " + first + "-------" + second);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        frameCount++;
        Canvas canvas = new Canvas(bitmap);

        Paint particlePaint = new Paint();
        particlePaint.setAntiAlias(true);

        canvas.drawARGB(0, 0, 0, 0);

        if (overlayEnabled) canvas.drawBitmap(overlay, 0, 0, null);

        // second is drawn at x = size/6 and y = offsetY, so offsetY moves it vertically. With size
        // 1200 it sits at x 200 and rises 10 px per frame (1200/120, integer). Once y reaches -600
        // it jumps back to 600.
        canvas.drawBitmap(second, size / 6, offsetY, null);
        offsetY -= (canvas.getWidth() / 120);

        if (offsetY <= -(canvas.getHeight() / 2)) {
            offsetY = size / 2;
        }

        // Spawn new sparks
        if (!initialized) initSparks();
        if (initialized) {
            boolean allFinished = true;
            for (int i = 0; i < sparkCount; i++) {
                allFinished = allFinished && sparks[i].finished;
            }

            for (int i = 0; i < sparkCount; i++) {
                // These ranges come from integer truncation: spreadRange is 238..950, extraDots is
                // 23..90, duration is 18..68 and seed is 0..9999.
                int spreadRange = (int) (950 * Math.random() * 3f / 4f) + 237 + 1;
                int extraDots = (int) (90 * Math.random() * 3f / 4f) + 22 + 1;
                int duration = (int) (68 * Math.random() * 3f / 4f) + 17 + 1;
                long seed = (long) (10000 * Math.random());

                DotTrail spark = sparks[i];
                // A finished spark restarts only when random * sparkCount * duration < 2. With 9
                // sparks and duration 18 that is 2/162, about 1.2% per frame, and less for longer
                // trails.
                if ((spark.finished) && ((Math.random() * sparkCount) * duration < 2)) {
                    spark.setup(spreadRange, extraDots, duration, seed);
                    spark.start();
                }

                if (!initialized) continue;
                spark.draw(canvas, particlePaint);
            }
        }

        if (overlayEnabled)
            canvas.drawBitmap(foreground, 0, 0, particlePaint);

        return bitmap;
    }

    public void captureFrames(Bitmap first, Bitmap second) {
        overlayEnabled = true;
        overlay = second;
        offsetY = size / 2;
        foreground = first;

        frameCount = 0;
    }


    public void setPaused(boolean b) {
        paused = b;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!overlayEnabled)
            canvas.drawBitmap(renderFrame(firstBitmap, secondBitmap), 0, 0, null);
        else {

            // This branch calls invalidate itself, so frames keep coming while paused until the
            // 250-frame cap is reached.
            if (frameCount < 250) {
                Bitmap bitmap = renderFrame(firstBitmap, secondBitmap);
                canvas.drawBitmap(bitmap, 0, 0, null);
                ((BitmapCallback) context).onBitmapReady(bitmap);
                this.invalidate();

            } else {
                canvas.drawBitmap(renderFrame(firstBitmap, secondBitmap), 0, 0, null);
                ((BitmapCallback) context).onComplete();
            }
        }

        if (!paused) invalidate();
    }
}
