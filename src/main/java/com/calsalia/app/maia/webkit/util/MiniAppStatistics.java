/*
 * Builds and sends analytics events for mini-app lifecycle steps: launch, run success or failure,
 * hot run, update check, download, install, page stay, button taps, web-container runs and
 * beta-code checks. Each event method starts from getCommonParam, which seeds appId and jssdkV,
 * then adds its own keys such as ov, cv, nv, reason or path. It hands that map with a fixed event
 * name to writeEventVersion, or, for timed events, to writeEventEnd after a matching
 * writeEventBegin. Three static maps keyed by appId hold the current, old and newly downloaded
 * version strings that callers set and read back.
 */
package com.calsalia.app.maia.webkit.util;

import android.text.TextUtils;

import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.sharp.util.SharpUtils;
import com.calsalia.app.maia.webkit.type.UrlType;

import java.util.HashMap;
import java.util.Map;

public class MiniAppStatistics {
    /**
     * Passed as the tag on every write made through writeEventVersion; the timed events written by
     * writeEventBegin and writeEventEnd do not carry it.
     */
    public static final String TAG = "Maia";

    /**
     * 日志写入立即上报
     */
    public static boolean immediatelyReport = false;

    /**
     * key（appId）---value（now版本号）
     */
    public static HashMap<String, String> miniAppNowVersionMap = new HashMap<>();

    /**
     * key（appId）---value（old版本号）
     */
    public static HashMap<String, String> miniAppOldVersionMap = new HashMap<>();

    /**
     * key（appId）---value（new版本号）
     */
    public static HashMap<String, String> miniAppNewVersionMap = new HashMap<>();

    public static final String MINIAPP_START_BY_PATH = "2";//path

    public static final String MINIAPP_START_BY_TEST_QR = "3";//测试二维码

    /**
     * Start-way codes are kept as strings because every event method takes its values as String
     * and puts them into the map unchanged.
     */
    public static final String MINIAPP_START_STAND = "1";//正常入口

    // 注入方式
    public static final String CALL_JS_BRIDGE_FROM_WEBIEW = "1";
    /**
     * Codes for how the JS bridge was injected, meant to go under the CALL_JS_BRIDGE_SOURCE key.
     */
    public static final String CALL_JS_BRIDGE_FROM_QUICKJS = "2";
    //冷启动
    public static final String MINIAPP_START_TYPE_COLD = "0";
    //热启动
    public static final String MINIAPP_START_TYPE_HOT = "1";
    //小程序在Native冷启动时包内小程序的类型
    public static final String WEB_TYPE_MINI_APP = "3";

    public static final String WEB_SOURCE_DEFAULT = "1";

    /**
     * getWebType returns WEB_TYPE_FAST, WEB_TYPE_LIGHT or WEB_TYPE_MINI_APP from these codes.
     */
    public static final String WEB_TYPE_FAST = "2";//金刚区快应用
    public static final String WEB_TYPE_LIGHT = "1";//金刚区h5
    public static final String WEB_TYPE_OTHER = "3";//其他

    public static final String KEY_URL = "url";

    public static final String CALL_JS_BRIDGE_SOURCE = "callJsBridgeSource";
    public static final String KEY_START_WAY = "way";
    public static final String KEY_MINIAPP_TYPE = "at";
    /**
     * The ov, cv, nv, style, path and reason keys are also written as string literals in the
     * lifecycle methods below, so changing a constant here does not change those events.
     */
    public static final String KEY_MINIAPP_NOW_VERSION = "cv";//小程序当前运行版本
    public static final String KEY_MINIAPP_OLD_VERSION = "ov";//小程序老版本
    public static final String KEY_MINIAPP_NEW_VERSION = "nv";//小程序新下载版本
    public static final String KEY_MINIAPP_PATH = "path";
    public static final String KEY_REASON = "reason";
    public static final String KEY_FROM_PAGE = "from";
    public static final String KEY_MINIAPP_START_STYLE = "style";

    public static final String WEB_SOURCE_MINI_APP = "4";// 小程序

    public static final String WEB_SOURCE_FLOAT = "2";// 悬浮按钮进入
    public static final String WEB_SOURCE_NEW = "3";// 新开的小程序


    /**
     * A later call for the same appId overwrites the earlier version.
     */
    public static void setMiniAppNowVersion(String appId, String version) {
        miniAppNowVersionMap.put(appId, version);
    }

    public static void setMiniAppOldVersion(String appId, String version) {
        miniAppOldVersionMap.put(appId, version);
    }

    public static void setMiniAppNewVersion(String appId, String version) {
        miniAppNewVersionMap.put(appId, version);
    }

