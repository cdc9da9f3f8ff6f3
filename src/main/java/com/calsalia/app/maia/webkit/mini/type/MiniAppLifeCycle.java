/*
 * Names the app-level event functions that MiniAppQuickJS calls as app.events.<name>, and supplies
 * the log tag shared by the mini-app classes.
 */
package com.calsalia.app.maia.webkit.mini.type;

/**
 * Description : 小程序的生命周期
 */
public enum MiniAppLifeCycle {
    LAUNCH("onLaunch"),
    SHOW("onShow"),
    HIDE("onHide"),
    ERROR("onError"),
    MEMORY_WARNING("onMemoryWarning");

    /**
     * A bare name without parentheses; MiniAppQuickJS adds the brackets and any argument.
     */
    public String jsFunctionName;
    public final static String TAG="lifecycle.log";

    MiniAppLifeCycle(String jsFunctionName){
        this.jsFunctionName=jsFunctionName;
    }

    public String getJsFunctionName() {
        return jsFunctionName;
    }

}
