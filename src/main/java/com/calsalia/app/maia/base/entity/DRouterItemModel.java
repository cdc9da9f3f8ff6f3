/*
 * Serializable route entry holding one name, three target URLs and a type. getTargetUrl chooses
 * the URL by type: 1 gives nativeUrl, 2 fastAppUrl, 3 lightAppUrl, and any other value null.
 * getNativeGroup and getNativePath split nativeUrl into its scheme and a host-plus-path string,
 * both returning an empty string when nativeUrl is empty.
 */
package com.calsalia.app.maia.base.entity;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;

/**
 * Desc: 动态路由注册model
 */


public class DRouterItemModel implements Serializable {

    public String routeName;
    public String fastAppUrl;
    public String nativeUrl;
    public String routeFlag;
    public String lightAppUrl;

    public int type;


    public String getFastAppUrl() {
        return fastAppUrl;
    }

    public String getLightAppUrl() {
        return lightAppUrl;
    }

    public String getNativeGroup() {
        if (TextUtils.isEmpty(nativeUrl)) {
            return "";
        }
        Uri uri = null;
        try {
            uri = Uri.parse(nativeUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (uri == null) {
            return "";
        }
        return uri.getScheme();
    }

    public String getNativePath() {
        if (TextUtils.isEmpty(nativeUrl)) {
            return "";
        }
        Uri uri = null;
        try {
            uri = Uri.parse(nativeUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (uri == null) {
            return "";
        }
        // The same URL gives "/order/detail", File.separator being "/" on Android; a missing host
        // or path is concatenated as the text null.
        return File.separator + uri.getHost() + uri.getPath();
    }

    public String getNativeUrl() {
        return nativeUrl;
    }

    public String getRouteFlag() {
        return routeFlag;
    }

    public String getRouteName() {
        return routeName;
    }


    public String getTargetUrl() {
        if (type == 1) {
            return nativeUrl;
        } else if (type == 2) {
            return fastAppUrl;
        } else if (type == 3) {
            return lightAppUrl;
        }
        return null;
    }


    public int getType() {
        return type;
    }





}
