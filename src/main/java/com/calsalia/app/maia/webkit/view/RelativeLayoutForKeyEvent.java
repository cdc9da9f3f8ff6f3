/*
 * A RelativeLayout that hands the release of the Back key to a KeyCodeBack callback and dispatches
 * every other key event as usual.
 */
package com.calsalia.app.maia.webkit.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;

public class RelativeLayoutForKeyEvent extends RelativeLayout {
    public KeyCodeBack mKeyCodeBack;
    public interface KeyCodeBack{
        /**
         * Its return value becomes the result of dispatchKeyEvent, so returning true marks the
         * Back release as handled.
         */
        boolean doAction();
    }

    public RelativeLayoutForKeyEvent(Context context) {
        super(context);
    }

    public RelativeLayoutForKeyEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativeLayoutForKeyEvent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public RelativeLayoutForKeyEvent(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        //松开的是BACK键时交给回调处理
        if (event.getAction() == KeyEvent.ACTION_UP
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // The callback is called without a null check, so setKeyCodeBack must run before a
            // Back release reaches this view; the matching key-down still goes through the default
            // dispatch.
            return mKeyCodeBack.doAction();
        }

        return super.dispatchKeyEvent(event);
    }
    public void setKeyCodeBack(KeyCodeBack keyCodeBack){
        this.mKeyCodeBack = keyCodeBack;
    }
}
