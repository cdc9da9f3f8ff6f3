// Stand-in for the Tingyun APM agent (not served): no-op instrumentation.
package com.networkbench.agent.impl;

import android.content.Context;

import java.util.Map;

public class NBSAppAgent {
    private static final NBSAppAgent INSTANCE = new NBSAppAgent();

    public static NBSAppAgent setLicenseKey(String key) { return INSTANCE; }
    public NBSAppAgent setDefaultCert(boolean b) { return this; }
    public NBSAppAgent setRedirectHost(String host) { return this; }
    public NBSAppAgent setChannelID(String channel) { return this; }
    public NBSAppAgent setVersionName(String version) { return this; }
    public NBSAppAgent setStartOption(int option) { return this; }
    public NBSAppAgent isCustomAppStart(boolean b) { return this; }
    public NBSAppAgent encryptionRequired(boolean b) { return this; }
    public NBSAppAgent enableLogging(boolean b) { return this; }
    public void startInApplication(Context context) { }
    public static void setLogEnable(boolean enable) { }
    public static void setUserIdentifier(String user) { }
    public static void leaveBreadcrumb(String crumb) { }
    public static void reportError(String name, Exception e, Map<String, Object> data) { }
    public static void reportError(String name, Map<String, Object> data) { }
    public static void setCustomOnResumeEndIns(String name) { }
}
