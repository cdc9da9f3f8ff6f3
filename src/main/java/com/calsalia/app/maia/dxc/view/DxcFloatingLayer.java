/*
 * Holds one view as a floating window over the current top activity, adding and removing it
 * through that activity's WindowManager. Builder collects the content view, size, position, tips,
 * url and a Callback, and build copies them into a new layer whose params start from getParams.
 * show adds the view once, tracked by isAdd, and reports the outcome through the Callback. While
 * the view is added, show also pushes tips and url to a content view that implements
 * DxcFloatingWatcher. dismiss hides the view, removes it and reports that outcome too.
 */
package com.calsalia.app.maia.dxc.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.calsalia.app.maia.base.common.provider.TopActivityProvider;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.dxc.listener.DxcFloatingWatcher;

/**
 * 浮窗布局类 核心
 *
 */
public class DxcFloatingLayer {

    /**
     * Cached by getWindowManager after the first successful lookup, so removeView goes through the
     * same manager that called addView.
     */
    public WindowManager mWindowManager;
    public View mContentView;
    public WindowManager.LayoutParams mLayoutParams;

    /**
     * True from a successful addView until a successful removeView. show and dismiss check it so
     * the view is neither added twice nor removed while detached.
     */
    public boolean isAdd;

    public Callback mCallback;
    public String mTips;
    public String mUrl;

    private DxcFloatingLayer() {
        mLayoutParams = getParams();
    }

    /**
     * 获取window管理器，获取后缓存
     */
    private WindowManager getWindowManager() {
        if (mWindowManager != null) {
            return mWindowManager;
        }


        // 最顶层的activity
        Activity context = TopActivityProvider.getInstance().getTopActivity();
        // With no top activity nothing is cached and null is returned, so the next show or dismiss
        // looks again.
        if (context != null) {
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }

        return mWindowManager;
    }

    /**
     * 获取布局参数LayoutParams
     */
    public WindowManager.LayoutParams getParams() {
        // TRANSLUCENT keeps the transparent parts of the floating view see-through over the
        // activity.
        WindowManager.LayoutParams updateLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, PixelFormat.TRANSLUCENT);
        // Because the window is not focusable and not touch modal, keys and touches outside the
        // view go on to the activity below.
        updateLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |     // 排除键盘事件
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL   |             // 窗口外的点击事件传递给后面的窗口
                        WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR    |
                        WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        updateLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;

        // With LEFT and TOP gravity, the x and y from setPosition are pixel offsets from the
        // top-left corner.
        updateLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        updateLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        updateLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        return updateLayoutParams;
    }

    /**
     * 开始添加view 到WindowManager
     */
    public void show() {
        // A missing content view or window manager ends the call early with onFail.
        if (mContentView == null) {
            notifyFail();
            return;
        }


        WindowManager windowManager = getWindowManager();
        if (windowManager == null) {
            notifyFail();
            return;
        }

        if (mContentView != null) {
            mContentView.setVisibility(View.VISIBLE);
        }
        // If the view is already added, nothing is added again and no callback fires. The call
        // then only makes the view visible and refreshes tips and url.
        if (!isAdd) {
            try {
                windowManager.addView(mContentView, mLayoutParams);
                isAdd = true;
            } catch (Exception e) {
                LogUtils.e(e.getMessage());
            } finally {
                // The finally block runs after the catch, so a throwing addView leaves isAdd
                // false, logs the message and then reports onFail.
                if (isAdd) {
                    notifySuccess();
                } else {
                    notifyFail();
                }
            }
        }

        // Tips and url are pushed on every show while added, so values set with setTips and setUrl
        // before show take effect here.
        if (isAdd) {
            if (mContentView instanceof DxcFloatingWatcher) {
                ((DxcFloatingWatcher) mContentView).setTips(mTips);
                ((DxcFloatingWatcher) mContentView).setUrl(mUrl);
            }
        }
    }

    /**
     * 从WindowManager上移除浮窗
     */
    public void dismiss() {
        if (mContentView == null) {
            notifyFail();
            return;
        }

        WindowManager windowManager = getWindowManager();
        if (windowManager == null) {
            notifyFail();
            return;
        }

        if (mContentView != null) {
            // The view is set to GONE even when it was never added.
            mContentView.setVisibility(View.GONE);
        }
        // If the view is not added, dismiss reports neither success nor failure.
        if (isAdd) {
            try {
                windowManager.removeView(mContentView);
                isAdd = false;
            } catch (Exception e) {
                LogUtils.e(e.getMessage());
            } finally {
                if (!isAdd) {
                    notifySuccess();
                } else {
                    notifyFail();
                }
            }
        }
    }

    /**
     * 设置宽高
     */
    private void setSize(int width, int height) {
        mLayoutParams.width = width;
        mLayoutParams.height = height;
    }

    /**
     * 设置位置
     */
    private void setPosition(int initialX, int initialY) {
        mLayoutParams.x = initialX;
        mLayoutParams.y = initialY;
    }

    /**
     * 设置布局
     */
    private void setContentView(View contentView) {
        mContentView = contentView;
    }

    /**
     * 设置监测是否添加成功
     */
    private void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * 设置提示语
     */
    public void setTips(String tips) {
        mTips = tips;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    //监测是否添加成功
    public interface Callback {

        /**
         * Called after addView or removeView succeeds.
         */
        void onSuccess();

        /**
         * Called when the content view or window manager is missing, or when addView or removeView
         * throws.
         */
        void onFail();

    }

    private void notifySuccess() {
        if (mCallback != null) {
            mCallback.onSuccess();
        }
    }

    private void notifyFail() {
        if (mCallback != null) {
            mCallback.onFail();
        }
    }

    //设置属性
    //建造者模式
    public static class Builder {

        public View contentView;
        public int initialX;
        public int initialY;
        public int width;
        public int height;
        public String tips;
        public String url;
        public Callback callback;

        public Builder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setPosition(int initialX, int initialY) {
            this.initialX = initialX;
            this.initialY = initialY;
            return this;
        }

        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public Builder setTips(String tips) {
            this.tips = tips;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        // 组装好宽、高、位置、布局，生成DxcFloatingLayer
        public DxcFloatingLayer build() {
            // build always copies width, height and position. A builder without setSize therefore
            // replaces the wrap-content size from getParams with 0 by 0, and one without
            // setPosition places the window at 0,0.
            DxcFloatingLayer helper = new DxcFloatingLayer();
            helper.setContentView(contentView);
            helper.setSize(width, height);
            helper.setPosition(initialX, initialY);
            helper.setTips(tips);
            helper.setUrl(url);
            helper.setCallback(callback);
            return helper;
        }

    }

}
