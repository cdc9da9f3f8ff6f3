/*
 * Collects WebView setting requests as strings: the int and boolean setters store String.valueOf
 * results, for example setTextZoom(120) stores "120" and setGeolocationEnabled(true) stores
 * "true". Fields left unset stay null, so a reader can tell unset apart from "false".
 */
package com.calsalia.app.maia.base.entity;

public class WebSettings {

    public String textZoom;

    public String geolocationEnabled;

    public String requiresUserGesture;

    public String addUserAgentString;

    public String setUserAgentString;

    public String getAddUserAgentString() {
        return addUserAgentString;
    }

    /**
     * Despite its name this stores the value rather than appending, so calling it twice keeps only
     * the last string.
     */
    public void addUserAgentString(String addUserAgentString) {
        this.addUserAgentString = addUserAgentString;
    }

    public String getSetUserAgentString() {
        return setUserAgentString;
    }

    public void setUserAgentString(String setUserAgentString) {
        this.setUserAgentString = setUserAgentString;
    }

    public String getTextZoom() {
        return textZoom;
    }

    public String isGetGeolocationEnabled() {
        return geolocationEnabled;
    }

    public String isRequiresUserGesture() {
        return requiresUserGesture;
    }


    /**
     * 设置字体缩放倍数
     * 普通缩放倍数为100%，100代表原大小不被缩放
     *
     * @param textZoom 百分缩放规则
     */
    public void setTextZoom(int textZoom) {
        this.textZoom = String.valueOf(textZoom);
    }

    /**
     * 设置是否使用地理位置服务
     *
     * @param flag
     */
    public void setGeolocationEnabled(boolean flag) {
        this.geolocationEnabled = String.valueOf(flag);
    }


    /**
     * 是否需要用户手势播放
     *
     * @param flag
     */
    public void setRequiresUserGesture(boolean flag) {
        this.requiresUserGesture = String.valueOf(flag);
    }
}
