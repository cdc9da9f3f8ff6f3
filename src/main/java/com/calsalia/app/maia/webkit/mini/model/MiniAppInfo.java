/*
 * Serializable description of one mini-app launch: the mini app's key, the key of the app it was
 * launched from, the route path inside the mini app, a version code and a version type. Each field
 * is a plain value with a matching getter and setter.
 */
package com.calsalia.app.maia.webkit.mini.model;

import java.io.Serializable;

public class MiniAppInfo implements Serializable {
    /**
     * Values for miniAppVersionType. Because int fields default to 0, a new instance reads as
     * MINIAPP_TYPE_OFFICIAL until the type is set.
     */
    public static final int MINIAPP_TYPE_OFFICIAL = 0;
    public static final int MINIAPP_TYPE_TEST = 1;
    /**
     * 唯一标识
     */
    public String miniAppKey;
    /**
     * 从哪个app发起的
     */
    public String launchFromAppKey;
    /**
     * 小程序内启动路径
     */
    public String routePath;
    /**
     * 版本号
     */
    public int versionCode;

    /**
     * 小程序版本类型
     */
    public int miniAppVersionType;

    public String getLaunchFromAppKey() {
        return launchFromAppKey;
    }

    public String getMiniAppKey() {
        return miniAppKey;
    }

    public int getMiniAppVersionType() {
        return miniAppVersionType;
    }

    public String getRoutePath() {
        return routePath;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setLaunchFromAppKey(String launchFromAppKey) {
        this.launchFromAppKey = launchFromAppKey;
    }

    public void setMiniAppKey(String miniAppKey) {
        this.miniAppKey = miniAppKey;
    }

    public void setMiniAppVersionType(int miniAppVersionType) {
        this.miniAppVersionType = miniAppVersionType;
    }

    public void setRoutePath(String routePath) {
        this.routePath = routePath;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}
