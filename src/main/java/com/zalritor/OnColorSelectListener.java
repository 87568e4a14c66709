/*
 * Callback through which ColorPickerAdapter reports a tapped swatch and its index.
 */
package com.zalritor;

import android.view.View;

public interface OnColorSelectListener {
    void onColorSelect(View view, int index);
}
