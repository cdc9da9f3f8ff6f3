// Stand-in for the Tingyun APM agent (not served): no collection or upload; the agent's settings (licence key,
// redirect host, channel, version, start option) and the user identifier are kept locally (SharedPreferences
// "nbs_standin") once the agent starts in the application.
package com.networkbench.agent.impl;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class NBSAppAgent {
    private static final NBSAppAgent INSTANCE = new NBSAppAgent();
    private static Context appContext;
    private static String userIdentifier;
    private String licenseKey;
    private String redirectHost;
    private String channel;
    private String versionName;
    private int startOption;

    public static NBSAppAgent setLicenseKey(String key) { INSTANCE.licenseKey = key; return INSTANCE; }
    public NBSAppAgent setDefaultCert(boolean b) { return this; }
    public NBSAppAgent setRedirectHost(String host) { redirectHost = host; return this; }
    public NBSAppAgent setChannelID(String channel) { this.channel = channel; return this; }
    public NBSAppAgent setVersionName(String version) { versionName = version; return this; }
    public NBSAppAgent setStartOption(int option) { startOption = option; return this; }
    public NBSAppAgent isCustomAppStart(boolean b) { return this; }
    public NBSAppAgent encryptionRequired(boolean b) { return this; }
    public NBSAppAgent enableLogging(boolean b) { return this; }

    public void startInApplication(Context context) {
        appContext = context.getApplicationContext();
        prefs().edit().putString("licenseKey", licenseKey).putString("redirectHost", redirectHost)
                .putString("channel", channel).putString("versionName", versionName).putInt("startOption", startOption)
                .putBoolean("started", true).apply();
        setUserIdentifier(userIdentifier);
    }

    public static void setLogEnable(boolean enable) { }

    public static void setUserIdentifier(String user) {
        userIdentifier = user;
        if (appContext != null) prefs().edit().putString("userIdentifier", user).apply();
    }

    public static void leaveBreadcrumb(String crumb) { }
    public static void reportError(String name, Exception e, Map<String, Object> data) { }
    public static void reportError(String name, Map<String, Object> data) { }
    public static void setCustomOnResumeEndIns(String name) { }

    private static SharedPreferences prefs() { return appContext.getSharedPreferences("nbs_standin", Context.MODE_PRIVATE); }
}
