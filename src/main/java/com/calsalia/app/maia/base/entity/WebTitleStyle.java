/*
 * Plain holder of title-bar and status-bar styling for a web page screen: int colors, a light-mode
 * flag for the status bar, and five string references for title button images. Each of the nine
 * fields is public and has a getter and setter that read or write it with no checks, so callers
 * may use the field or the accessor interchangeably.
 */
package com.calsalia.app.maia.base.entity;

public class WebTitleStyle {
    /**
     * Stored exactly as given; nothing here converts or validates the int.
     */
    public int textColor;

    /**
     * 标题栏颜色
     */
    public int barColor;

    /**
     * 状态栏颜色
     */
    public int statusBarColor;

    /**
     * 状态栏黑色模式
     */
    public boolean statusBarLightMode;

    /**
     * Button image references are kept as strings; they stay null until set, and their getters
     * return null unchanged.
     */
    public String titleFirstBtnDrawable;

    public String titleSecondBtnDrawable;

    public String titleThirdBtnDrawable;

    public String titleFourthBtnDrawable;

    public String titleBarRightDrawable;

    public int getTextColor() {
        return textColor;
    }

    public int getBarColor() {
        return barColor;
    }

    public int getStatusBarColor() {
        return statusBarColor;
    }

    public boolean isStatusBarLightMode() {
        return statusBarLightMode;
    }

    public String getTitleFirstBtnDrawable() {
        return titleFirstBtnDrawable;
    }

    public String getTitleSecondBtnDrawable() {
        return titleSecondBtnDrawable;
    }

    public String getTitleThirdBtnDrawable() {
        return titleThirdBtnDrawable;
    }

    public String getTitleFourthBtnDrawable() {
        return titleFourthBtnDrawable;
    }

    public String getTitleBarRightDrawable() {
        return titleBarRightDrawable;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setBarColor(int barColor) {
        this.barColor = barColor;
    }

    public void setStatusBarColor(int statusBarColor) {
        this.statusBarColor = statusBarColor;
    }

    public void setStatusBarLightMode(boolean statusBarLightMode) {
        this.statusBarLightMode = statusBarLightMode;
    }

    public void setTitleFirstBtnDrawable(String titleFirstBtnDrawable) {
        this.titleFirstBtnDrawable = titleFirstBtnDrawable;
    }

    public void setTitleSecondBtnDrawable(String titleSecondBtnDrawable) {
        this.titleSecondBtnDrawable = titleSecondBtnDrawable;
    }

    public void setTitleThirdBtnDrawable(String titleThirdBtnDrawable) {
        this.titleThirdBtnDrawable = titleThirdBtnDrawable;
    }

    public void setTitleFourthBtnDrawable(String titleFourthBtnDrawable) {
        this.titleFourthBtnDrawable = titleFourthBtnDrawable;
    }

    public void setTitleBarRightDrawable(String titleBarRightDrawable) {
        this.titleBarRightDrawable = titleBarRightDrawable;
    }

    /**
     * Names the two status bar modes, white and black; the choice itself is held here as the
     * statusBarLightMode boolean rather than as this type.
     */
    public enum StatusBarMode {
        white,
        black
    }
}
