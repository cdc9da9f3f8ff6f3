/*
 * Writes analytics events for the web container and for app lifecycle steps (run, check, upgrade,
 * download) through SharpUtils. Each event's name is the name of its method. param builds the base
 * map holding appKey, fail adds type, code and msg for failure events, and some methods add their
 * own keys such as url, duration or size. write sends each event with the TAG and VERSION
 * constants and silently drops it while GlobalConfig has no application.
 */
package com.calsalia.app.maia.webkit.common;

import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.sharp.util.SharpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * web容器及快应用埋点：事件名即方法名，参数以map写入Sharp
 */
public class WebkitSharp {
    /**
     * TAG and VERSION are attached to every event written below.
     */
    public static final String TAG = "Maia";
    public static final String VERSION = "3.1.4.1";

    private static Map<String, Object> param(String appKey) {
        Map<String, Object> map = new HashMap<>();
        map.put("appKey", appKey);
        return map;
    }

    private static Map<String, Object> fail(String appKey, String type, int code, String msg) {
        Map<String, Object> map = param(appKey);
        map.put("type", type);
        map.put("code", code);
        map.put("msg", msg);
        return map;
    }

    private static void write(String eventName, Map<String, Object> map) {
        // Events raised before the application is registered are lost, not queued.
        if (GlobalConfig.getApplication() == null) {
            return;
        }
        SharpUtils.writeEventVersionWithTag(GlobalConfig.getApplication(), eventName, TAG, VERSION, map);
    }

    /**
     * Uses the same key set as maiaWKLoadFailed: appKey, type, code, msg and url.
     */
    public static void maiaWKMonitor(String appKey, String url, String type, int code, String msg) {
        Map<String, Object> map = fail(appKey, type, code, msg);
        map.put("url", url);
        write("maiaWKMonitor", map);
    }

    public static void maiaWKLoadFailed(String appKey, String url, String type, int code, String desc) {
        // The desc argument is stored under the "msg" key.
        Map<String, Object> map = fail(appKey, type, code, desc);
        map.put("url", url);
        write("maiaWKLoadFailed", map);
    }

    public static void maiaWKLoadTime(String appKey, String url, long duration) {
        Map<String, Object> map = param(appKey);
        map.put("url", url);
        // Duration is stored as a long, in whatever unit the caller measured it.
        map.put("duration", duration);
        write("maiaWKLoadTime", map);
    }

    public static void maiaFAppRun(String appKey) {
        write("maiaFAppRun", param(appKey));
    }

    public static void maiaFAppRunFail(String appKey, String type, int code, String msg) {
        write("maiaFAppRunFail", fail(appKey, type, code, msg));
    }

    public static void maiaFAppRunSuccess(String appKey) {
        write("maiaFAppRunSuccess", param(appKey));
    }

    public static void maiaFAppCheck(String appKey) {
        write("maiaFAppCheck", param(appKey));
    }

    public static void maiaFAppCheckFail(String appKey, String type, int code, String msg) {
        write("maiaFAppCheckFail", fail(appKey, type, code, msg));
    }

    public static void maiaFAppUpgrade(String appKey) {
        write("maiaFAppUpgrade", param(appKey));
    }

    public static void maiaFAppUpFail(String appKey, String type, int code, String msg) {
        write("maiaFAppUpFail", fail(appKey, type, code, msg));
    }

    public static void maiaFAppUpSuccess(String appKey) {
        write("maiaFAppUpSuccess", param(appKey));
    }

    public static void maiaFAppDownload(String appKey, String sizeKb) {
        Map<String, Object> map = param(appKey);
        // The size is stored as the caller's string, not as a number.
        map.put("size", sizeKb);
        write("maiaFAppDownload", map);
    }
}
