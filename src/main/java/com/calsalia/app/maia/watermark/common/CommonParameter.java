/*
 * Module-wide static state for the watermark code; readers see false or null until something sets
 * each field.
 */
package com.calsalia.app.maia.watermark.common;

import com.calsalia.app.maia.base.common.watermark.WaterMarkConfig;

/**
 * description: 水印模块全局参数
 */
public class CommonParameter {

    /** 是否已调用 WaterMarkHelper.init */
    public static boolean applicationInit;

    /** 系统是否开启了高对比度文字 */
    public static boolean isHighTextContrastEnabled;

    public static WaterMarkConfig waterMarkConfig;

    /** 当前登录用户账号 */
    public static String userAccount;
}
