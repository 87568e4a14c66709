/*
 * Touch handler that moves, scales and rotates an ImageView's image through a Matrix. A one-finger
 * press records a start point, and dragging translates the image. A second finger records the
 * distance, midpoint and angle between the fingers; moving then scales about the midpoint and
 * rotates about the view centre. Each move rebuilds imageMatrix from savedMatrix, the snapshot
 * taken when the gesture began, so changes are measured from that start and do not compound. mode
 * carries the gesture state across calls, and the matrix is pushed to the view after every event.
 */
package com.zalritor;

import android.annotation.SuppressLint;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ImageTouchListener implements View.OnTouchListener {

    Matrix savedMatrix = new Matrix();
    public Matrix imageMatrix = new Matrix();


    /**
     * 0 is idle, 1 is a one-finger drag and 2 is a two-finger gesture.
     */
    int mode = 0;
    float startAngle = 0.f;
    PointF startPoint = new PointF();
    PointF midPoint = new PointF();
    float startDistance = 1f;
    /**
     * Set to a new array when a second finger goes down and cleared by ACTION_DOWN and by any
     * release; rotation is applied only while it is set.
     */
    float[] pointerCoords = null;
    float angle = 0.f;

    /**
     * Returns the angle in degrees of the line from pointer 1 to pointer 0, in (-180, 180]. For
     * example, pointer 0 at (200, 100) and pointer 1 at (100, 100) give 0.
     */
    private float angleBetween(MotionEvent e) {
        double delta_x = (e.getX(0) - e.getX(1));
        double delta_y = (e.getY(0) - e.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    private void computeMidPoint(PointF midPoint, MotionEvent e) {
        float x = e.getX(0) + e.getX(1);
        float y = e.getY(0) + e.getY(1);
        midPoint.set(x / 2, y / 2);
    }

    /**
     * Builds a line such as event ACTION_MOVE[#0(pid0)=120,340] that covers every pointer in the
     * event.
     */
    private void logEvent(MotionEvent e) {
        String[] names = { "DOWN", "UP", "MOVE", "CANCEL", "OUTSIDE",
                "POINTER_DOWN", "POINTER_UP", "7?", "8?", "9?" };
        StringBuilder sb = new StringBuilder();
        int action = e.getAction();
        // The masked action code indexes names directly.
        int actionCode = action & MotionEvent.ACTION_MASK;
        sb.append("event ACTION_").append(names[actionCode]);
        if (actionCode == MotionEvent.ACTION_POINTER_DOWN
                || actionCode == MotionEvent.ACTION_POINTER_UP) {
            sb.append("(pid ").append(action >> MotionEvent.ACTION_POINTER_ID_SHIFT);
            sb.append(")");
        }
        sb.append("[");
        for (int i = 0; i < e.getPointerCount(); i++) {
            sb.append("#").append(i);
            sb.append("(pid").append(e.getPointerId(i));
            sb.append(")=").append((int) e.getX(i));
            sb.append(",").append((int) e.getY(i));
            if (i + 1 < e.getPointerCount())
                sb.append(";");
        }
        sb.append("]");
    }

    @SuppressLint("FloatMath")
    private float distance(MotionEvent e) {
        float x = e.getX(0) - e.getX(1);
        float y = e.getY(0) - e.getY(1);
        // Returns the straight-line gap between the first two pointers; for example, a 30 by 40
        // offset gives 50.
        return (float) Math.sqrt(x * x + y * y);
    }



    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = (ImageView) v;
        logEvent(event);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // ImagviewMoving.frameImage is dimmed to alpha 150 while a finger is down and set
                // back to 255 on release.
                ImagviewMoving.frameImage.setAlpha(150);
                savedMatrix.set(imageMatrix);
                startPoint.set(event.getX(), event.getY());
                mode = 1;
                pointerCoords = null;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startDistance = distance(event);
                savedMatrix.set(imageMatrix);
                computeMidPoint(midPoint, event);
                mode = 2;
                pointerCoords = new float[4];
                pointerCoords[0] = event.getX(0);
                pointerCoords[1] = event.getX(1);
                pointerCoords[2] = event.getY(0);
                pointerCoords[3] = event.getY(1);
                startAngle = angleBetween(event);
                break;

            case MotionEvent.ACTION_UP:
            // Lifting either finger of a pinch drops to mode 0, so the remaining finger does not
            // drag until a new ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP:
                ImagviewMoving.frameImage.setAlpha(255);
                mode = 0;
                pointerCoords = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == 1) {
                    // Resetting first makes the translation relative to the press point rather
                    // than to the previous move.
                    imageMatrix.set(savedMatrix);
                    imageMatrix.postTranslate(event.getX() - startPoint.x,
                            event.getY() - startPoint.y);
                } else if (mode == 2 && event.getPointerCount() == 2) {
                    // Both pointers must be present, because distance and angleBetween read
                    // indexes 0 and 1.
                    float newDistance = distance(event);
                    imageMatrix.set(savedMatrix);
                    // When the fingers are 50 px apart or less, no scale is applied and only the
                    // rotation follows.
                    if (newDistance > 50.f) {
                        float scale = newDistance / startDistance;
                        imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    }
                    if (pointerCoords != null) {
                        angle = angleBetween(event);
                        float delta = angle - startAngle;
                        // Rotation pivots on the view centre, not on the finger midpoint used for
                        // scaling.
                        imageMatrix.postRotate(delta, view.getMeasuredWidth() / 2,
                                view.getMeasuredHeight() / 2);
                    }
                }
                break;
        }

        view.setImageMatrix(imageMatrix);
        // Returning true consumes the event, so later moves and releases keep arriving here.
        return true;
    }
}
