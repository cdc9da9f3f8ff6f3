/*
 * Works around adjustResize having no effect in full-screen pages by resizing the activity's
 * content view by hand. init attaches a global layout listener to the first child of
 * android.R.id.content. On each layout pass, possiblyResizeChildOfContent compares the visible
 * window bottom with the root view height and shrinks or restores the child's layout height.
 */
package com.calsalia.app.maia.webkit.common;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 全屏/沉浸式页面下软键盘弹出时adjustResize不生效：按可见区域高度调整内容区高度
 */
public class KeyBoardListener {
    private final Activity activity;
    /**
     * Set only by init; it stays null if init returned early, and in that case no listener is ever
     * attached.
     */
    private View mChildOfContent;
    /**
     * Starts at 0, so the first layout pass always runs the resize branch.
     */
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;

    /**
     * Returns a new instance on every call, not a shared one; the caller must call init for
     * anything to happen.
     */
    public static KeyBoardListener getInstance(Activity activity) {
        return new KeyBoardListener(activity);
    }

    private KeyBoardListener(Activity activity) {
        this.activity = activity;
    }

    public void init() {
        if (activity == null) {
            return;
        }
        FrameLayout content = activity.findViewById(android.R.id.content);
        if (content == null || content.getChildCount() == 0) {
            return;
        }
        mChildOfContent = content.getChildAt(0);
        // The cast below needs FrameLayout.LayoutParams; with any other params type the listener
        // is not installed.
        if (!(mChildOfContent.getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            return;
        }
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // The bottom of the visible frame is taken as the usable height, so a status bar above it
        // does not reduce the value.
        int usableHeightNow = r.bottom;
        // Skips layout passes where the visible height has not changed, so requestLayout does not
        // trigger an endless layout loop.
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // A gap larger than a quarter of the root height counts as the keyboard being open.
            // For example, with root 2000 and visible bottom 1200 the gap is 800 > 500, so the
            // height becomes 1200; with bottom 1950 the gap is 50 and the height goes back to
            // MATCH_PARENT.
            if (heightDifference > usableHeightSansKeyboard / 4) {
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                frameLayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            }
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }
}
