/*
 * Dialog body layout that consumes every touch it receives, so no touch reaches the views behind
 * the dialog.
 */
package com.calsalia.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

/**
 * <p>描述：拦截dialog后面的焦点事件<br>
 */
public class DialogBody extends LinearLayout {
    public DialogBody(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DialogBody(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {//拦截事件
        // Super still runs its own handling, but returning true claims the whole gesture,
        // including touches on empty areas.
        super.onTouchEvent(event);
        return true;
    }
}
