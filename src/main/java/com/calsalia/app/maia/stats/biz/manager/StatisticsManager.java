/*
 * Starts the Zhuge analytics SDK with the application and records the start in a static volatile
 * flag, so any thread can check isInited. The config is only logged.
 */
package com.calsalia.app.maia.stats.biz.manager;

import android.app.Application;
import android.util.Log;

import com.calsalia.app.maia.base.common.statistics.StatisticsConfig;
import com.zhuge.analysis.stat.ZhugeSDK;

/**
 * 启动诸葛统计
 */
public class StatisticsManager {

    private static volatile boolean sInited;

    public static boolean isInited() {
        return sInited;
    }

    /**
     * @param config 可为null
     */
    public void init(Application app, StatisticsConfig config) {
        ZhugeSDK.getInstance().init(app);
        sInited = true;
        if (config != null) {
            Log.i("StatisticsManager", "init channel=" + config.channel + ", deviceId=" + config.deviceId
                    + ", uploadUrl=" + config.customUploadUrl);
        }
    }
}
