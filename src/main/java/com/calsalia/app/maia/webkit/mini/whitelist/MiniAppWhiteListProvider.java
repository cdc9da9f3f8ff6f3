/*
 * Decides whether a mini app may reach a URL by comparing the URL's scheme and host with one of
 * three semicolon-separated domain lists: request, upload or download, chosen by path. The lists
 * come from one JSON record per app key. That record is kept in the app's MMKV store and cached in
 * memory after the first read. saveWhiteLists fetches a fresh record over HTTP. On success it
 * clears the whole memory cache and then writes the store, so the next lookup for any app key
 * rereads storage.
 */
package com.calsalia.app.maia.webkit.mini.whitelist;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.calsalia.app.maia.base.biz.service.HttpService;
import com.calsalia.app.maia.base.common.http.HttpResponse;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.base.util.NetUtils;
import com.calsalia.app.maia.core.util.CommonUtils;
import com.calsalia.app.maia.webkit.mini.model.MiniAppWhiteListModel;
import com.calsalia.app.maia.webkit.mini.storage.MiniAppStoreFactory;
import com.calsalia.app.maia.webkit.mini.update.MiniAppRequestType;
import com.calsalia.app.maia.webkit.util.SignUtils;
import com.tencent.mmkv.MMKV;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * @描述: 小程序域名白名单
 * 请求/api,下载/download,上传/upload
 */
public class MiniAppWhiteListProvider {

    /**
     * MMKV key that holds each app's whitelist JSON; each app key has its own store, so the same
     * key name does not collide across apps.
     */
    public static final String WHITE_LIST_KEY = "white_list_key";

    public static MiniAppWhiteListProvider getInstance() {
        return MiniAppWhiteListProviderHolder.INSTANCE;
    }

    private MiniAppWhiteListProvider() {
    }

    public static class MiniAppWhiteListProviderHolder {
        public static MiniAppWhiteListProvider INSTANCE = new MiniAppWhiteListProvider();
    }

    private MMKV getMMKV(String appKey) {
        return MiniAppStoreFactory.getMiniAppStore(appKey);
    }

    /**
     * 白名单数据缓存到内部变量
     */
    public Map<String, MiniAppWhiteListModel.MiniAppWhiteListDataModel> whiteListDataModelMap = new HashMap<>();

    /**
     * 判断某个url是否在白名单内
     */
    public boolean urlInWhiteList(String appKey, String url, String path) {
        url = getSchemeAndHost(url);
        // A path other than "/api", "/upload" or "/download" gives an empty list, which makes the
        // check below return false.
        String whiteListStr = getWhiteListData(appKey, path);
        String[] whiteListArray = getWhiteListArray(whiteListStr);
        return checkUrlInWhiteList(whiteListArray, url);
    }

    private String getWhiteListData(String appKey, String path) {
        String whiteListStr = "";
        if (TextUtils.equals(path, "/api")) {
            //api请求域名白名单
            whiteListStr = getInstance().getRequestWhiteList(appKey);
        } else if (TextUtils.equals(path, "/upload")) {
            //上传domain名单
            whiteListStr = getInstance().getUploadWhiteList(appKey);
        } else if (TextUtils.equals(path, "/download")) {
            //下载domain名单
            whiteListStr = getInstance().getDownloadWhiteList(appKey);
        }
        return whiteListStr;
    }

