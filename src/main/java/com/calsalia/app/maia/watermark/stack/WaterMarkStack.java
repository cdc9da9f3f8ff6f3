/*
 * Queues watermark records and uploads them. push hands the current key, time and mark type to the
 * WMCache pre-submit cache, reads the cache back, drops entries already in flight, and sends the
 * rest through pushToService either at once or in full batches of CAPACITY. pushToService marks
 * the batch in flight, then in an ExecutorUtils task gathers location, address and device id,
 * builds one WMItemModel per entry and posts them through HttpService. Success deletes the entries
 * from the cache and remembers their type-0 keys; failure only clears the in-flight marks, so a
 * later push retries them.
 */
package com.calsalia.app.maia.watermark.stack;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.calsalia.app.maia.base.biz.service.HttpService;
import com.calsalia.app.maia.base.common.http.HttpResponse;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.util.AppUtils;
import com.calsalia.app.maia.base.util.ExecutorUtils;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.base.util.PhoneUtils;
import com.calsalia.app.maia.core.util.CommonUtils;
import com.calsalia.app.maia.watermark.cache.WMCache;
import com.calsalia.app.maia.watermark.common.CommonParameter;
import com.calsalia.app.maia.watermark.manager.WaterMarkActivityManager;
import com.calsalia.app.maia.watermark.model.WMCacheItemModel;
import com.calsalia.app.maia.watermark.model.WMEncryptModel;
import com.calsalia.app.maia.watermark.model.WMItemModel;
import com.calsalia.app.maia.watermark.model.WMResponseModel;
import com.calsalia.app.maia.watermark.type.WaterMarkRequestType;
import com.calsalia.app.maia.watermark.util.EncryptUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 水印key入栈
 */
public class WaterMarkStack {

    /**
     * 定义交给上报任务模块的批量水印数量
     */
    public static final int CAPACITY = 2;
    // 水印key
    public String mWMKey;
    // 水印key创建时间
    public String mWMCreateTime;
    // 设备ID
    public String mDeviceId;
    // 定位信息
    public Location mLocation;
    // 街道信息
    public String mStreetAddress;

    /**
     * Accumulates across addExtendValue calls and is never cleared here; a later value for the
     * same key overwrites the earlier one.
     */
    public Map<String, Object> mExtendValueMap = new HashMap<>();

    /**
     * Keys of type-0 records that uploaded successfully; push skips a type-0 record whose key is
     * listed here.
     */
    public List<String> mUploadedKeyList = new java.util.LinkedList<>();

    // Cached items currently being sent, so a later push does not send them again.
    private final Set<String> mUploadingItemIds = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Entries whose key is null or empty are skipped; null values are stored as given.
     */
    public void addExtendValue(Map<String, Object> extendValue) {
        if (extendValue == null || extendValue.isEmpty()) {
            return;
        }
        for (Object o : extendValue.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            String key = (String) entry.getKey();
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            mExtendValueMap.put(key, entry.getValue());
        }
    }

    /**
     * @param markType 触发类型，如 1：截屏自动触发；为0时同一水印key仅上报一次
     * @param isNow    是否立即上传
     */
    public void push(int markType, boolean isNow) {
        // && binds tighter than ||, so this reads as (key set and not yet uploaded) or markType !=
        // 0. Any non-zero type goes to the cache even for an uploaded key, while type 0 is
        // accepted once per key: if key "k" was uploaded, push(0, …) does nothing and push(1, …)
        // still proceeds.
        if (!TextUtils.isEmpty(mWMKey) && !isUploadedKey(mWMKey) || markType != 0) {

            // 写本地缓存中
            WMCache.savePreSummitData(new WMCacheItemModel(mWMKey, mWMCreateTime, markType));

            // 读出本地缓存list
            List<WMCacheItemModel> preSummitWaterMarks = WMCache.getPreSummitDataList();
            if (preSummitWaterMarks == null || preSummitWaterMarks.size() < 1) {
                return;
            }
            // Removes entries whose key|time|type id is still marked by an earlier pushToService,
            // so no record is posted twice at the same time.
            preSummitWaterMarks = excludeUploading(preSummitWaterMarks);
            if (preSummitWaterMarks.isEmpty()) {
                return;
            }

            // Immediate mode sends every remaining entry in one request, whatever the count.
            if (isNow) {
                pushToService(preSummitWaterMarks);
                return;
            }

            List<WMCacheItemModel> summitWaterMarks = null;
            // Posts each batch as soon as it reaches CAPACITY: with 5 entries and CAPACITY 2,
            // indices 0–1 and 2–3 are posted and index 4 is not, so it stays cached for a later
            // push.
            for (int i = 0; i < preSummitWaterMarks.size(); i++) {
                if (i % CAPACITY == 0) {
                    // 满足一定容量之后
                    summitWaterMarks = new ArrayList<>();
                }
                summitWaterMarks.add(preSummitWaterMarks.get(i));

                if ((i + 1) % CAPACITY == 0) {
                    // summitWaterMarks 已满，上报给任务模块
                    pushToService(summitWaterMarks);
                }
            }
        }
    }