    /**
     * containsKey is checked before get, so an appId stored with a null version returns null
     * rather than the "0" default.
     */
    public static String getMiniAppNowVersion(String appId) {
        if (miniAppNowVersionMap.containsKey(appId)) {
            return miniAppNowVersionMap.get(appId);
        }
        // "0" stands in for any appId that was never set or has been removed.
        return "0";
    }

    public static String getMiniAppOldVersion(String appId) {
        if (miniAppOldVersionMap.containsKey(appId)) {
            return miniAppOldVersionMap.get(appId);
        }
        return "0";
    }

    public static String getMiniAppNewVersion(String appId) {
        if (miniAppNewVersionMap.containsKey(appId)) {
            return miniAppNewVersionMap.get(appId);
        }
        return "0";
    }

    /**
     * Drops one app's entries from all three version maps at once, so later getters for it return
     * "0".
     */
    public static void remove(String appId) {
        miniAppNowVersionMap.remove(appId);
        miniAppOldVersionMap.remove(appId);
        miniAppNewVersionMap.remove(appId);
    }

    /**
     * Clears every app's versions from all three maps.
     */
    public static void remove() {
        miniAppNowVersionMap.clear();
        miniAppOldVersionMap.clear();
        miniAppNewVersionMap.clear();
    }

    /**
     * Only the event name is sent here; the parameter map is attached when writeEventEnd is called
     * with the same name.
     */
    public static void writeEventBegin(String name) {
        SharpUtils.beginEventDuration(GlobalConfig.getApplication(), name);
    }

    public static void writeEventEnd(String name, Map<String, Object> map) {
        SharpUtils.endEventDuration(GlobalConfig.getApplication(), name, map);
    }

    /**
     * The static immediatelyReport flag picks the write call at the moment of each event.
     */
    public static void writeEventVersion(String name, Map<String, Object> map) {

        // Both branches pass the same tag and version string; only the write call differs.
        if (immediatelyReport) {
            SharpUtils.writeEventVersionWithTagImmediately(GlobalConfig.getApplication(), name, TAG, "3.1.4.1", map);
        } else {
            SharpUtils.writeEventVersionWithTag(GlobalConfig.getApplication(), name, TAG, "3.1.4.1", map);
        }
    }

    /**
     * Returns a new mutable map on each call, so each event method can add keys without affecting
     * other events.
     */
    public static Map<String, Object> getCommonParam(String miniAppId) {
        Map<String, Object> commonParam = new HashMap<>();
        commonParam.put("appId", miniAppId);
        commonParam.put("jssdkV", "");
        return commonParam;
    }

    /**
     * Button events share one shape: the common params plus the current page path.
     */
    public static void miniAppMoreBtn(String miniAppId, String path) {
        Map<String, Object> commonParam = getCommonParam(miniAppId);
        commonParam.put("path", path);
        writeEventVersion("MaiaMAppMoreBtn", commonParam);
    }

    public static void miniAppHomeBtn(String miniAppId, String path) {
        Map<String, Object> commonParam = getCommonParam(miniAppId);
        commonParam.put("path", path);
        writeEventVersion("MaiaMAppHomeBtn", commonParam);
    }

    /**
     * The close event also records the caller's type value under "type".
     */
    public static void miniAppClose(String miniAppId, String path, String type) {
        Map<String, Object> commonParam = getCommonParam(miniAppId);
        commonParam.put("path", path);
        commonParam.put("type", type);
        writeEventVersion("MaiaMAppCloseBtn", commonParam);
    }

    public static void miniAppRestart(String miniAppId, String path) {
        Map<String, Object> commonParam = getCommonParam(miniAppId);
        commonParam.put("path", path);
        writeEventVersion("MaiaMAppRestartBtn", commonParam);
    }

    /**
     * Starts the timer for "MaiaMAppPageStay"; miniAppPageStayEnd must be called with the same
     * name to close it, and it supplies the params.
     */
    public static void miniAppPageStayBegin() {
        writeEventBegin("MaiaMAppPageStay");
    }

    /**
     * The path and source page are attached only here, at the end of the timed event.
     */
    public static void miniAppPageStayEnd(String miniAppId, String path, String from) {
        Map<String, Object> commonParam = getCommonParam(miniAppId);
        commonParam.put("path", path);
        commonParam.put("from", from);
        writeEventEnd("MaiaMAppPageStay", commonParam);
    }

    /**
     * Only the event name reaches writeEventBegin; the appId and startStyle are recorded when
     * miniAppStayEnd writes the same name.
     */
    public static void miniAppStayBegin(String miniAppId, String startStyle) {
        Map<String, Object> commonParam = getCommonParam(miniAppId);
        commonParam.put("type", startStyle);
        writeEventBegin("MaiaMAppStay");
    }

    public static void miniAppStayEnd(String miniAppId, String startStyle) {
        Map<String, Object> commonParam = getCommonParam(miniAppId);
        commonParam.put("type", startStyle);
        writeEventEnd("MaiaMAppStay", commonParam);
    }