    /**
     * 判断是否在白名单内
     */
    private boolean checkUrlInWhiteList(String[] whiteListArray, String url) {
        // An empty URL also covers the case where getSchemeAndHost caught an exception and
        // returned "".
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (whiteListArray == null) {
            return false;
        }
        for (String schemeAndHost : whiteListArray) {
            if (TextUtils.equals(schemeAndHost, url)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 切割为白名单
     */
    private String[] getWhiteListArray(String getWhiteListData) {
        // An empty or null list becomes null, which checkUrlInWhiteList treats as not allowed.
        if (TextUtils.isEmpty(getWhiteListData)) {
            return null;
        }
        return getWhiteListData.split(";");
    }

    /**
     * 获取url中的scheme:host
     */
    private String getSchemeAndHost(String url) {
        String domain = "";
        try {
            Uri uri = Uri.parse(url);
            domain = uri.getScheme() + "://" + uri.getHost();
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return domain;
    }

    /**
     * 根据缓存获取domain的白名单数据
     */
    private MiniAppWhiteListModel.MiniAppWhiteListDataModel getWhiteListData(String appKey) {
        // containsKey also returns a null model that was cached earlier, so a missing or
        // unparsable record is not reread until saveWhiteList clears the map.
        if (whiteListDataModelMap.containsKey(appKey)) {
            return whiteListDataModelMap.get(appKey);
        }
        // Returns "" when nothing has been stored yet for this app.
        String whiteListData = getMMKV(appKey).getString(WHITE_LIST_KEY, "");
        MiniAppWhiteListModel.MiniAppWhiteListDataModel model =
                JSON.toJavaObject(JSON.parseObject(whiteListData), MiniAppWhiteListModel.MiniAppWhiteListDataModel.class);
        // Whatever the parse yields is cached, including null.
        whiteListDataModelMap.put(appKey, model);
        return model;
    }

    /**
     * 清空内存缓存并保存到本地
     */
    private void saveWhiteList(String whiteListData, String appKey) {
        // Clears the cached models of every app key, not only this one, before the new JSON is
        // written.
        whiteListDataModelMap.clear();
        getMMKV(appKey).putString(WHITE_LIST_KEY, whiteListData);
    }

    /**
     * 请求domain的白名单
     */
    public String getRequestWhiteList(String appKey) {
        // A missing model gives "", which getWhiteListArray turns into a null list.
        MiniAppWhiteListModel.MiniAppWhiteListDataModel whiteListData = getWhiteListData(appKey);
        if (whiteListData != null) {
            return whiteListData.getRequest();
        }
        return "";
    }

    /**
     * 获取上传的domain白名单
     */
    public String getUploadWhiteList(String appKey) {
        MiniAppWhiteListModel.MiniAppWhiteListDataModel whiteListData = getWhiteListData(appKey);
        if (whiteListData != null) {
            return whiteListData.getUpload();
        }
        return "";
    }

    /**
     * 获取下载的domain白名单
     */
    public String getDownloadWhiteList(String appKey) {
        MiniAppWhiteListModel.MiniAppWhiteListDataModel whiteListData = getWhiteListData(appKey);
        if (whiteListData != null) {
            return whiteListData.getDownload();
        }
        return "";
    }

    /**
     * 保存到本地
     */
    public void saveWhiteLists(String appKey) {
        // Without a network connection nothing is fetched, and the stored lists stay unchanged.
        if (!NetUtils.isNetworkConnected()) {
            return;
        }

        // The API key is added to these common module parameters only when the current
        // MiniAppRequestType configures one.
        Map<String, Object> commonParams = CommonUtils.commonModuleParamsMap("3.1.4.1");
        String apiKey = MiniAppRequestType.get().getApiKey();
        if (!TextUtils.isEmpty(apiKey)) {
            commonParams.put("X-Gaia-Api-Key", apiKey);
        }

        // The LinkedHashMap keeps appId and timestamp in insertion order when the signature is
        // computed; sign is put in afterwards, so it does not sign itself.
        HashMap<String, Object> postParams = new LinkedHashMap<>();
        postParams.put("appId", appKey);
        postParams.put("timestamp", System.currentTimeMillis());
        postParams.put("sign", SignUtils.createSign(postParams));

        HttpService httpService = RouteProvider.getInstance().getService(HttpService.class);
        httpService.post(MiniAppRequestType.get().getWhiteListUri(), commonParams, postParams, new HttpResponse<MiniAppWhiteListModel>() {
            @Override
            public void onSucceed(MiniAppWhiteListModel dataModel) {
                // Only the data part of the response is serialized and stored, because that is
                // what getWhiteListData later parses into a MiniAppWhiteListDataModel.
                String whiteListData = JSON.toJSONString(dataModel.getData());
                //动态保存domain；/api,/download,/upload
                saveWhiteList(whiteListData, appKey);
                LogUtils.d(JSON.toJSONString(dataModel));
            }

            @Override
            public void onFailed(Exception e) {
                LogUtils.e(e);
            }

        });
    }
}
