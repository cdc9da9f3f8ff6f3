/*
 * Text view that centres its text while it fits on one line and switches to start alignment once
 * it wraps, checking again after every layout pass.
 */
package com.calsalia.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * @describe 自适应位置的textview
 */
public class AutoAlignTextView extends AppCompatTextView {

    public AutoAlignTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoAlignTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right,
                         int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The line count is only valid after super.onLayout has laid out the text. A count of
        // zero, as with empty text, also centres.
        if(this.getLineCount() <=1) {
            setGravity(Gravity.CENTER);
        } else {
            setGravity(Gravity.START);
        }
    }
}
