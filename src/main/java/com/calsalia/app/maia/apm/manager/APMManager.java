/*
 * Configures and starts the NBSAppAgent monitoring probe, then passes breadcrumbs, error reports
 * and WebView JS monitoring on to it. Keys, environment and report hosts are held in static
 * fields. optionAPMHost and optionConfig, or initWithConfig, fill these fields first. setAppKey
 * then reads manifest meta-data through readMetaData for any key still empty, builds the agent and
 * sets isInit. init and initWithConfig both go through setAppKey and start the agent only when it
 * returns non-null, and the WebView helpers do nothing until isInit is true.
 */
package com.calsalia.app.maia.apm.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.calsalia.app.maia.base.config.APMConfig;
import com.calsalia.app.maia.base.util.PhoneUtils;
import com.calsalia.app.maia.sharp.util.SharpUtils;
import com.networkbench.agent.impl.NBSAppAgent;
import com.networkbench.agent.impl.instrumentation.NBSWebChromeClient;
import com.networkbench.agent.impl.instrumentation.NBSWebChromeX5Client;
import com.tencent.smtt.sdk.WebView;

import java.util.Map;

/**
 * APM
 */

public class APMManager {
    /**
     * Production report host. setAppKey picks it for env "0" and for every value other than "1".
     * optionAPMHost replaces both hosts, so it has to run before setAppKey for the new hosts to be
     * used.
     */
    public static String APM_URL = "monitor.example";
    public static String APM_URL_TEST = "monitor-test.example";

    /**
     * Key fields start empty. setAppKey reads the manifest only for a field that is still empty,
     * so values set by optionConfig take precedence over meta-data.
     */
    public static String appAPMKey = "";
    public static String appMaiaKey = "";
    public static String appAPMEnv = "";
    /**
     * Set to true by setAppKey once both keys are found, and never reset in this class. It gates
     * the X5 bridge and the JS monitor methods.
     */
    public static boolean isInit = false;
    /**
     * Manifest meta-data names that setAppKey reads through readMetaData.
     */
    public static final String FEEDBACK_APM_ENVIRONMENT = "MAIA_APM_ENV";
    public static final String FEEDBACK_APM_APP_KEY = "MAIA_APM_APP_KEY";
    public static final String MAIA_APP_KEY = "MAIA_APP_KEY";
    public static final String FEEDBACK_APM_CHANNEL = "MAIA_APM_CHANNEL";
    /**
     * A plain value returned by apmSDKVersion, not a meta-data name like the constants above it.
     */
    public static final String FEEDBACK_APM_APP_VERSION = "2.1.1.0";

    /**
     * Starts the agent with keys from optionConfig or the manifest. If setAppKey finds either key
     * missing, the agent is neither configured nor started.
     */
    public static void init(@NonNull Context context) {
        NBSAppAgent nbsAppAgent = setAppKey(context);
        if (nbsAppAgent == null) {
            return;
        }
        // The start option is fixed here, while initWithConfig takes it from config.nbsOption.
        nbsAppAgent.setStartOption(511).
                startInApplication(context.getApplicationContext());
    }

    //设置APM上报主机（正式/测试）
    public static void optionAPMHost(String APM_URL, String APM_URL_TEST) {
        APMManager.APM_URL = APM_URL;
        APMManager.APM_URL_TEST = APM_URL_TEST;
    }


    //配置APM，维马钥、探针钥、跟设置埋点环境，范围（1/0）分别代表（测试/生产）
    public static void optionConfig(String appMaiaKey, String appApmKey, String appAPMEnv) {
        APMManager.appAPMEnv = appAPMEnv;
        APMManager.appAPMKey = appApmKey;
        APMManager.appMaiaKey = appMaiaKey;
    }



    /**
     * Copies hosts and keys from config into the static fields before setAppKey runs, so non-empty
     * config values override meta-data, while an empty config key still falls back to the
     * manifest. It then applies the channel and version overrides and the start flags, starts the
     * agent, records the user account and finally sets the log switch.
     */
    public static void initWithConfig(@NonNull Context context, APMConfig config) {
        optionAPMHost(config.APM_URL, config.APM_URL_TEST);
        optionConfig(config.appMaiaKey, config.appAPMKey, config.appAPMEnv);
        NBSAppAgent nbsAppAgent = setAppKey(context);
        if (nbsAppAgent == null) {
            return;
        }
        // Runs after setAppKey, so a non-blank config channel replaces the meta-data channel,
        // while a value such as "  " keeps it. trim is used only for the test, and the untrimmed
        // value is what gets passed.
        if (!TextUtils.isEmpty(config.channelID.trim())) {
            nbsAppAgent.setChannelID(config.channelID);
        }

        if (!TextUtils.isEmpty(config.appVersionName.trim())) {
            nbsAppAgent.setVersionName(config.appVersionName);
        }
        nbsAppAgent.setStartOption(config.nbsOption)
                .isCustomAppStart(config.isCustomAppStart)
                .encryptionRequired(config.encryptionRequired)
                .enableLogging(config.enableLogging);
        // Passing the application context keeps the agent from holding an Activity when this is
        // called from one.
        nbsAppAgent.startInApplication(context.getApplicationContext());
        // Runs after start, so this UV event, carrying the account name, follows the empty-name
        // event that setAppKey already wrote.
        setUserAccount(context, config.userAccount);
        NBSAppAgent.setLogEnable(config.LogEnable);
    }


