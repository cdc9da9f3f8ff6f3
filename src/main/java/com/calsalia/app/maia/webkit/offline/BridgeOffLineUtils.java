/*
 * Sends offline-package requests through the routed HttpService: one version check, plus device
 * registration or deletion by alias or groups. Each request body starts from deviceParams (device
 * id and app key), and each request carries the headers() map; the request type singleton supplies
 * the endpoint paths and the API key. A server model with code 0 counts as success. Any other
 * code, or a null model, becomes an IllegalStateException carrying the server message, and
 * transport errors pass straight to the callback's onFail. Register and delete call onStart before
 * posting; the version check does not.
 */
package com.calsalia.app.maia.webkit.offline;

import android.text.TextUtils;

import com.calsalia.app.maia.base.biz.service.HttpService;
import com.calsalia.app.maia.base.common.http.HttpOpt;
import com.calsalia.app.maia.base.common.http.HttpResponse;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.util.PhoneUtils;
import com.calsalia.app.maia.core.util.CommonUtils;
import com.calsalia.app.maia.core.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @描述: 快应用离线包版本查询，以及灰度发布的设备别名/分组注册与删除
 */
public class BridgeOffLineUtils {

    /**
     * 查询离线包的最新版本号（没有新版本时返回本地版本号）
     */
    public static void checkVersionUpdate(String url, final BridgeOffLineCheckVersionCallback callback) {
        // The app key comes from the offline url. An unparseable url, or one without a key, fails
        // at once, before any network call.
        BridgeLocalOfflineModel model = BridgeLocalOfflineModel.parse(url);
        if (model == null || TextUtils.isEmpty(model.getAppKey())) {
            callback.onFail(new IllegalArgumentException("invalid offline url: " + url));
            return;
        }
        // Sends the cached html version for this key, or "0" when none is cached, so the server
        // can compare it with its latest.
        final String localVersion = BridgeOffLineCache.getHtmlVersion(model.getAppKey(), String.valueOf(0));
        Map<String, Object> params = deviceParams(model.getAppKey());
        params.put("versionCode", localVersion);
        getHttpService().post(BridgeOffLineRequestType.get().getCheckVersionUpdateUri(), headers(), params, new HttpResponse<BridgeOffLineCheckVersionModel>() {
            @Override
            public void onSucceed(BridgeOffLineCheckVersionModel result) {
                // A null model, a non-zero code or missing data counts as failure. The message is
                // the server's msg, or "empty response" when the model is null.
                if (result == null || result.getCode() != 0 || result.getData() == null) {
                    callback.onFail(new IllegalStateException(result == null ? "empty response" : result.getMsg()));
                } else if (result.getData().getHaveNewVersion() == 0) {
                    // No newer version means the local version is reported as an int, e.g. "15"
                    // gives 15, and a non-numeric cached value gives 0.
                    callback.onSuccess(StringUtils.str2Int(localVersion, 0));
                } else {
                    // Otherwise the server's newer version code is reported.
                    callback.onSuccess(result.getData().getVersionCode());
                }
            }

            @Override
            public void onFailed(Exception e) {
                callback.onFail(e);
            }
        }, HttpOpt.createUnbind(false));
    }

    public static void registerAlias(String appKey, String alias, BridgeOffLineRegisterDeviceCallback callback) {
        Map<String, Object> params = deviceParams(appKey);
        params.put("alias", alias);
        register(params, callback);
    }

    public static void registerGroups(String appKey, List<String> groups, BridgeOffLineRegisterDeviceCallback callback) {
        Map<String, Object> params = deviceParams(appKey);
        // The list is copied into a new ArrayList, so a null groups list throws here, before
        // onStart is ever called.
        params.put("groups", new ArrayList<>(groups));
        register(params, callback);
    }

    public static void deleteAlias(String appKey, BridgeOffLineDeleteDeviceCallback callback) {
        delete(appKey, true, null, false, callback);
    }

