package com.calsalia.app.maia.core.util;

import android.os.Build;
import android.text.TextUtils;

/**
 * 系统ROM判断
 */
public class RomUtils {

    public static boolean isEmui() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER) || "honor".equalsIgnoreCase(Build.MANUFACTURER)
                || (!TextUtils.isEmpty(Build.DISPLAY) && Build.DISPLAY.toUpperCase().contains("EMUI"));
    }
}