    /**
     * Sets the agent's user id, stores the name in APMConfig.oaAccount and writes a UV event keyed
     * by the current appAPMKey. If it is called before setAppKey, that key is whatever
     * optionConfig left, which may be empty.
     */
    public static void setUserAccount(Context context,String userName){
        NBSAppAgent.setUserIdentifier(userName);
        APMConfig.oaAccount = userName;
        SharpUtils.writeUVEvent(context.getApplicationContext(), appAPMKey, PhoneUtils.getDeviceId(context.getApplicationContext()), userName);
    }

    /**
     * Returns a configured but not yet started agent. It returns null when the Maia key or the APM
     * key is empty in both the static field and the meta-data, and callers then skip the start.
     * Each successful pass also writes a UV event with an empty user name.
     */
    public static NBSAppAgent setAppKey(Context context) {
        String Channel = (String) readMetaData(context, FEEDBACK_APM_CHANNEL);

        if (TextUtils.isEmpty(appMaiaKey)) {
            appMaiaKey = (String) readMetaData(context, MAIA_APP_KEY);
            if (TextUtils.isEmpty(appMaiaKey)) {
                Log.e("APM", "APM|MAIA APP KEY NULL!!!" + appMaiaKey);
                Log.e("APM", "APM|MAIA APP KEY NULL!!!" + appMaiaKey);
                Log.e("APM", "APM|MAIA APP KEY NULL!!!" + appMaiaKey);
                return null;
            }
        }
        if (TextUtils.isEmpty(appAPMKey)) {
            appAPMKey = (String) readMetaData(context, FEEDBACK_APM_APP_KEY);
            if (TextUtils.isEmpty(appAPMKey)) {
                Log.e("APM", "APM|APM APP KEY NULL!!!" + appAPMKey);
                Log.e("APM", "APM|APM APP KEY NULL!!!" + appAPMKey);
                Log.e("APM", "APM|APM APP KEY NULL!!!" + appAPMKey);
                return null;
            }
        }
        if (TextUtils.isEmpty(appAPMEnv)) {
            // String concatenation turns a numeric meta-data value such as 1 into "1" and a
            // missing entry into "null", so both reach the checks below as strings.
            appAPMEnv = "" + readMetaData(context, FEEDBACK_APM_ENVIRONMENT);
        }
        NBSAppAgent nbsAppAgent = NBSAppAgent.setLicenseKey(appAPMKey).setDefaultCert(false);
        SharpUtils.writeUVEvent(context, appAPMKey, PhoneUtils.getDeviceId(context), "");
        // Env "1" selects the test host. "0", "null" and any other value select APM_URL.
        if ("1".equals(appAPMEnv)) {
            nbsAppAgent = nbsAppAgent.setRedirectHost(APM_URL_TEST);
        } else if ("0".equals(appAPMEnv)) {
            nbsAppAgent = nbsAppAgent.setRedirectHost(APM_URL);
        } else {
            nbsAppAgent = nbsAppAgent.setRedirectHost(APM_URL);
        }
        // This meta-data channel can be overridden afterwards by initWithConfig.
        if (!TextUtils.isEmpty(Channel)) {
            nbsAppAgent = nbsAppAgent.setChannelID(Channel);
        }

        // Becomes true before startInApplication runs, because callers start the agent only after
        // this method returns.
        isInit = true;

        return nbsAppAgent;
    }

    /**
     * 读取Application中的数据
     */
    public static <T> T readMetaData(Context context, String key) {
        // Reads key from the application's manifest meta-data and casts it to the caller's type.
        // It returns null when the key is absent or when any exception is thrown, and the
        // exception is only logged.
        T result = null;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData.containsKey(key)) {
                //noinspection unchecked
                result = (T) ai.metaData.get(key);
            }
        } catch (Exception e) {
            Log.e("APM", e.getMessage());
        }
        return result;
    }

    public static void addWebViewBridge(WebView x5WebView) {
        // Has no effect until setAppKey has succeeded, so call it after init or initWithConfig.
        if (isInit) {
            NBSWebChromeX5Client.addWebViewBridge(x5WebView);
        }
    }

    /**
     * 描述：建立错误链
     */

    public static void leaveBreadcrumb(String string) {
        NBSAppAgent.leaveBreadcrumb(string);
    }

    /**
     * 描述：主动向探针上报错误（异常捕捉）
     */
    public static void reportError(String errorName, Exception e, Map<String, Object> carryDatas) {
        NBSAppAgent.reportError(errorName, e, carryDatas);
    }

    /**
     * 描述：主动向探针上报错误（任意错误）
     */
    public static void reportError(String errorName, Map<String, Object> carryDatas) {
        NBSAppAgent.reportError(errorName, carryDatas);
    }

    public static void initJSOpportunity() {
        // Writes a static field on NBSWebChromeClient, so the change applies to every client that
        // reads it, and only once isInit is true.
        if (isInit)
            NBSWebChromeClient.progressControl = 100;
    }

    /**
     * Covers the platform android.webkit.WebView, while initJSMonitorX5 below covers the X5
     * WebView. Both return silently before isInit.
     */
    public static void initJSMonitor(final android.webkit.WebView webView, int options) {
        if (isInit) {
            NBSWebChromeClient.initJSMonitor(webView, options);
        }
    }

    public static void initJSMonitorX5(final WebView webView, int options) {
        if (isInit) {
            NBSWebChromeX5Client.initJSMonitorX5(webView, options);
        }
    }

    //改变探针自动结束本地化计时的时间
    public static void setCustomOnResumeEndIns(String string) {
        NBSAppAgent.setCustomOnResumeEndIns(string);
    }

    /**
     * APM SDK版本号
     */
    public static String apmSDKVersion() {
        // Returns the constant rather than a version queried from the agent.
        return FEEDBACK_APM_APP_VERSION;
    }

}
