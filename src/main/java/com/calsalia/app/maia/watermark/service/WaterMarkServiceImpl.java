/*
 * Exposes the watermark service through an ARouter route and drives it from the activity
 * lifecycle. init registers one set of callbacks on the global Application: each resume records
 * the top activity, listens for screenshots and pushes a type-1 record for each shot, and shows a
 * floating view to watermark when the page qualifies; each pause stops listening and dismisses
 * that view. addWaterMark forwards views and extension values to a lazily created
 * WaterMarkManager, which the callbacks share. While CommonParameter.isHighTextContrastEnabled is
 * true, init and both addWaterMark overloads return at once.
 */
package com.calsalia.app.maia.watermark.service;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.calsalia.app.maia.base.biz.service.WaterMarkService;
import com.calsalia.app.maia.base.common.watermark.WaterMarkConfig;
import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.watermark.common.CommonParameter;
import com.calsalia.app.maia.watermark.floatingview.WaterMarkFloatingView;
import com.calsalia.app.maia.watermark.helper.WaterMarkHelper;
import com.calsalia.app.maia.watermark.manager.WaterMarkActivityManager;
import com.calsalia.app.maia.watermark.manager.WaterMarkManager;
import com.calsalia.app.maia.watermark.manager.WaterMarkScreenShotsManager;

import java.util.Map;

@Route(path = "/maia_watermark/service/watermark")
public class WaterMarkServiceImpl implements WaterMarkService {

    /**
     * 每个页面上加水印
     * 配合init，每次页面恢复调用此方法
     */
    public Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks;
    /**
     * Created on the first qualifying resume, then reused; it is set back to null only when a
     * dismiss reports success, so the next qualifying resume builds a new one.
     */
    public WaterMarkFloatingView mWaterMarkFloatingView;
    /**
     * Built once from the first resumed activity's Application; started on every resume and
     * stopped on every pause.
     */
    public WaterMarkScreenShotsManager mWaterMarkScreenShotsManager;
    public WaterMarkManager mWaterMarkManager;

    @Override
    public void init(Context context) {
        if (CommonParameter.isHighTextContrastEnabled) {
            LogUtils.e("isHighTextContrastEnabled = true");
            return;
        }
        // Registration happens at most once per instance; a second init finds the field set and
        // does nothing.
        if (mActivityLifecycleCallbacks == null) {
            mActivityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {
                    WaterMarkActivityManager.getInstance().setTopActivity(activity);
                    // Each activity creation hands the manager a fresh string of the current epoch
                    // milliseconds.
                    getWaterMarkManager().update(String.valueOf(System.currentTimeMillis()));
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    // Create, start and resume all record the activity as top, so the most recent
                    // of these events wins.
                    WaterMarkActivityManager.getInstance().setTopActivity(activity);
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    WaterMarkActivityManager.getInstance().setTopActivity(activity);

                    // 监听截屏事件
                    if (mWaterMarkScreenShotsManager == null) {
                        mWaterMarkScreenShotsManager = new WaterMarkScreenShotsManager(activity.getApplication());
                    }
                    mWaterMarkScreenShotsManager.startCaptureScreenshots(new WaterMarkScreenShotsManager.OnScreenShotListener() {
                        @Override
                        public void onShot(String imagePath) {
                            // 截屏成功
                            LogUtils.e("截屏成功，imagePath = " + imagePath);
                            // Type 1 is the screenshot-triggered mark type described on the
                            // models, and true requests an immediate push.
                            getWaterMarkManager().push(1, true);
                        }
                    });

                    // Screenshot listening above runs on every resumed page; only pages that pass
                    // this check get the floating view and watermark.
                    if (!WaterMarkHelper.isAutoWaterMark(activity)) {
                        return;
                    }

                    // 显示浮窗
                    if (mWaterMarkFloatingView == null) {
                        mWaterMarkFloatingView = new WaterMarkFloatingView(activity);
                    }
                    mWaterMarkFloatingView.show(new WaterMarkFloatingView.Callback() {
                        @Override
                        public void onSuccess(View view) {
                            // Watermarks the view handed to the success callback; a failed show
                            // leaves the page unmarked.
                            WaterMarkHelper.addWaterMark(view);
                        }

                        @Override
                        public void onFail() {
                        }
                    });
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    // 关闭截屏事件
                    if (mWaterMarkScreenShotsManager != null) {
                        mWaterMarkScreenShotsManager.stopCaptureScreenshots();
                    }

                    // 关闭浮窗
                    if (mWaterMarkFloatingView != null) {
                        mWaterMarkFloatingView.dismiss(new WaterMarkFloatingView.Callback() {
                            @Override
                            public void onSuccess(View view) {
                                // Because the field is cleared only on success, a failed dismiss
                                // keeps the old view, and the next resume reuses it.
                                mWaterMarkFloatingView = null;
                            }

                            @Override
                            public void onFail() {
                            }
                        });
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            };
            // Activities resumed before this registration get no resume callback until their next
            // resume.
            GlobalConfig.getApplication().registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
        }
    }

    @Override
    public void initWaterMark(Application application, WaterMarkConfig config) {
        // Both addWaterMark overloads call WaterMarkHelper.checkInit before doing anything else.
        WaterMarkHelper.init(application, config);
    }

    /**
     * 页面上加水印
     *
     * @param view 默认加水印的view
     */
    @Override
    public void addWaterMark(View view) {
        if (CommonParameter.isHighTextContrastEnabled) {
            LogUtils.e("isHighTextContrastEnabled = true");
            return;
        }
        WaterMarkHelper.checkInit();
        getWaterMarkManager().setWaterMark(view);
    }

    /**
     * 页面上加水印
     *
     * @param view 默认加水印的view
     */
    @Override
    public void addWaterMark(View view, Map<String, Object> extendValue) {
        if (CommonParameter.isHighTextContrastEnabled) {
            LogUtils.e("isHighTextContrastEnabled = true");
            return;
        }
        WaterMarkHelper.checkInit();
        // Extension values reach the manager before setWaterMark, so they are already in place
        // when the view is marked.
        getWaterMarkManager().addExtendValue(extendValue);
        getWaterMarkManager().setWaterMark(view);
    }

    /**
     * Lazy and unsynchronized; the lifecycle callbacks and both addWaterMark overloads go through
     * it, so they share one manager.
     */
    private WaterMarkManager getWaterMarkManager() {
        if (mWaterMarkManager == null) {
            mWaterMarkManager = new WaterMarkManager();
        }
        return mWaterMarkManager;
    }
}
