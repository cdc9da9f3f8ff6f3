/*
 * Runnable that stores the app key in InstallSettings and logs the package name, the encrypt flag
 * and the configuration class name. Nothing else is set up here.
 */
package app.install;

import android.content.Context;

import sdk.log.InstallLogger;

/**
 * OpenInstall初始化任务, 需在主线程执行
 */
public class InstallInitTask implements Runnable {

    private final Context context;
    private final InstallConfiguration configuration;
    private final String appKey;

    public InstallInitTask(Context context, InstallConfiguration configuration, String appKey) {
        // Keeps only the application context, so the task does not hold on to an activity.
        this.context = context.getApplicationContext();
        this.configuration = configuration;
        this.appKey = appKey;
    }

    @Override
    public void run() {
        InstallSettings.appKey = appKey;
        InstallLogger.debug("init " + context.getPackageName() + ", encrypt=" + InstallSettings.encrypt
                + ", configuration=" + configuration.getClass().getSimpleName());
    }
}