    public static void deleteGroups(String appKey, List<String> groups, BridgeOffLineDeleteDeviceCallback callback) {
        delete(appKey, false, groups, false, callback);
    }

    public static void deleteAliasAndGroups(String appKey, List<String> groups, BridgeOffLineDeleteDeviceCallback callback) {
        delete(appKey, true, groups, false, callback);
    }

    public static void deleteAllGroups(String appKey, BridgeOffLineDeleteDeviceCallback callback) {
        delete(appKey, false, null, true, callback);
    }

    public static void deleteAliasAndAllGroups(String appKey, BridgeOffLineDeleteDeviceCallback callback) {
        delete(appKey, true, null, true, callback);
    }

    private static void register(Map<String, Object> params, final BridgeOffLineRegisterDeviceCallback callback) {
        callback.onStart();
        getHttpService().post(BridgeOffLineRequestType.get().getRegisterDeviceUri(), headers(), params, new HttpResponse<BridgeOffLineRegisterDeviceModel>() {
            @Override
            public void onSucceed(BridgeOffLineRegisterDeviceModel model) {
                if (model != null && model.getCode() == 0) {
                    callback.onSuccess(model);
                } else {
                    callback.onFail(new IllegalStateException(model == null ? "empty response" : model.getMsg()));
                }
            }

            @Override
            public void onFailed(Exception e) {
                callback.onFail(e);
            }
        }, HttpOpt.createUnbind(false));
    }

    /**
     * @param alias     是否删除别名
     * @param groups    要删除的分组
     * @param allGroups 是否删除全部分组
     */
    private static void delete(String appKey, boolean alias, List<String> groups, boolean allGroups, final BridgeOffLineDeleteDeviceCallback callback) {
        Map<String, Object> params = deviceParams(appKey);
        // Both flags are always sent, even when false; e.g. deleteGroups(key, [a], cb) posts
        // deleteAlias=false, deleteAllGroups=false and groups=[a].
        params.put("deleteAlias", alias);
        params.put("deleteAllGroups", allGroups);
        // groups is left out when null; the alias-only and all-groups variants call this that way.
        if (groups != null) {
            params.put("groups", new ArrayList<>(groups));
        }
        // onStart runs after the parameters are built and just before the post.
        callback.onStart();
        getHttpService().post(BridgeOffLineRequestType.get().getDeleteDeviceUri(), headers(), params, new HttpResponse<BridgeOffLineDeleteDeviceModel>() {
            @Override
            public void onSucceed(BridgeOffLineDeleteDeviceModel model) {
                if (model != null && model.getCode() == 0) {
                    callback.onSuccess(model);
                } else {
                    callback.onFail(new IllegalStateException(model == null ? "empty response" : model.getMsg()));
                }
            }

            @Override
            public void onFailed(Exception e) {
                callback.onFail(e);
            }
        }, HttpOpt.createUnbind(false));
    }

    /**
     * Base body for every request: fastAppKey is always set, and deviceId only when the device
     * utility returns a non-empty id.
     */
    private static Map<String, Object> deviceParams(String appKey) {
        Map<String, Object> params = new HashMap<>();
        String deviceId = PhoneUtils.getDeviceId(GlobalConfig.getApplication());
        if (!TextUtils.isEmpty(deviceId)) {
            params.put("deviceId", deviceId);
        }
        params.put("fastAppKey", appKey);
        return params;
    }

    private static Map<String, Object> headers() {
        // Starts from the shared module parameter map; the API key header is added only when the
        // request type supplies a non-empty key.
        Map<String, Object> headers = CommonUtils.commonModuleParamsMap("3.1.4.1");
        String apiKey = BridgeOffLineRequestType.get().getApiKey();
        if (!TextUtils.isEmpty(apiKey)) {
            headers.put("X-Gaia-Api-Key", apiKey);
        }
        return headers;
    }

    /**
     * The HTTP service is looked up through the route provider on every call, not cached.
     */
    private static HttpService getHttpService() {
        return RouteProvider.getInstance().getService(HttpService.class);
    }
}
