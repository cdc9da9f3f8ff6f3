/*
 * Reads facts about the running app from the platform: whether this is the main process, a
 * meta-data value from the application entry, and the version name and code. Missing data gives a
 * fallback value: false, null, an empty string or 0.
 */
package com.calsalia.app.maia.sharp.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;

/**
 * 应用信息工具
 */
public class SharpAppUtils {

    /**
     * 当前是否运行在主进程
     */
    public static boolean isMainProcess(Context context) {
        if (context == null) {
            return false;
        }
        // The main process carries the bare package name; processes declared with android:process
        // get a suffix such as ":push".
        return context.getPackageName().equals(getProcessName(context));
    }

    private static String getProcessName(Context context) {
        // API 28 added Application.getProcessName, which avoids scanning the running-process list.
        if (Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            // Finds this process's entry by pid.
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        // If no entry matches, falls back to the package name, so isMainProcess then returns true.
        return context.getPackageName();
    }

    /**
     * 读取 application 节点下的 meta-data，没有返回 null
     */
    public static Object readMetaData(Context context, String key) {
        if (context == null) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // Bundle.get returns the typed value (Integer, Boolean, String and so on), so the
            // caller casts it; an absent key also gives null.
            return metaData == null ? null : metaData.get(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static long getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        if (info == null) {
            return 0;
        }
        // getLongVersionCode exists from API 28; earlier versions read the int versionCode field.
        return Build.VERSION.SDK_INT >= 28 ? info.getLongVersionCode() : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
