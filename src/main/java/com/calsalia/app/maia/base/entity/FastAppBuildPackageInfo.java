/*
 * Value holder for a fast-app package: source uri, app key and version code, built by build or the
 * three-argument constructor; the no-argument constructor leaves the strings null and versionCode
 * 0.
 */
package com.calsalia.app.maia.base.entity;

public class FastAppBuildPackageInfo {

    public String uri;
    public String appkey;
    public int versionCode;

    public FastAppBuildPackageInfo() {
    }

    public static FastAppBuildPackageInfo build(String uri, String appkey, int versionCode) {
        return new FastAppBuildPackageInfo(uri, appkey, versionCode);
    }

    public FastAppBuildPackageInfo(String uri, String appkey, int versionCode) {
        this.uri = uri;
        this.appkey = appkey;
        this.versionCode = versionCode;
    }

    public String getUri() {
        return uri;
    }

    public String getAppKey() {
        return appkey;
    }

    public int getVersionCode() {
        return versionCode;
    }
}
