/*
 * Static helpers that read this app's package name, version and manifest meta-data through
 * PackageManager. Lookup failures are logged and turned into null, 0 or an empty string instead of
 * being thrown.
 */
package com.calsalia.app.maia.base.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 应用信息工具类
 */
public class AppUtils {

    /**
     * 读取AndroidManifest中application下的meta-data，不存在时返回null
     */
    public static Object readMetaData(Context context, String key) {
        // Any exception is logged and turns into null, so null can mean a missing key, no
        // meta-data block or a failed lookup.
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the application element declares no meta-data at all.
            Bundle metaData = info.metaData;
            return metaData == null ? null : metaData.get(key);
        } catch (Exception e) {
            LogUtils.e(e);
            return null;
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Returns 0 when the package info lookup fails.
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * Returns an empty string when the package info lookup fails.
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flag 0 requests no extra sections, just the basic version fields.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(e);
            return null;
        }
    }
}
