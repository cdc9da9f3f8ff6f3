/*
 * Front door for manual watermarking: it forwards an account to WaterMarkHelper and adds a
 * watermark to a given view. The view is watermarked only when a top activity exists and
 * WaterMarkHelper does not report that activity as auto-watermarked.
 */
package com.calsalia.app.maia.watermark.util;

import android.app.Activity;
import android.view.View;

import com.calsalia.app.maia.watermark.helper.WaterMarkHelper;
import com.calsalia.app.maia.watermark.manager.WaterMarkActivityManager;

import java.util.Map;

/**
 * 描述 : 水印工具类
 */
public final class WaterMarkUtils {

    public static void registerUserAccount(String account) {
        WaterMarkHelper.registerUserAccount(account);
    }

    /**
     * Returns silently, leaving the view unchanged, when no activity is on top or when the top one
     * is auto-watermarked.
     */
    public static void addWaterMark(View layout) {
        Activity activity = WaterMarkActivityManager.getInstance().getTopActivity();
        if (activity == null) {
            return;
        }
        boolean isAutoWaterMark = WaterMarkHelper.isAutoWaterMark(activity);
        if (isAutoWaterMark) {
            return;
        }
        WaterMarkHelper.addWaterMark(layout);
    }

    /**
     * Applies the same two guards as the single-argument overload, then forwards paramsMap
     * unchanged.
     */
    public static void addWaterMark(View layout, Map<String, Object> paramsMap) {
        Activity activity = WaterMarkActivityManager.getInstance().getTopActivity();
        if (activity == null) {
            return;
        }
        boolean isAutoWaterMark = WaterMarkHelper.isAutoWaterMark(activity);
        if (isAutoWaterMark) {
            return;
        }
        WaterMarkHelper.addWaterMark(layout, paramsMap);
    }

}
