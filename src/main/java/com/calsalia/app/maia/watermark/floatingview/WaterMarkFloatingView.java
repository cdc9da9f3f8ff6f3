/*
 * Adds the inflated overlay view to the WindowManager as a screen-sized window that ignores touch
 * and focus, and removes it again. The isAdd flag tracks whether the view is in the window, so
 * show only adds it when it is out and dismiss only removes it when it is in. Both report the
 * result through a Callback.
 */
package com.calsalia.app.maia.watermark.floatingview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.calsalia.app.maia.base.util.ScreenUtils;

/**
 * description: 水印浮层容器封装View
 */
public class WaterMarkFloatingView {

    public WaterMarkFloatingChildView mContentView;
    public WindowManager mWindowManager;
    public boolean isAdd = false;
    public Callback mCallback;

    /**
     * A TYPE_APPLICATION window needs an activity's window token, so the context here should be an
     * Activity, or addView throws and show reports onFail.
     */
    public WaterMarkFloatingView(Context mContext) {
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mContentView = WaterMarkFloatingChildView.newInstance(mContext);
    }

    /*
        显示浮层
     */
    public void show(Callback callback) {
        // When the view is already added or there is no WindowManager, the callback is not called
        // at all.
        if (mWindowManager != null && !isAdd) {
            boolean success = false;
            try {
                mWindowManager.addView(mContentView, getParams());
                isAdd = true;
                success = true;
            } catch (Exception e) {
                if (isAdd) {
                    success = true;
                }
            } finally {
                // Once the add is attempted, the finally block runs exactly one of onSuccess or
                // onFail, so the callback must be non-null.
                if (success) {
                    callback.onSuccess(mContentView);
                } else {
                    callback.onFail();
                }
            }
        }
    }

    /*
        消失浮层
     */
    public void dismiss(Callback callback) {
        boolean success = false;
        if (mWindowManager != null && isAdd) {
            try {
                mWindowManager.removeView(mContentView);
                isAdd = false;
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (success) {
                    callback.onSuccess(mContentView);
                } else {
                    callback.onFail();
                }
            }

        }
    }

    public WindowManager.LayoutParams getParams() {
        WindowManager.LayoutParams mFloatParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, PixelFormat.TRANSLUCENT);
        // NOT_TOUCHABLE lets touches reach the windows below, and NOT_FOCUSABLE keeps key input
        // with the activity underneath.
        mFloatParams.flags =
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                        | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        mFloatParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        mFloatParams.gravity = Gravity.TOP;
        mFloatParams.x = 0;
        mFloatParams.y = 0;
        // The WRAP_CONTENT size set in the constructor is replaced here by the full screen size.
        mFloatParams.width = ScreenUtils.getScreenWidth();
        mFloatParams.height = ScreenUtils.getScreenHeight();

        return mFloatParams;
    }

    public interface Callback {

        void onSuccess(View view);

        void onFail();
    }
}
