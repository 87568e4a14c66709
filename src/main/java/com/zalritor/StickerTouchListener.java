/*
 * Moves, pinch-scales and rotates an ImageView's image by rewriting its image matrix from touch
 * events, and unlocks the sticker view and clears its selection on each event. One finger drags;
 * two fingers scale about their midpoint and rotate about the view centre. Each gesture copies the
 * current matrix into startMatrix when it begins and rebuilds from that copy on every move, so
 * offsets are measured from the gesture start rather than summed.
 */
package com.zalritor;

import android.annotation.SuppressLint;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.xiaopo.flying.sticker.StickerView;

public class StickerTouchListener implements View.OnTouchListener {
    Matrix startMatrix = new Matrix();
    /**
     * 0 means no gesture, 1 a one-finger drag, 2 a two-finger scale and rotate.
     */
    int mode = 0;
    float startAngle = 0;
    PointF startPoint = new PointF();
    PointF midPoint = new PointF();
    float oldDistance = 1f;
    float currentAngle = 0f;
    float[] touchCoords = null;

    private Matrix matrix = new Matrix();
    private StickerView stickerView;

    public StickerTouchListener(StickerView stickerView) {
        this.stickerView = stickerView;
    }

    /**
     * Angle in degrees from the second pointer to the first, in the range -180 to 180.
     */
    private float angle(MotionEvent event) {
        double delta_x = event.getX(0) - event.getX(1);
        double delta_y = event.getY(0) - event.getY(1);
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2.0F, y / 2.0F);
    }

    private float distance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The listener must be set on an ImageView; setImageMatrix only shows when its scale type
        // is MATRIX.
        ImageView imageView = (ImageView) view;

        if (stickerView != null) {
            stickerView.setLocked(false);
            stickerView.clearSelection();
        }

        // ACTION_MASK strips the pointer index bits so secondary finger events match the POINTER
        // cases.
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                startMatrix.set(matrix);
                startPoint.set(motionEvent.getX(), motionEvent.getY());
                mode = 1;
                touchCoords = null;
                break;
            case MotionEvent.ACTION_UP:
            // Lifting any finger ends the gesture; a finger left down does nothing until a new
            // ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP:
                mode = 0;
                touchCoords = null;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDistance = distance(motionEvent);
                startMatrix.set(matrix);
                midPoint(midPoint, motionEvent);
                mode = 2;
                touchCoords = new float[4];
                touchCoords[0] = motionEvent.getX(0);
                touchCoords[1] = motionEvent.getX(1);
                touchCoords[2] = motionEvent.getY(0);
                touchCoords[3] = motionEvent.getY(1);
                startAngle = angle(motionEvent);
                break;
            case MotionEvent.ACTION_MOVE:
                float newDistance;
                if (mode == 1) {
                    matrix.set(startMatrix);
                    matrix.postTranslate(motionEvent.getX() - startPoint.x, motionEvent.getY() - startPoint.y);
                } else if (mode == 2 && motionEvent.getPointerCount() == 2) {
                    newDistance = distance(motionEvent);
                    matrix.set(startMatrix);
                    // Scaling is skipped while the fingers are within 50 pixels; otherwise a start
                    // spread of 100 grown to 150 scales by 1.5.
                    if (newDistance > 50f) {
                        float scaa = newDistance / oldDistance;
                        System.out.println("scaa....." + scaa);
                        matrix.postScale(scaa, scaa, midPoint.x, midPoint.y);
                    }
                    if (touchCoords != null) {
                        currentAngle = angle(motionEvent);
                        float angle = (currentAngle - startAngle);
                        matrix.postRotate(angle, imageView.getMeasuredWidth() / 2,
                                imageView.getMeasuredHeight() / 2);
                    }
                }
                break;
        }
        imageView.setImageMatrix(matrix);
        // Consuming every event, including ACTION_DOWN, keeps the rest of the gesture coming to
        // this listener.
        return true;
    }
}
