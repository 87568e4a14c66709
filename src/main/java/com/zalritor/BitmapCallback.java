/*
 * Declares two callbacks: one receives a Bitmap, the other signals completion.
 */
package com.zalritor;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmapReady(Bitmap bitmap);

    void onComplete();
}
