/*
 * Maps page lifecycle events to JS calls on the page object and sends them to a mini-app web view.
 * getJsFunctionName builds the call text, and requestMiniAppPageMethod delivers it through
 * BridgeUtil. Delivery happens only for web views hosted in a BaseMiniAppActivity.
 */
package com.calsalia.app.maia.webkit.mini.type;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.util.ActivityUtils;
import com.calsalia.app.maia.webkit.ui.activity.BaseMiniAppActivity;
import com.calsalia.app.maia.webkit.util.BridgeUtil;

/**
 * Description : 小程序页面的生命周期
 */
public enum MiniAppPageLifeCycle {

    LOAD("onLoad()"), SHOW("onShow()"),READY("onReady()"), HIDE("onHide()"), UNLOAD("onUnload()"),
    PAGE_SCROLL("onPageScroll()"),
    MEMORY_WARNING("onMemoryWarning()");

    /**
     * Unlike MiniAppLifeCycle, each name already includes empty parentheses and is appended
     * unchanged.
     */
    public String jsFunctionName;

    MiniAppPageLifeCycle(String jsFunctionName){
        this.jsFunctionName=jsFunctionName;
    }

    /**
     * Every call starts with __maiaminiapp__.page. as its prefix. SHOW yields
     * __maiaminiapp__.page.onShow(), while LOAD with JSON {"a":1} yields
     * __maiaminiapp__.page.onLoad('<getH5JSON output>').
     */
    public String getJsFunctionName(String json) {
        //兼容 maia sdk 暴漏给js的方法 前缀为 __
        StringBuilder jsStringBuild=
                new StringBuilder("__")
                        .append("maiaminiapp")
                        .append("__")
                        .append(".")
                        //page 关键字 和单页面通信 关键字
                        .append("page").append(".");
        //拼接 onLoad() 方法
        if (TextUtils.equals(jsFunctionName, MiniAppPageLifeCycle.LOAD.jsFunctionName)
                &&!TextUtils.isEmpty(json)){
            // Only LOAD with non-empty JSON takes this branch. LOAD without JSON falls to the else
            // branch and becomes a plain onLoad() call.
            jsStringBuild.append("onLoad")
                    .append("(")
                    .append("'")
                    .append(BridgeUtil.getH5JSON(json))
                    .append("'")
                    .append(")");

        }else
                jsStringBuild.append(this.jsFunctionName);

        return jsStringBuild.toString();
    }

    public void requestMiniAppPageMethod(IMaiaWebView maiaWebView){
        requestMiniAppPageMethod(maiaWebView, null);
    }

    public void requestMiniAppPageMethod(IMaiaWebView maiaWebView, String json){

        if (null==maiaWebView) return;

        // Pages outside a BaseMiniAppActivity are skipped with no log line.
        BaseMiniAppActivity miniAppActivity = ActivityUtils.findActivity(maiaWebView.getWebView(), BaseMiniAppActivity.class);

        if (miniAppActivity ==null) return;

        String functionName=getJsFunctionName(json);
        // The raw JSON is passed along together with the built call text.
        BridgeUtil.requestMiniAppPageMethod(maiaWebView, functionName, json);

        // Logs the call with only the URL path, leaving out the query; an empty URL logs an empty
        // path.
        Log.d(MiniAppLifeCycle.TAG, functionName + " " + (TextUtils.isEmpty(maiaWebView.getUrl())?"":Uri.parse(maiaWebView.getUrl()).getPath()));
    }

}
