/*
 * A bitmap sprite scaled by a random factor in its constructor. draw places it at posX/posY, turns
 * it by rotation degrees about its own centre and applies alpha. The constructor also sets a
 * random speed, wind and start position. fade changes alpha, and outside code can set the
 * package-visible alpha and rotation fields to change how the next draw renders.
 */
package com.zalritor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.util.Random;

public class RotatingSprite {

    private float posX;
    private float posY;

    private float spinSpeed;
    private float speed;
    private int resetY;

    int alpha;
    int rotation;
    private int screenHeight;

    private Bitmap bitmap;

    private boolean active;
    Random r = new Random();
    int scaledWidth, scaledHeight;
    private float startX;


    private float wind;

    /**
     * dw is both the stored screen height and the span for startX. maxStartY bounds the
     * starting posY. sprite must not be null, since bitmap.getHeight() runs either way.
     */
    public RotatingSprite(Bitmap sprite, int dw, int alpha, int maxStartY) {


        this.screenHeight = dw;
        this.alpha = alpha;

        this.speed = r.nextFloat() * 3 + 1;


        // Scale is in [0, 0.5), and values up to 0.01 become 0.1; for example, a 200 px sprite at
        // scale 0.3 becomes 60 px.
        float scale = r.nextFloat() / 2;
        if (scale <= 0.01)
            scale = 0.1f;

        if (sprite != null) {
            scaledWidth = (int) (sprite.getWidth() * scale);
            scaledHeight = (int) (sprite.getHeight() * scale);

            this.bitmap = Bitmap.createScaledBitmap(sprite, (scaledWidth), (scaledHeight), true);

            this.startX = r.nextFloat() * dw;
            this.posX = startX;
            this.posY = r.nextInt(maxStartY);
        }

        // Set to one scaled sprite height beyond dw.
        this.resetY = dw + this.bitmap.getHeight();
        this.spinSpeed = 8;
        this.active = false;

        // Wind lands in [-1.5, 1.5), because values from 1.5 up are shifted down by 3.
        this.wind = r.nextFloat() * 3;
        if (wind >= 1.5) {
            this.wind -= 3;
        }
    }


    public void fade() {
        alpha += 10;


        // Alpha wraps from past 255 back to 0; for example, 250 goes to 260 and then to 0.
        if (alpha > 255) {
            alpha = 0;
        }
    }


    public void draw(Canvas canvas) {
        //rotation on draw call
        Paint paint = new Paint();
        paint.setAlpha(alpha);

        Matrix matrix = new Matrix();


        float cX = posX + bitmap.getWidth() / 2;
        float cY = posY + bitmap.getHeight() / 2;

        // Moving the centre to the origin, rotating, and then moving it to cX/cY spins the bitmap
        // in place with its top-left near posX/posY.
        matrix.postTranslate(-bitmap.getWidth() / 2, -bitmap.getHeight() / 2);
        matrix.postRotate(rotation);
        matrix.postTranslate(cX, cY);

        canvas.drawBitmap(bitmap, matrix, paint);
    }


}
