/*
 * Entry point for the watermark feature: init stores the config and startup flags in
 * CommonParameter's static fields and starts the WaterMarkService, which the other methods then
 * call. Later calls read that shared state, so init must run first; isAutoWaterMark, for example,
 * reads the stored config directly.
 */
package com.calsalia.app.maia.watermark.helper;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.view.View;

import com.calsalia.app.maia.base.biz.service.WaterMarkService;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.common.watermark.WaterMarkConfig;
import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.util.PhoneUtils;
import com.calsalia.app.maia.watermark.common.CommonParameter;

import java.util.Map;

/**
 * description: 水印注册业务类
 */
public final class WaterMarkHelper {

    /**
     * @param app 上下文
     */
    public static void init(Application app, WaterMarkConfig waterMarkConfig) {
        CommonParameter.applicationInit = true;
        CommonParameter.waterMarkConfig = waterMarkConfig;
        // 判断高反差
        CommonParameter.isHighTextContrastEnabled = PhoneUtils.isHighTextContrastEnabled();
        WaterMarkServiceHolder.SERVICE.init(app);
    }

    /**
     * 水印服务检测
     */
    public static void checkInit() {
        // Throws rather than returning a flag, so callers fail at once when init was skipped or no
        // app key is set.
        if (!CommonParameter.applicationInit) {
            throw new RuntimeException("Call the init method first to complete the initialization");
        }
        if (TextUtils.isEmpty(GlobalConfig.getAppKey())) {
            throw new RuntimeException("AppKey must not be null");
        }
    }

    public static void addWaterMark(final View view) {
        // Posting runs the call on the UI thread, and waits until the view is attached if it is
        // not yet.
        view.post(new Runnable() {
            @Override
            public void run() {
                WaterMarkServiceHolder.SERVICE.addWaterMark(view);
            }
        });
    }

    public static void registerUserAccount(String userAccount) {
        // Only records the account in shared state; no watermark is redrawn here.
        CommonParameter.userAccount = userAccount;
    }

    public static void addWaterMark(final View view, final Map<String, Object> extendValue) {
        view.post(new Runnable() {
            @Override
            public void run() {
                WaterMarkServiceHolder.SERVICE.addWaterMark(view, extendValue);
            }
        });
    }

    /**
     * 判断当前页面是否需要开启自动水印
     *
     * @param activity activity
     * @return 当前页面是否需要
     */
    public static boolean isAutoWaterMark(Activity activity) {
        // 全局生效
        if (CommonParameter.waterMarkConfig.addType == WaterMarkConfig.AddType.AUTO) {
            return true;
        } else if (CommonParameter.waterMarkConfig.addType == WaterMarkConfig.AddType.MANUAL) {
            return false;
        } else {
            // 指定白名单或者黑名单
            boolean inArrays = false;
            // 是否在数组之中
            String[] whiteLists = CommonParameter.waterMarkConfig.whiteList;
            if (null != whiteLists && whiteLists.length > 0) {
                for (String whiteList : whiteLists) {
                    if (!TextUtils.isEmpty(whiteList)) {
                        if (TextUtils.equals(whiteList, activity.getClass().getName())) {
                            inArrays = true;
                            break;
                        }
                    }
                }
            }
            // Activities are matched by fully qualified class name. PART_AUTO marks only the
            // listed activities, while PART_MANUAL marks all but the listed ones, so with
            // PART_MANUAL and a list holding the activity's name the result is false. Any other
            // type also returns false.
            if (CommonParameter.waterMarkConfig.addType == WaterMarkConfig.AddType.PART_AUTO && inArrays) {
                return true;
            }
            if (CommonParameter.waterMarkConfig.addType == WaterMarkConfig.AddType.PART_MANUAL && !inArrays) {
                return true;
            }
            return false;
        }
    }

    public static final class WaterMarkServiceHolder {
        /**
         * The holder class is initialised on first use of SERVICE, so the RouteProvider lookup
         * happens once, when it is first needed.
         */
        public static final WaterMarkService SERVICE = RouteProvider.getInstance().getService(WaterMarkService.class);
    }
}