    /**
     * The style value is a start-type code such as MINIAPP_START_TYPE_COLD ("0") or
     * MINIAPP_START_TYPE_HOT ("1"); ov and cv carry the old and the launched version.
     */
    public static void miniAppRunSuccess(String miniAppId, String type, String oldMiniAppVersion, String nowMiniAppVersion) {
        Map<String, Object> commonParam = getCommonParam(miniAppId);
        commonParam.put("style", type);//MINIAPP_START_TYPE_COLD
        commonParam.put("ov", oldMiniAppVersion);//老版本
        commonParam.put("cv", nowMiniAppVersion);//启动版本
        writeEventVersion("MaiaMAppRunSuccess", commonParam);

        LogUtils.d("MaiaMAppRunSuccess");
    }

    /**
     * Same keys as miniAppRunSuccess under a different event name, so the two events can be
     * matched by appId and versions.
     */
    public static void miniAppRun(String miniAppId, String type, String oldMiniAppVersion, String nowMiniAppVersion) {
        Map<String, Object> commonParam = getCommonParam(miniAppId);
        commonParam.put("style", type);//MINIAPP_START_TYPE_COLD
        commonParam.put("ov", oldMiniAppVersion);//老版本
        commonParam.put("cv", nowMiniAppVersion);//启动版本
        writeEventVersion("MaiaMAppRun", commonParam);
        LogUtils.d("MaiaMAppRun");
    }

    /**
     * A hot run records only the running version under cv, with no style or old version.
     */
    public static void miniAppRunHot(String miniAppId, String nowMiniAppVersion) {
        Map<String, Object> commonParam = getCommonParam(miniAppId);
        commonParam.put("cv", nowMiniAppVersion);
        writeEventVersion("MaiaMAppHotRun", commonParam);
    }

    /**
     * Same keys as miniAppRun plus reason, so a failed start can be paired with its run event.
     */
    public static void miniAppRunFail(String miniAppId, String type, String reason, String oldMiniAppVersion, String nowMiniAppVersion) {
        Map<String, Object> commonParam = getCommonParam(miniAppId);
        commonParam.put("style", type);//MINIAPP_START_TYPE_COLD
        commonParam.put("reason", reason);
        commonParam.put("ov", oldMiniAppVersion);//老版本
        commonParam.put("cv", nowMiniAppVersion);//启动版本
        writeEventVersion("MaiaMAppRunFail", commonParam);
    }

    public static String getWebType(String url) {
        UrlType type = UrlType.typeOfUrl(url);
        if (type == UrlType.FAST_APP) {
            return WEB_TYPE_FAST;
        } else if (type == UrlType.MINI_APP) {
            return WEB_TYPE_MINI_APP;
        } else {
            if (!TextUtils.isEmpty(url)) {
                // Any non-empty url starting with http, including https, counts as light h5; every
                // other scheme or path falls back to WEB_TYPE_MINI_APP.
                if (url.startsWith("http") || url.startsWith("https")) {
                    return WEB_TYPE_LIGHT;
                } else {
                    return WEB_TYPE_MINI_APP;
                }
            } else {
                return "";
            }
        }
    }

    //更新获取事件
    public static void miniAppUpdateCheck(String miniAppId, String nowMiniAppVersion) {
        // The update check records the currently installed version under ov, before any new
        // version is known.
        Map<String, Object> commonParam = getCommonParam(miniAppId);
        commonParam.put("ov", nowMiniAppVersion);
        writeEventVersion("MaiaMAppCheck", commonParam);

        LogUtils.d("MaiaMAppCheck");
    }

    public static void miniAppUpdateCheckFail(String miniAppId, String reason, String nowMiniAppVersion) {
        Map<String, Object> commonParam = getCommonParam(miniAppId);
        commonParam.put("reason", reason);
        commonParam.put("ov", nowMiniAppVersion);
        writeEventVersion("MaiaMAppCheckFail", commonParam);
    }

    /**
     * On success ov holds the current version and nv the version the check found.
     */
    public static void miniAppUpdateCheckSucc(String miniAppId, String nowMiniAppVersion, String newMiniAppVersion) {
        Map<String, Object> commonParam = getCommonParam(miniAppId);
        commonParam.put("ov", nowMiniAppVersion);
        commonParam.put("nv", newMiniAppVersion);
        writeEventVersion("MaiaMAppCheckSuccess", commonParam);

        LogUtils.d("MaiaMAppCheckSuccess");
    }

    /**
     * Parameter order here is new then current, while miniAppDownloadFail and miniAppDownloadSucc
     * take current then new; the keys written are the same.
     */
    public static void miniAppDownloadStart(String miniAppId, String newMiniAppVersion, String nowMiniAppVersion) {
        Map<String, Object> commonParam = getCommonParam(miniAppId);
        commonParam.put("nv", newMiniAppVersion);
        commonParam.put("ov", nowMiniAppVersion);
        writeEventVersion("MaiaMAppDownloadStart", commonParam);
    }

