/*
 * A FrameLayout that hosts one IActionBar's root view at a time and forwards title, color,
 * background, listener and button calls to it. Each forwarder does nothing while no bar is set,
 * and getters then return null or an empty title. Listener and visibility forwarders also skip
 * views the bar returns as null, such as DefaultActionBar's back, more and go-home views.
 * setStatusBarTop moves the whole container down by the status bar height when content is drawn
 * beneath a transparent status bar.
 */
package com.calsalia.app.maia.webkit.view.actionbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calsalia.app.maia.base.entity.ButtonBean;
import com.calsalia.app.maia.base.entity.WebTitleButton;
import com.calsalia.app.maia.base.util.PhoneUtils;

/**
 * 标题栏容器：承载一个 IActionBar（默认/小程序样式），对外统一转发
 */
public class WebActionBarContainer extends FrameLayout {

    /**
     * Current bar; null before addChildView or after it is called with null.
     */
    public IActionBar mActionBar;

    public WebActionBarContainer(Context context) {
        super(context);
    }

    public WebActionBarContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces whatever bar was hosted before; the new bar is stored even when it or its view is
     * null, so later calls reach the new bar and not the old one.
     */
    public void addChildView(IActionBar actionBar) {
        // Removing first keeps at most one bar inside the container.
        removeAllViews();
        mActionBar = actionBar;
        if (actionBar != null && actionBar.getActionBar() != null) {
            View view = actionBar.getActionBar();
            // A view that still has a parent makes addView throw, so it is detached from any
            // earlier container first.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // Full width, height taken from the bar's own content.
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public IActionBar getActionBar() {
        return mActionBar;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * 状态栏透明（内容绘制到状态栏下）时，标题栏下移一个状态栏高度
     */
    public void setStatusBarTop(boolean isChangeSuccess) {
        // Does nothing unless the parent has given this view margin-capable layout params, for
        // example before the view is attached.
        if (getLayoutParams() instanceof MarginLayoutParams) {
            MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
            // false resets the margin to 0, so the call can be repeated when the status bar mode
            // changes.
            params.topMargin = isChangeSuccess ? PhoneUtils.getStatusBarHeight() : 0;
            // Setting the params again makes the view lay out with the new margin.
            setLayoutParams(params);
        }
    }

    public void setTitle(String title) {
        if (mActionBar != null && mActionBar.getTitleView() != null) {
            mActionBar.getTitleView().setText(title);
        }
    }

    public void setHomeTitle(String title) {
        if (mActionBar != null && mActionBar.getHomeTitleView() != null) {
            mActionBar.getHomeTitleView().setText(title);
        }
    }

    public String getTitleText() {
        TextView view = mActionBar == null ? null : mActionBar.getTitleView();
        // Empty string, never null, when there is no bar or no title view.
        return view == null ? "" : view.getText().toString();
    }

    /**
     * Same as setTitleBarTextColor.
     */
    public void setTitleColor(int color) {
        setTitleBarTextColor(color);
    }

    public void setTitleBarTextColor(int color) {
        if (mActionBar != null) mActionBar.setTitleBarTextColor(color);
    }

    public void setTitleBarBackgroundColor(int color) {
        if (mActionBar != null) mActionBar.setTitleBarBackgroundColor(color);
    }

    /**
     * @param bgRes     背景资源id（颜色或图片）
     * @param backRes   返回图标资源id
     * @param textColor 文字颜色值
     */
    public void setTitleBarStyle(int bgRes, int backRes, int textColor) {
        if (mActionBar == null) return;
        // A zero resource id skips that part, leaving the current background or back icon.
        if (bgRes != 0) mActionBar.setTitleBarBg(bgRes);
        if (backRes != 0) mActionBar.setTitleBarBackImageResource(backRes);
        // The text color is always applied, even 0, which as a color int is fully transparent.
        mActionBar.setTitleBarTextColor(textColor);
    }

    public void setTitleRightDrawable(String drawable) {
        if (mActionBar != null) mActionBar.setTitleRightDrawable(drawable);
    }

    public void cleanTitleRightDrawable() {
        if (mActionBar != null) mActionBar.cleanTitleRightDrawable();
    }

    public void setTileViewClickListener(OnClickListener listener) {
        if (mActionBar != null && mActionBar.getTitleView() != null) mActionBar.getTitleView().setOnClickListener(listener);
    }

    public void setBackViewClickListener(OnClickListener listener) {
        if (mActionBar != null && mActionBar.getBackView() != null) mActionBar.getBackView().setOnClickListener(listener);
    }

    public void setCloseViewClickListener(OnClickListener listener) {
        // For DefaultActionBar this lands on the second left button slot.
        if (mActionBar != null && mActionBar.getCloseView() != null) mActionBar.getCloseView().setOnClickListener(listener);
    }

    public void setMoreViewClickListener(OnClickListener listener) {
        if (mActionBar != null && mActionBar.getMoreView() != null) mActionBar.getMoreView().setOnClickListener(listener);
    }

    public void setGoHomeViewClickListener(OnClickListener listener) {
        if (mActionBar != null && mActionBar.getGoHomeView() != null) mActionBar.getGoHomeView().setOnClickListener(listener);
    }

    public void setGoHomeViewVisible(boolean visible) {
        // No effect with DefaultActionBar, whose go-home view is null.
        if (mActionBar != null && mActionBar.getGoHomeView() != null) mActionBar.getGoHomeView().setVisibility(visible ? VISIBLE : GONE);
    }

    public void setShowCloseAlway(boolean showCloseAlway) {
        if (mActionBar != null) mActionBar.setShowCloseAlway(showCloseAlway);
    }

    public void showCloseView(boolean show) {
        if (mActionBar != null) mActionBar.showCloseView(show);
    }

    public ActionBarButton getLeftFirstBtnView() {
        // Null when no bar is hosted; callers must check.
        return mActionBar == null ? null : mActionBar.getLeftFirstBtnView();
    }

    public ActionBarButton getLeftSecondBtnView() {
        return mActionBar == null ? null : mActionBar.getLeftSecondBtnView();
    }

    public ActionBarButton getRightFirstBtnView() {
        return mActionBar == null ? null : mActionBar.getRightFirstBtnView();
    }

    public ActionBarButton getRightSecondBtnView() {
        return mActionBar == null ? null : mActionBar.getRightSecondBtnView();
    }

    public void showButtons(ButtonBean first, ButtonBean second, ButtonBean third, ButtonBean four, boolean isHomePage) {
        // Dropped silently when no bar is hosted; the beans are not kept for a bar added later.
        if (mActionBar != null) mActionBar.showButtons(first, second, third, four, isHomePage);
    }

    public void showButtons(WebTitleButton... buttons) {
        if (mActionBar != null) mActionBar.showButtons(buttons);
    }

    public void showCenterButtons(ButtonBean second, ButtonBean third, boolean isHomePage) {
        // Updates only the right-hand pair of slots and leaves the left ones as they were.
        if (mActionBar != null) mActionBar.showCenterButtons(second, third, isHomePage);
    }
}
