/*
 * String helpers that wrap TextUtils and read resources through the application held in
 * GlobalConfig.
 */
package com.calsalia.app.maia.base.util;

import android.text.TextUtils;

import androidx.annotation.StringRes;

import com.calsalia.app.maia.base.config.GlobalConfig;

/**
 * 字符串工具类
 */
public class StringUtils {

    /**
     * True for null or zero length; whitespace-only text counts as non-empty.
     */
    public static boolean isEmpty(CharSequence str) {
        return TextUtils.isEmpty(str);
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !TextUtils.isEmpty(str);
    }

    /**
     * 读取字符串资源，需先初始化GlobalConfig
     */
    public static String getString(@StringRes int resId) {
        return GlobalConfig.getApplication().getString(resId);
    }

    /**
     * 字符串转int，为空或格式错误时返回默认值
     */
    public static int str2Int(String str, int defValue) {
        try {
            // Trims first, so " 42 " gives 42. Null, "4.2" and values outside the int range all
            // throw and return defValue.
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return defValue;
        }
    }
}
