/*
 * Turns single taps on RecyclerView rows into callbacks. Every touch passes through
 * onInterceptTouchEvent, where the gesture detector decides whether the touch finished a tap, and
 * the row under that point goes to the callback.
 */
package com.zalritor.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener for a RecyclerView: a single tap on a row reports that row's view and adapter
 * position to the callback.
 */
public class ItemClickListener implements RecyclerView.OnItemTouchListener {
    private ItemClickCallback callback;
    private GestureDetector gestureDetector;

    public ItemClickListener(Context context, ItemClickCallback callback) {
        this.callback = callback;
        // The detector returns true only when an up event ends a single tap, so scrolls are not
        // reported.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child != null && gestureDetector.onTouchEvent(e)) {
            // The position can be NO_POSITION (-1) while the row's adapter position is unsettled.
            callback.onItemClick(child, recyclerView.getChildAdapterPosition(child));
        }
        // Returning false never takes the gesture over, so the list still scrolls.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    /**
     * The list callback: onItemClick(View, int position).
     */
    public interface ItemClickCallback extends com.zalritor.ItemClickListener {
    }
}