    public static void miniAppDownloadFail(String miniAppId, String reason, String nowMiniAppVersion, String newMiniAppVersion) {
        Map<String, Object> commonParam = getCommonParam(miniAppId);
        commonParam.put("reason", reason);
        commonParam.put("ov", nowMiniAppVersion);
        commonParam.put("nv", newMiniAppVersion);
        writeEventVersion("MaiaMAppDownloadFail", commonParam);
    }

    /**
     * size is passed through as a string exactly as the caller formats it.
     */
    public static void miniAppDownloadSucc(String miniAppId, String size, String nowMiniAppVersion, String newMiniAppVersion) {
        Map<String, Object> commonParam = getCommonParam(miniAppId);
        commonParam.put("size", size);
        commonParam.put("ov", nowMiniAppVersion);
        commonParam.put("nv", newMiniAppVersion);
        writeEventVersion("MaiaMAppDownloadSuccess", commonParam);
    }

    /**
     * Install events reuse ov for the replaced version and nv for the installed one.
     */
    public static void miniAppInstallSuccess(String miniAppId, String nowMiniAppVersion, String newMiniAppVersion) {
        Map<String, Object> commonParam = getCommonParam(miniAppId);
        commonParam.put("ov", nowMiniAppVersion);
        commonParam.put("nv", newMiniAppVersion);
        writeEventVersion("MaiaMAppInstallSuccess", commonParam);
    }

    public static void miniAppInstallFail(String miniAppId, String reason, String nowMiniAppVersion, String newMiniAppVersion) {
        Map<String, Object> commonParam = getCommonParam(miniAppId);
        commonParam.put("reason", reason);
        commonParam.put("ov", nowMiniAppVersion);
        commonParam.put("nv", newMiniAppVersion);
        writeEventVersion("MaiaMAppInstallFail", commonParam);
    }

    /**
     * The JS-bridge event uses the KEY_ constants for at, from, way and url, so these keys follow
     * any change to those constants.
     */
    public static void miniAppJSBridge(String miniAppId, String at, String from, String way, String url) {
        Map<String, Object> commonParam = getCommonParam(miniAppId);
        commonParam.put(KEY_MINIAPP_TYPE, at);//小程序类型
        commonParam.put(KEY_FROM_PAGE, from);//来源
        commonParam.put(KEY_START_WAY, way);//来源方式
        commonParam.put(KEY_URL, url);//地址
        writeEventVersion("MaiaWKPlugin", commonParam);
    }

    /**
     * The three web-container run events share at, way and url, and only the fail event adds a
     * reason, so a run can be matched to its outcome.
     */
    public static void miniAppWebkitRun(String miniAppId, String at, String way, String url) {
        Map<String, Object> commonParam = getCommonParam(miniAppId);
        commonParam.put(KEY_MINIAPP_TYPE, at);//小程序类型
        commonParam.put(KEY_START_WAY, way);
        commonParam.put(KEY_URL, url);//地址
        writeEventVersion("MaiaWKRun", commonParam);
    }

    public static void miniAppWebkitRunSucc(String miniAppId, String at, String way, String url) {
        Map<String, Object> commonParam = getCommonParam(miniAppId);
        commonParam.put(KEY_MINIAPP_TYPE, at);//小程序类型
        commonParam.put(KEY_START_WAY, way);
        commonParam.put(KEY_URL, url);//地址
        writeEventVersion("MaiaWKRunSuccess", commonParam);
    }

    public static void miniAppWebkitRunFail(String miniAppId, String at, String way, String url, String reason) {
        Map<String, Object> commonParam = getCommonParam(miniAppId);
        commonParam.put(KEY_MINIAPP_TYPE, at);//小程序类型
        commonParam.put(KEY_START_WAY, way);
        commonParam.put(KEY_URL, url);//地址
        commonParam.put(KEY_REASON, reason);
        writeEventVersion("MaiaWKRunFail", commonParam);
    }

    /**
     * Beta-code check events record the code; the fail event adds the error message under
     * errorMsg.
     */
    public static void miniAppTestCheck(String miniAppId, String betaCode) {
        Map<String, Object> commonParam = getCommonParam(miniAppId);
        commonParam.put("code", betaCode);
        writeEventVersion("MaiaMAppBetaCodeCheckStart", commonParam);
    }

    public static void miniAppTestCheckFail(String miniAppId, String betaCode, String msg) {
        Map<String, Object> commonParam = getCommonParam(miniAppId);
        commonParam.put("code", betaCode);
        commonParam.put("errorMsg", msg);
        writeEventVersion("MaiaMAppBetaCodeCheckFail", commonParam);
    }

}
