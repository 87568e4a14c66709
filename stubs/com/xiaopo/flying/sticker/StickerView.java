/*
 * Stand-in for the sticker view library (com.xiaopo.flying.sticker), which no package registry
 * serves. A FrameLayout that draws its stickers over its children (so a drawing-cache capture of
 * it or of a parent includes them). A new sticker is centred and scaled to fit half the view; a
 * finger drags the sticker it touches, which becomes the selected one (drawn with a border).
 * setLocked locks it against touches, clearSelection() clears the selection, setConstrained(true)
 * keeps dragged stickers' centres inside the view. The edit callback reports each change of
 * selection: onSelectionChanged(true, sticker) when one is selected, (false, sticker) when it is
 * deselected.
 */
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class StickerView extends FrameLayout {

    public interface EditInterface {
        void onSelectionChanged(boolean showBorder, Sticker sticker);
    }

    private final List<Sticker> stickers = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Sticker selected;
    private boolean locked;
    private boolean constrained;
    private EditInterface editInterface;
    private float lastX;
    private float lastY;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        borderPaint.setColor(Color.WHITE);
    }

    /** Locks (true) or unlocks (false) the stickers against touches. */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /** Clears the selection. */
    public void clearSelection() {
        select(null);
    }

    /** With true, a dragged sticker's centre stays inside the view. */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    /** Adds a sticker centred and scaled to fit half the view, and selects it. */
    public void addSticker(Sticker sticker, String tag) {
        float scale = Math.min(getWidth() / 2f / sticker.getWidth(), getHeight() / 2f / sticker.getHeight());
        sticker.matrix.setScale(scale, scale);
        sticker.matrix.postTranslate((getWidth() - sticker.getWidth() * scale) / 2f,
                (getHeight() - sticker.getHeight() * scale) / 2f);
        stickers.add(sticker);
        select(sticker);
    }

    public void setEditInterface(EditInterface editInterface) {
        this.editInterface = editInterface;
    }

    private void select(Sticker sticker) {
        if (sticker == selected) {
            return;
        }
        Sticker previous = selected;
        selected = sticker;
        if (editInterface != null) {
            if (previous != null) {
                editInterface.onSelectionChanged(false, previous);
            }
            if (sticker != null) {
                editInterface.onSelectionChanged(true, sticker);
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            canvas.save();
            canvas.concat(sticker.matrix);
            sticker.draw(canvas);
            canvas.restore();
        }
        if (selected != null) {
            RectF border = new RectF(0, 0, selected.getWidth(), selected.getHeight());
            selected.matrix.mapRect(border);
            canvas.drawRect(border, borderPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Sticker touched = null;
                // The last added sticker is drawn on top, so it is tried first.
                for (int i = stickers.size() - 1; i >= 0 && touched == null; i--) {
                    if (stickers.get(i).contains(event.getX(), event.getY())) {
                        touched = stickers.get(i);
                    }
                }
                select(touched);
                lastX = event.getX();
                lastY = event.getY();
                // A touch that misses every sticker is left to the views below.
                return touched != null;
            case MotionEvent.ACTION_MOVE:
                if (selected != null) {
                    float dx = event.getX() - lastX;
                    float dy = event.getY() - lastY;
                    if (constrained) {
                        float[] centre = {selected.getWidth() / 2f, selected.getHeight() / 2f};
                        selected.matrix.mapPoints(centre);
                        dx = Math.max(-centre[0], Math.min(getWidth() - centre[0], dx));
                        dy = Math.max(-centre[1], Math.min(getHeight() - centre[1], dy));
                    }
                    selected.matrix.postTranslate(dx, dy);
                    lastX = event.getX();
                    lastY = event.getY();
                    invalidate();
                }
                return true;
        }
        return true;
    }
}