    /**
     * Reverse-geocodes for one result and joins country, locality, sub-locality and thoroughfare
     * with no separator, skipping empty parts; returns "" for a null location, an IOException, no
     * result or a null first result.
     */
    private String getAddress(Location location) {
        if (location == null) {
            return "";
        }
        Geocoder gc = new Geocoder(GlobalConfig.getApplication(), Locale.getDefault());
        List<Address> locationList = null;
        try {
            locationList = gc.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 解析locationList中的位置信息
        if (locationList != null && !locationList.isEmpty()) {
            Address address = locationList.get(0);
            if (address == null) {
                return "";
            }
            StringBuilder addr = new StringBuilder();
            if (!TextUtils.isEmpty(address.getCountryName())) {
                addr.append(address.getCountryName());
            }
            if (!TextUtils.isEmpty(address.getLocality())) {
                addr.append(address.getLocality());
            }
            if (!TextUtils.isEmpty(address.getSubLocality())) {
                addr.append(address.getSubLocality());
            }
            if (!TextUtils.isEmpty(address.getThoroughfare())) {
                addr.append(address.getThoroughfare());
            }
            return addr.toString();
        }
        return "";
    }

    /**
     * @param wmKey      水印key
     * @param createTime 水印key创建时间
     */
    public void update(String wmKey, String createTime) {
        // Only stores the pair; the next push records whatever key and time are current when it
        // runs.
        this.mWMKey = wmKey;
        this.mWMCreateTime = createTime;
    }

    /**
     * 获取位置信息
     */
    private Location getLocation() {
        int fineLocationResult = ContextCompat.checkSelfPermission(GlobalConfig.getApplication(), Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseLocationResult = ContextCompat.checkSelfPermission(GlobalConfig.getApplication(), Manifest.permission.ACCESS_COARSE_LOCATION);
        if (fineLocationResult != PackageManager.PERMISSION_GRANTED ||
                coarseLocationResult != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager locationManager = (LocationManager) GlobalConfig.getApplication().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }
        List<String> providers = locationManager.getAllProviders();
        if (providers == null) {
            providers = new ArrayList<>();
        }
        for (String provider : providers) {
            if (TextUtils.isEmpty(provider)) {
                continue;
            }
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                return location;
            }
        }
        return null;
    }

    /**
     * E.g. key "k", time "100" and type 1 give "k|100|1"; two entries with equal fields share one
     * id.
     */
    private static String uploadingId(WMCacheItemModel item) {
        return item.getKey() + "|" + item.getTime() + "|" + item.getMarkType();
    }

    /**
     * Null entries pass through and are skipped later, both when ids are added and when items are
     * built.
     */
    private List<WMCacheItemModel> excludeUploading(List<WMCacheItemModel> items) {
        List<WMCacheItemModel> result = new ArrayList<>();
        for (WMCacheItemModel item : items) {
            if (item == null || !mUploadingItemIds.contains(uploadingId(item))) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Called from both HTTP callbacks, so the entries become eligible for a later push again.
     */
    private void releaseUploading(List<WMCacheItemModel> items) {
        for (WMCacheItemModel item : items) {
            if (item != null) {
                mUploadingItemIds.remove(uploadingId(item));
            }
        }
    }

    /**
     * A linear scan, which stays short because saveUploadedKey keeps the list to about two hundred
     * keys.
     */
    private boolean isUploadedKey(String wmKey) {
        for (String key : mUploadedKeyList) {
            if (TextUtils.equals(key, wmKey)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 水印上报
     *
     * @param summitWaterMarks 合并过的水印
     */
    private void pushToService(final List<WMCacheItemModel> summitWaterMarks) {
        // A ConcurrentHashMap rejects null values, so everything put here, the app key included,
        // must be non-null.
        final Map<String, Object> param = new ConcurrentHashMap<>();
        // Ids are marked before the task is submitted, so a push that arrives while this request
        // is outstanding already excludes these entries.
        for (WMCacheItemModel item : summitWaterMarks) {
            if (item != null) {
                mUploadingItemIds.add(uploadingId(item));
            }
        }
        // 设置版本信息
        param.put("version", "2.8.0.0-SNAPSHOT");
        // 设置appKey
        param.put("appKey", GlobalConfig.getAppKey());
        // 设置平台
        param.put("platform", "Android");
        // Each task overwrites mLocation, mStreetAddress and mDeviceId and then reads them back
        // for its own batch.
        ExecutorUtils.submit(new Runnable() {
            @Override
            public void run() {
                // 获取Local数据
                mLocation = getLocation();
                mStreetAddress = getAddress(mLocation);
                // 获取设备ID
                mDeviceId = PhoneUtils.getDeviceId(GlobalConfig.getApplication());

                List<WMItemModel> summitWaterMarkParam = new ArrayList<>();
                // Device, app, network, location and page fields are read at send time, not when
                // the record was cached; only key, mark type and mark time come from the cache
                // entry.
                for (int i = 0; i < summitWaterMarks.size(); i++) {
                    WMCacheItemModel itemModel = summitWaterMarks.get(i);
                    if (itemModel != null) {
                        // 设置水印item
                        WMItemModel wmItemModel = new WMItemModel();
                        wmItemModel.setWmKey(itemModel.getKey());
                        if (!TextUtils.isEmpty(mDeviceId)) {
                            wmItemModel.setDeviceKey(mDeviceId);
                        }
                        wmItemModel.setOsVersion(Build.VERSION.RELEASE);
                        wmItemModel.setBrand(Build.BRAND);
                        wmItemModel.setModel(Build.MODEL);
                        String userAccount = CommonParameter.userAccount;
                        if (!TextUtils.isEmpty(userAccount)) {
                            wmItemModel.setUserAccount(userAccount);
                        }
                        String appVersion = AppUtils.getVersionName(GlobalConfig.getApplication());
                        if (!TextUtils.isEmpty(appVersion)) {
                            wmItemModel.setAppVersion(appVersion);
                            wmItemModel.setAppBuildVersion(appVersion);
                        }
                        String networkType = PhoneUtils.getNetworkType();
                        if (!TextUtils.isEmpty(networkType)) {
                            wmItemModel.setNetworkType(networkType);
                        }
                        if (mLocation != null) {
                            wmItemModel.setGpsLongitude(String.valueOf(mLocation.getLongitude()));
                            wmItemModel.setGpsLatitude(String.valueOf(mLocation.getLatitude()));
                        }
                        if (!TextUtils.isEmpty(mStreetAddress)) {
                            wmItemModel.setStreetInfo(mStreetAddress);
                        }
                        wmItemModel.setMarkType(String.valueOf(itemModel.getMarkType()));
                        wmItemModel.setMarkTime(itemModel.getTime());
                        // The shared map itself is attached, not a snapshot of it.
                        if (mExtendValueMap != null && !mExtendValueMap.isEmpty()) {
                            wmItemModel.setExtendValue(mExtendValueMap);
                        }
                        WMEncryptModel wmEncryptModel = WaterMarkActivityManager.getInstance().getWMEncryptModel();
                        if (wmEncryptModel != null) {
                            // Left unset when WaterMarkActivityManager has no model for the
                            // current page.
                            wmItemModel.setEncryptValue(EncryptUtils.encrypt(new Gson().toJson(wmEncryptModel)));
                        }
                        summitWaterMarkParam.add(wmItemModel);
                    }
                }
                // 构建参数
                param.put("wmList", summitWaterMarkParam);
                // 请求头
                Map<String, Object> headers = CommonUtils.commonModuleParamsMap("2.8.0.0");
                headers.put("X-Gaia-Api-Key", WaterMarkRequestType.get().getApiKey());
                // 上报水印
                RouteProvider.getInstance().getService(HttpService.class).post(
                        WaterMarkRequestType.get().getWatermarkInsertUri(),
                        headers,
                        param, new HttpResponse<WMResponseModel>() {
                            @Override
                            public void onFailed(Exception e) {
                                // The entries stay in the cache, so a later push picks them up and
                                // retries them.
                                releaseUploading(summitWaterMarks);
                                LogUtils.e("暗水印上传失败，" + e.getMessage());
                            }

                            @Override
                            public void onSucceed(WMResponseModel responseInfo) {
                                // 上报成功，删除在批量水印
                                WMCache.deletePreSummitData(summitWaterMarks);
                                releaseUploading(summitWaterMarks);
                                // 记录WMKey为已经上传过的
                                for (WMCacheItemModel itemModel : summitWaterMarks) {
                                    // Only type-0 keys are remembered, which matches the
                                    // once-per-key rule in push; records of any other type are
                                    // never suppressed.
                                    if (itemModel != null && itemModel.getMarkType() == 0) {
                                        // 仅记录markType为0的
                                        saveUploadedKey(itemModel.getKey());
                                    }
                                }
                                LogUtils.e("暗水印上传成功，statusCode = " + responseInfo.getCode());
                            }
                        }
                );
            }
        });
    }

    /**
     * Appends while the list has at most 200 keys. At 201 keys, the next call replaces the list
     * with its newest 100 keys, indices 101 to 200, and then appends the key.
     */
    private void saveUploadedKey(String wmKey) {
        int keySize = mUploadedKeyList.size();
        if (keySize <= 200) {
            mUploadedKeyList.add(wmKey);
        } else {
            // The replaced list loses its older keys, so push will accept a type-0 record for one
            // of those keys again.
            List<String> temp = new ArrayList<>();
            for (int i = keySize - 100; i < keySize; i++) {
                temp.add(mUploadedKeyList.get(i));
            }
            mUploadedKeyList = temp;
            mUploadedKeyList.add(wmKey);
        }
    }

}
