/*
 * Callback through which ColorAdapter reports a tapped swatch and its position.
 */
package com.zalritor;

import android.view.View;

public interface OnColorClickListener{
    void onColorClick(View view,int position);
}
