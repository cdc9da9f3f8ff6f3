// Stand-in for Matisse (zhihu, the app's customised fork; not served): the "original image" radio mark.
package com.zhihu.matisse.internal.ui.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class CheckRadioView extends AppCompatImageView {
    public CheckRadioView(Context context) {
        this(context, null);
    }

    public CheckRadioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChecked(false);
    }

    public void setChecked(boolean enable) {
        // Plain platform radio drawables with no tint, where Matisse tints its own icons by
        // checked state.
        setImageResource(enable ? android.R.drawable.radiobutton_on_background : android.R.drawable.radiobutton_off_background);
    }

    public void setColor(int color) {
        setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
