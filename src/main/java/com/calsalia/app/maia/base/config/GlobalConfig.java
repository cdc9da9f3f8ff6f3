/*
 * Keeps process-wide static configuration: the app key, the environment and the Application.
 * getAppKey and getAppEnv return the cached value when it is non-empty, otherwise read manifest
 * metadata through the stored Application and cache the result, so init must run before either
 * getter first falls back. init also registers lifecycle callbacks that hand the latest created,
 * started or resumed activity to TopActivityProvider. Setters overwrite the cache directly;
 * setting an empty string makes the next getter read metadata again.
 */
package com.calsalia.app.maia.base.config;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.calsalia.app.maia.base.common.provider.TopActivityProvider;
import com.calsalia.app.maia.base.util.AppUtils;

/**
 * Desc: 全局配置
 */

public class GlobalConfig {

    public static String sAppKey;
    public static String sAppEnv;
    public static Application sApplication;

    public static String getAppKey() {
        if (!TextUtils.isEmpty(sAppKey)) {
            return sAppKey;
        }
        // Falls back to the MAIA_APP_KEY metadata entry; a null result caches an empty string,
        // which the emptiness check above treats as unset, so metadata is read again on every
        // later call.
        Object data = AppUtils.readMetaData(getApplication(), "MAIA_APP_KEY");
        if (data != null) {
            sAppKey = String.valueOf(data);
        } else {
            sAppKey = "";
        }
        return sAppKey;
    }

    public static void setAppKey(String appKey) {
        sAppKey = appKey;
    }

    public static String getAppEnv() {
        if (!TextUtils.isEmpty(sAppEnv)) {
            return sAppEnv;
        }
        Object data = AppUtils.readMetaData(getApplication(), "MAIA_ENV");
        if (data != null) {
            sAppEnv = String.valueOf(data);
        } else {
            // Without MAIA_ENV metadata the environment becomes the string "0"; being non-empty,
            // it is cached and returned on later calls without re-reading.
            sAppEnv = String.valueOf(0);
        }
        return sAppEnv;
    }

    public static void setAppEnv(String appEnv) {
        sAppEnv = appEnv;
    }

    public static void init(Application application) {
        sApplication = application;
        // Paused, stopped and destroyed events are ignored, so the tracked top activity is only
        // replaced by a later create, start or resume, never cleared.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                TopActivityProvider.getInstance().setTopActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                TopActivityProvider.getInstance().setTopActivity(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                TopActivityProvider.getInstance().setTopActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }

        });

    }

    public static Application getApplication() {
        return sApplication;
    }
}
