package com.zalritor.crop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.zalritor.R;

/**
 * Crop screen. Shows the image of the "jiji" extra with a crop rectangle of the aspectX:aspectY
 * shape, the largest one that fits, centred. The user drags it and taps OK: the cut goes to
 * croppedBitmap (scaled to aspectX by aspectY pixels when "scale" is true) and RESULT_OK is
 * returned. Back leaves without a result.
 */
public class CropImageBg extends Activity {

    public static Bitmap croppedBitmap;

    Bitmap sourceBitmap;
    CropView cropView;
    int aspectX, aspectY;
    boolean scale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.crop_image_bg);

        String imagePath = getIntent().getStringExtra("jiji");
        aspectX = getIntent().getIntExtra("aspectX", 1);
        aspectY = getIntent().getIntExtra("aspectY", 1);
        scale = getIntent().getBooleanExtra("scale", false);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        sourceBitmap = decodeScaled(imagePath, metrics.widthPixels);
        if (sourceBitmap == null) {
            Toast.makeText(getApplicationContext(), "Image Not Found", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        cropView = new CropView(this, sourceBitmap, aspectX, aspectY);
        ((FrameLayout) findViewById(R.id.crop_holder)).addView(cropView);

        findViewById(R.id.crop_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RectF r = cropView.cropRect;
                Bitmap bitmap = Bitmap.createBitmap(sourceBitmap, (int) r.left, (int) r.top,
                        (int) r.width(), (int) r.height());
                if (scale) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, aspectX, aspectY, true);
                }
                croppedBitmap = bitmap;
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Decodes the file halving it (inSampleSize) while both sides stay at least reqSize, so a
     * large photo is read at about screen size.
     */
    public static Bitmap decodeScaled(String path, int reqSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= reqSize && options.outHeight / (sampleSize * 2) >= reqSize) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Draws the bitmap fitted in the view and the crop rectangle over it, the outside dimmed.
     * cropRect is kept in bitmap pixels; a drag moves it, held inside the bitmap.
     */
    static class CropView extends View {
        Bitmap bitmap;
        RectF cropRect;
        RectF imageRect = new RectF();
        Paint dimPaint = new Paint();
        Paint borderPaint = new Paint();
        float lastX, lastY;

        CropView(Context context, Bitmap bitmap, int aspectX, int aspectY) {
            super(context);
            this.bitmap = bitmap;
            float w = bitmap.getWidth();
            float h = bitmap.getHeight();
            // Largest rectangle of the aspect that fits, centred: full width, or full height.
            float cropW = w;
            float cropH = w * aspectY / aspectX;
            if (cropH > h) {
                cropH = h;
                cropW = h * aspectX / aspectY;
            }
            cropRect = new RectF((w - cropW) / 2, (h - cropH) / 2, (w + cropW) / 2, (h + cropH) / 2);
            dimPaint.setColor(Color.argb(150, 0, 0, 0));
            borderPaint.setColor(Color.WHITE);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(4);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            float factor = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
            float imageW = bitmap.getWidth() * factor;
            float imageH = bitmap.getHeight() * factor;
            imageRect.set((w - imageW) / 2, (h - imageH) / 2, (w + imageW) / 2, (h + imageH) / 2);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(bitmap, null, imageRect, null);
            float factor = imageRect.width() / bitmap.getWidth();
            float left = imageRect.left + cropRect.left * factor;
            float top = imageRect.top + cropRect.top * factor;
            float right = imageRect.left + cropRect.right * factor;
            float bottom = imageRect.top + cropRect.bottom * factor;
            canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, top, dimPaint);
            canvas.drawRect(imageRect.left, bottom, imageRect.right, imageRect.bottom, dimPaint);
            canvas.drawRect(imageRect.left, top, left, bottom, dimPaint);
            canvas.drawRect(right, top, imageRect.right, bottom, dimPaint);
            canvas.drawRect(left, top, right, bottom, borderPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX();
                    lastY = event.getY();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float factor = imageRect.width() / bitmap.getWidth();
                    float dx = (event.getX() - lastX) / factor;
                    float dy = (event.getY() - lastY) / factor;
                    // Keep the rectangle inside the bitmap.
                    dx = Math.max(-cropRect.left, Math.min(dx, bitmap.getWidth() - cropRect.right));
                    dy = Math.max(-cropRect.top, Math.min(dy, bitmap.getHeight() - cropRect.bottom));
                    cropRect.offset(dx, dy);
                    lastX = event.getX();
                    lastY = event.getY();
                    invalidate();
                    return true;
            }
            return super.onTouchEvent(event);
        }
    }
}
