/*
 * Adds a content view directly to the top activity's window manager as a centred, non-focusable
 * application window, and removes it again. The Builder collects a view and a size, and build
 * applies them to the layout params created in the private constructor. show adds the view and
 * dismiss removes it, with mIsAdd preventing a double add or remove. The window manager is looked
 * up lazily and cached, so both calls do nothing while no top activity is available, and later
 * calls keep using the first activity's manager.
 */
package com.calsalia.app.maia.webkit.view.progress;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.calsalia.app.maia.base.common.provider.TopActivityProvider;
import com.calsalia.app.maia.base.util.LogUtils;

public class ProgressFloatingLayer {
    public View mContentView;
    public WindowManager.LayoutParams mLayoutParams;
    /**
     * True only after addView succeeded; it stops the same view from being added twice and stops
     * removal of a view that is not attached.
     */
    public boolean mIsAdd;
    /**
     * Cached from the first top activity found; stays null until one is available.
     */
    public WindowManager mWindowManager;

    private ProgressFloatingLayer() {
        // 初始化LayoutParams
        mLayoutParams = getParams();
    }

    /**
     * Width and height default to 0, so building without setSize gives a zero-size window rather
     * than the wrap-content size from getParams.
     */
    public static class Builder {
        public int width;

        public int height;

        public View contentView;


        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }


        public Builder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /**
         * The size is applied after the constructor has created the params, so it overrides their
         * wrap-content width and height.
         */
        public ProgressFloatingLayer build() {
            ProgressFloatingLayer floatingLayer = new ProgressFloatingLayer();

            floatingLayer.setContentView(contentView);
            floatingLayer.setSize(width, height);
            return floatingLayer;
        }

    }


    /**
     * 内容试图设置
     */
    private void setContentView(View contentView) {
        this.mContentView = contentView;
    }

    /**
     * 大小设置
     */
    private void setSize(int width, int height) {
        mLayoutParams.width = width;
        mLayoutParams.height = height;
    }


    /**
     * Returns the cached manager if one exists; otherwise it asks for the current top activity,
     * and a null result is retried on the next call.
     */
    private WindowManager getWindowManager() {
        if (mWindowManager != null) {
            return mWindowManager;
        }
        Activity topActivity = TopActivityProvider.getInstance().getTopActivity();
        if (topActivity != null) {
            mWindowManager = (WindowManager) topActivity.getSystemService(Context.WINDOW_SERVICE);
            return mWindowManager;
        }
        return mWindowManager;
    }

    /**
     * 创建悬浮层的LayoutParams
     */
    public WindowManager.LayoutParams getParams() {
        // Not focusable leaves key input with the activity, and not touch-modal lets touches
        // outside the view reach the windows behind; the application type attaches the layer to an
        // activity window.
        WindowManager.LayoutParams paramsl = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, PixelFormat.TRANSLUCENT);
        //  设置Window flag
        paramsl.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        //类型
        paramsl.type = WindowManager.LayoutParams.TYPE_APPLICATION;

        // 设置Window重力
        paramsl.gravity = Gravity.CENTER;
        // window宽
        paramsl.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // window 高
        paramsl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        return paramsl;
    }


    /**
     * 显示
     */
    public void show() {
        WindowManager windowManager = getWindowManager();
        if (windowManager == null) {
            return;
        }
        if (!mIsAdd) {
            // Any exception from addView is only logged and mIsAdd stays false, so a later show
            // tries again.
            try {
                windowManager.addView(mContentView, mLayoutParams);
                mIsAdd = true;
            } catch (Exception e) {
                LogUtils.e(e.getMessage());
            }
        }
    }

    /**
     * 移除
     */
    public void dismiss() {
        WindowManager windowManager = getWindowManager();
        if (windowManager == null) {
            return;
        }
        if (mIsAdd) {
            // On failure mIsAdd stays true, so a later dismiss tries the removal again.
            try {
                windowManager.removeView(mContentView);
                mIsAdd = false;
            } catch (Exception e) {
                LogUtils.e(e.getMessage());
            }
        }
    }


}
