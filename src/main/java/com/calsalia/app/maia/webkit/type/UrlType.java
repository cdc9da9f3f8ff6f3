/*
 * Classifies a URL string or Uri by parsing it with BridgeLocalOfflineModel and taking the parsed
 * model's type, so both overloads share one rule. Input that the parser rejects counts as OTHER.
 */
package com.calsalia.app.maia.webkit.type;

import android.net.Uri;

import com.calsalia.app.maia.webkit.offline.BridgeLocalOfflineModel;

public enum UrlType {

    /**
     * 其他
     */
    OTHER("其它"),

    /**
     * 快应用
     */
    FAST_APP("快应用"),

    /**
     * 小程序
     */
    MINI_APP("小程序"),

    /**
     * 小程序公共js
     */
    MINI_APP_JS("小程序公共JS");

    public String name;

    UrlType(String name) {
        this.name = name;
    }

    /**
     * 根据给定的url,得到url的类型
     */
    public static UrlType typeOfUrl(String url) {
        BridgeLocalOfflineModel model = BridgeLocalOfflineModel.parse(url);
        // A null result from parse becomes OTHER instead of being dereferenced.
        if (model == null) {
            return OTHER;
        }
        return model.getUrlType();
    }

    /**
     * 根据给定的Uri,得到Uri的类型
     */
    public static UrlType typeOfUrl(Uri uri) {
        // Same as the String overload, but parses the Uri directly.
        BridgeLocalOfflineModel model = BridgeLocalOfflineModel.parse(uri);
        if (model == null) {
            return OTHER;
        }
        return model.getUrlType();
    }

    public String getName() {
        return name;
    }
}
