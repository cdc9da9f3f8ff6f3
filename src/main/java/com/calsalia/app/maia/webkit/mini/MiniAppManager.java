/*
 * Loads a mini app's package for display and reports through LoadCallback. startLoad either uses
 * an unpacked package already on disk right away, with an update check left running in the
 * background, or waits for MiniAppUpdateProvider to deliver one. startLoadConfig then reads
 * app.js, app.json and each page's JSON on a background executor and builds a MiniAppConfigModel.
 * When app.json names a library download URL, startLoadJsSdk must fetch it before success is
 * reported. sMiniAppUnpackMap is shared state that marks which mini apps have an update task in
 * progress.
 */
package com.calsalia.app.maia.webkit.mini;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.calsalia.app.maia.base.util.ActivityUtils;
import com.calsalia.app.maia.base.util.ExecutorUtils;
import com.calsalia.app.maia.base.util.GsonUtils;
import com.calsalia.app.maia.core.util.FileUtils;
import com.calsalia.app.maia.core.util.MainThreadPostUtils;
import com.calsalia.app.maia.webkit.mini.cache.MiniAppCache;
import com.calsalia.app.maia.webkit.mini.model.MiniAppConfigModel;
import com.calsalia.app.maia.webkit.mini.model.MiniAppJsonModel;
import com.calsalia.app.maia.webkit.mini.model.MiniAppPageModel;
import com.calsalia.app.maia.webkit.mini.update.MiniAppLoadJsSdkProvider;
import com.calsalia.app.maia.webkit.mini.update.MiniAppUpdateProvider;
import com.calsalia.app.maia.webkit.offline.BridgeOffLineStatus;
import com.calsalia.app.maia.webkit.util.MiniAppStatistics;
import com.calsalia.app.maia.webkit.util.MiniAppUtils;
import com.calsalia.app.maia.webkit.view.loading.MiniAppSplashView;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MiniAppManager {

    /**
     * Private so the only instance is the one in Holder, which the JVM creates on the first call
     * to getInstance.
     */
    private MiniAppManager() {

    }

    /**
     * Keyed by mini app key: true once an update task has started and false when it completes.
     * ConcurrentHashMap rejects null keys, so a null miniAppKey throws here.
     */
    public static Map<String, Boolean> sMiniAppUnpackMap = new ConcurrentHashMap<>();

    public static class Holder {
        public static final MiniAppManager mInstance = new MiniAppManager();
    }

    public static MiniAppManager getInstance() {
        return Holder.mInstance;
    }

    /**
     * onStart is reported before any check. sourceType 1 loads only the package already on disk.
     * Any other value prefers the cached package and falls back to waiting for the update
     * provider.
     */
    public void startLoad(FragmentActivity fragmentActivity, String miniAppKey, String name, String iconUrl, MiniAppSplashView splashView, int sourceType, LoadCallback callback) {
        if (callback != null) {
            callback.onStart();
        }
        boolean wasOfflineActive;

        File miniAppRootFile = MiniAppUtils.getMiniAppRootFile(miniAppKey);
        // Computed before the activity check so the early failure can say whether a usable cached
        // package exists; version type 0, the default when nothing is stored, counts as active.
        wasOfflineActive = miniAppRootFile != null && miniAppRootFile.exists() && MiniAppCache.getVersionType(miniAppKey, 0) == 0;

        if (fragmentActivity == null || ActivityUtils.isActivityDestroyed(fragmentActivity)) {
            //设置失败
            if (callback != null) {
                // Error code 1000 means no usable activity; the last argument is the negation of
                // the cached-package check above.
                callback.onFailed(1000, "Failed to get FragmentActivity context", !wasOfflineActive);
            }
            return;
        }

        // This path never starts an update check, and a missing root folder fails at once with
        // 1001.
        if (sourceType == 1) {
            if (miniAppRootFile != null && miniAppRootFile.exists()) {
                startLoadConfig(fragmentActivity, miniAppKey, miniAppRootFile, true, callback);
            } else {
                if (callback != null) {
                    callback.onFailed(1001, "File does not exist", false);
                }
            }
            return;
        }
        // Reads the temp-file version code with default "0" and records it as the old version for
        // statistics.
        String version = String.valueOf(MiniAppCache.getTempVersionCode(miniAppKey, String.valueOf(0)));
        MiniAppStatistics.setMiniAppOldVersion(miniAppKey, version);
        // 离线包已下载完毕
        if (miniAppRootFile != null && miniAppRootFile.exists() && MiniAppCache.getVersionType(miniAppKey, 0) == 0) {
            // The cached package loads immediately with isCacheVersion true. The update check runs
            // with no callback and without immediate loading, so a newer package is stored for
            // later and does not reload this session.
            MiniAppStatistics.setMiniAppNowVersion(miniAppKey, version);
            startLoadConfig(fragmentActivity, miniAppKey, miniAppRootFile, true, callback);
            startCheckUpdate(fragmentActivity, miniAppKey, name, iconUrl, splashView, false, null);
        } else {
            // No usable package exists yet, so loading waits for the update task and its callback
            // receives the result.
            startCheckUpdate(fragmentActivity, miniAppKey, name, iconUrl, splashView, true, callback);
        }
    }

    /**
     * Starts the update task and turns its watcher events into the shared unpack flag, splash name
     * and icon, cached name and icon, and, when isLoadConfigImmediately is set, a config load.
     */
    private void startCheckUpdate(FragmentActivity fragmentActivity, String miniAppKey, String defaultName, String defaultIcon, MiniAppSplashView splashView, boolean isLoadConfigImmediately, LoadCallback callback) {
        MiniAppUpdateProvider.get(fragmentActivity, miniAppKey).startTask(new MiniAppUpdateProvider.LoadWatcher() {
            @Override
            public void onStart() {
                sMiniAppUnpackMap.put(miniAppKey, true);
            }

            @Override
            public void onLoadResources(int nowVersionType, String name, String icon) {
                if (TextUtils.isEmpty(defaultName)) {
                    if (splashView != null) {
                        splashView.setName(name);
                    }
                    if (TextUtils.isEmpty(MiniAppCache.getName(miniAppKey, "")) || nowVersionType == 0) {
                        MiniAppCache.saveName(miniAppKey, name);
                    }
                } else {
                    if (splashView != null) {
                        splashView.setName(defaultName);
                    }
                    if (TextUtils.isEmpty(MiniAppCache.getName(miniAppKey, "")) || nowVersionType == 0) {
                        MiniAppCache.saveName(miniAppKey, defaultName);
                    }
                }
                if (TextUtils.isEmpty(defaultIcon)) {
                    if (splashView != null) {
                        splashView.setIcon(icon);
                    }
                    if (TextUtils.isEmpty(MiniAppCache.getIcon(miniAppKey, "")) || nowVersionType == 0) {
                        MiniAppCache.saveIcon(miniAppKey, icon);
                    }
                } else {
                    if (splashView != null) {
                        splashView.setIcon(defaultIcon);
                    }
                    if (TextUtils.isEmpty(MiniAppCache.getIcon(miniAppKey, "")) || nowVersionType == 0) {
                        MiniAppCache.saveIcon(miniAppKey, defaultIcon);
                    }
                }
            }

            @Override
            public void onComplete(@Nullable File miniAppRootFile, String version, BridgeOffLineStatus status) {
                // Cleared before the early return so the flag resets even for background checks.
                sMiniAppUnpackMap.put(miniAppKey, false);
                if (!isLoadConfigImmediately) {
                    return;
                }

                if (miniAppRootFile != null && miniAppRootFile.exists()) {
                    // Marked isCacheVersion false because this package came from the update task
                    // rather than the earlier cache check.
                    startLoadConfig(fragmentActivity, miniAppKey, miniAppRootFile, false, callback);
                    MiniAppStatistics.setMiniAppNowVersion(miniAppKey, version);
                } else {
                    if (callback != null) {
                        // When the update left no package on disk, the provider's status code and
                        // message are passed on as the failure.
                        callback.onFailed(status.getStatus(), status.getMessage(), false);
                    }
                }
            }
        });
    }

    /**
     * Runs off the main thread on ExecutorUtils. Success and the missing-file failure are posted
     * back to the main thread, except when the JS SDK step takes over.
     */
    private void startLoadConfig(FragmentActivity fragmentActivity, @NonNull String miniAppKey, File miniAppRootFile, boolean isCacheVersion, LoadCallback callback) {
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                String appJs = FileUtils.readTextFile(new File(miniAppRootFile, "app.js"));
                String appJson = FileUtils.readTextFile(new File(miniAppRootFile, "app.json"));
                MiniAppConfigModel configModel = new MiniAppConfigModel(miniAppKey);

                MiniAppJsonModel appJsonModel = null;
                // An empty or missing app.json leaves the model null, which ends in failure 1001
                // below.
                if (!TextUtils.isEmpty(appJson)) {
                    appJsonModel = GsonUtils.fromJson(appJson, MiniAppJsonModel.class);
                }
                if (appJsonModel != null) {
                    configModel.setAppJson(appJsonModel);
                }

                if (appJsonModel != null) {
                    // Each listed page path maps to "<path>.json", such as "pages/index" to
                    // pages/index.json. Empty or unparsable page files are skipped silently, so
                    // the config can hold fewer pages than app.json lists.
                    for (String pagePath : appJsonModel.getPages()) {
                        String pageJson = FileUtils.readTextFile(new File(miniAppRootFile, pagePath + ".json"));
                        if (TextUtils.isEmpty(pageJson)) {
                            continue;
                        }
                        MiniAppPageModel pageModel = GsonUtils.fromJson(pageJson, MiniAppPageModel.class);
                        if (pageModel == null) {
                            continue;
                        }
                        configModel.addPage(pagePath, pageModel);
                    }
                    // A non-empty library download URL means the app depends on a JS SDK that must
                    // load before success is reported.
                    if (!TextUtils.isEmpty(configModel.getAppJson().getLibDownloadUrl())) {
                        startLoadJsSdk(fragmentActivity, configModel, appJs, isCacheVersion, callback);
                    } else {
                        MainThreadPostUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onSuccess(configModel, appJs, isCacheVersion);
                                }
                            }
                        });
                    }
                } else {
                    MainThreadPostUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFailed(1001, "File does not exist", isCacheVersion);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Fetches the JS SDK named in app.json and only then reports success with the config and
     * app.js text already built.
     */
    public void startLoadJsSdk(FragmentActivity fragmentActivity, MiniAppConfigModel configModel, String appJs, boolean isCacheVersion, LoadCallback callback) {
        MiniAppLoadJsSdkProvider.get(fragmentActivity, configModel.getAppJson()).startTask(new MiniAppLoadJsSdkProvider.LoadWatcher() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(File file, String version) {
                // Posted so onSuccess runs on the main thread, matching the direct-success path in
                // startLoadConfig.
                MainThreadPostUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess(configModel, appJs, isCacheVersion);
                        }
                    }
                });
            }

            @Override
            public void onFailed(BridgeOffLineStatus status) {
                // Unlike success, this failure is forwarded on whichever thread the provider calls
                // onFailed.
                if (callback != null) {
                    callback.onFailed(status.getStatus(), status.getMessage(), isCacheVersion);
                }
            }
        });
    }

    /**
     * Error codes seen in this class are 1000 when there is no usable activity, 1001 when files
     * are missing, or the provider's status code.
     */
    public interface LoadCallback {
        void onStart();

        void onSuccess(MiniAppConfigModel configModel, String appJs, boolean isCacheVersion);

        void onFailed(int errCode, String errMsg, boolean isCacheVersion);
    }
}
