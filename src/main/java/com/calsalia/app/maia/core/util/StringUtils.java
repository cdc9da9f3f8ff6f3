package com.calsalia.app.maia.core.util;

import com.calsalia.app.maia.base.config.GlobalConfig;

import java.math.BigDecimal;

/**
 * 字符串工具
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    public static int str2Int(String str, int def) {
        try {
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static long str2Long(String str, long def) {
        try {
            return Long.parseLong(str.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static float str2Float(String str, float def) {
        try {
            return Float.parseFloat(str.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static boolean isIntegerNumber(String str) {
        return !isEmpty(str) && str2Long(str, Long.MIN_VALUE) != Long.MIN_VALUE
                && str2Int(str, Integer.MIN_VALUE) == str2Long(str, Long.MIN_VALUE);
    }

    public static boolean isLongNumber(String str) {
        return !isEmpty(str) && str.trim().matches("[-+]?\\d+") && str2Long(str, Long.MIN_VALUE) != Long.MIN_VALUE;
    }

    public static boolean isFloatNumber(String str) {
        return !isEmpty(str) && str.trim().matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)");
    }

    /**
     * 比较两个数值, 返回 -1、0、1
     */
    public static int compareTo(double a, double b) {
        return BigDecimal.valueOf(a).compareTo(BigDecimal.valueOf(b));
    }

    /**
     * 保留scale位小数（四舍五入）
     */
    public static String getFormatScaleDecimal(double value, int scale) {
        return new BigDecimal(String.valueOf(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    public static String getString(int resId) {
        return GlobalConfig.getApplication().getString(resId);
    }
}
