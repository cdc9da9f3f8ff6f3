/*
 * Gets one position from the Tencent location SDK and hands it to a Callback as a MaiaLocation on
 * the main thread. getLocationSync requests runtime permission through RxPermissions on the top
 * FragmentActivity when needed. getLocationSyncAfterRequestPermission then clears mLocation, asks
 * the SDK for one fresh fix with the listener on the main looper, and polls every 200 ms until a
 * result is stored or the wait expires. mLocation is the only state shared between the SDK
 * listener and the polling task.
 */
package com.calsalia.app.maia.base.common.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.calsalia.app.maia.base.common.provider.TopActivityProvider;
import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.util.ExecutorUtils;
import com.calsalia.app.maia.base.util.LogUtils;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;

import com.tbruyelle.rxpermissions3.RxPermissions;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * 腾讯定位管理器
 */
@SuppressLint("MissingPermission")
public final class MaiaTencentLocationManager {

    /**
     * All four permissions, including storage and extra location commands, must be granted before
     * a request proceeds; RxPermissions asks for this same array.
     */
    public static final String[] PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS
    };

    /**
     * Start of the current wait; its own task writes it, and the polling loop reads it.
     */
    public long mStartTime;

    public static volatile MaiaTencentLocationManager mInstance;

    /**
     * Result slot: null while waiting, then set by the listener, read by the polling and handed to
     * the callback.
     */
    public volatile MaiaLocation mLocation;

    /**
     * 等待时长
     */
    public static final long MAX_WAIT_TIME = 30 * 1000;

    public TencentLocationListener mTencentLocationListener = new TencentLocationListener() {




        @Override
        public void onLocationChanged(TencentLocation tencentLocation, int i, String s) {
            // SDK code 0 becomes code 0 with coordinates and address parts. Codes 1 and 2 keep
            // their own values, and any other value becomes 404. Every failure result has null
            // coordinates.
            if (i == 0) { // 定位成功
                mLocation = new MaiaLocation(
                        String.valueOf(tencentLocation.getLatitude()),//纬度
                        String.valueOf(tencentLocation.getLongitude()), //经度
                        1, // 腾讯暂时统一写1
                        tencentLocation.getAddress(), //地址
                        tencentLocation.getAreaStat(),
                        tencentLocation.getNation(), //国家
                        tencentLocation.getProvince(), //省份
                        tencentLocation.getCity(),  //城市
                        tencentLocation.getCityCode(), //城市编码
                        tencentLocation.getDistrict(), //区县
                        tencentLocation.getStreet(),  //街道
                        tencentLocation.getTown(),  //乡镇
                        tencentLocation.getVillage(), //村
                        "定位成功", 0
                );
            } else if (i == 1) { //网络错误
                mLocation = new MaiaLocation(
                        null, //纬度
                        null,     //经度
                        1,   // 腾讯暂时统一写1
                        "网络问题引起的定位失败", //信息
                        1     //code
                );
            } else if (i == 2) {  //GPS, Wi-Fi 或基站错误
                mLocation = new MaiaLocation(
                        null, //纬度
                        null,     //经度
                        1,  // 腾讯暂时统一写1
                        "GPS, Wi-Fi 或基站错误引起的定位失败", //信息
                        2     //code
                );
            } else { // 未知原因
                mLocation = new MaiaLocation(
                        null, //纬度
                        null,     //经度
                        1,  // 腾讯暂时统一写1
                        "未知原因引起的定位失败", //信息
                        404     //code
                );
            }

            LogUtils.i("======== 移除位置监听器成功 ========");
        }

        @Override
        public void onStatusUpdate(String s, int i, String s1) {

        }
    };

    /**
     * Does no setup; the SDK is only reached when a request is made.
     */
    public MaiaTencentLocationManager() {

    }

    private boolean checkPermissionAllGranted() {
        // Returns false as soon as any one of the four permissions is missing.
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(GlobalConfig.getApplication(), permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 获取管理器实例
     */
    public static MaiaTencentLocationManager getInstance() {
        // Double-checked locking on the volatile mInstance, so concurrent first calls share one
        // instance.
        if (mInstance == null) {
            synchronized (MaiaTencentLocationManager.class) {
                if (mInstance == null) {
                    mInstance = new MaiaTencentLocationManager();
                }
            }
        }
        return mInstance;
    }

    private void getLocationSyncAfterRequestPermission(long maxWaitTime,
                                                       @NonNull final Callback callback) {

        // No check of whether location providers are enabled happens before the request.
        if (!checkPermissionAllGranted()) { // 未授权直接返回
            callback.onResult(new MaiaLocation(null, null, 1, "用户未授权", 1001));
            return;
        }

        // Cleared before the request, so the polling waits for this request's result instead of
        // ending on the previous one.
        mLocation = null;
        // One-shot request; passing the main looper makes the listener run on the main thread.
        TencentLocationManager.getInstance(GlobalConfig.getApplication()).requestSingleFreshLocation(null, mTencentLocationListener, Looper.getMainLooper());

        ExecutorUtils.submitSync(new Runnable() {
            @Override
            public void run() {
                mStartTime = System.currentTimeMillis();
            }
        });

        ExecutorUtils.submitSync(new Runnable() {
            @Override
            public void run() {


                // Checks every 200 ms; with the default 30000 ms wait that is about 150 checks. On
                // timeout mLocation is still null, so the callback receives null rather than a
                // failure object.
                while (mLocation == null && System.currentTimeMillis() - mStartTime <= maxWaitTime) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Posting to the main looper runs the callback on the main thread, whatever thread
                // did the polling.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(mLocation);
                        }
                        // Logs the delivered result as JSON through the instrumented Gson call.
                        LogUtils.i(NBSGsonInstrumentation.toJson(new Gson(), mLocation));
                    }
                });


            }
        });
    }

    /**
     * 发起定位请求，最长等待{@link #MAX_WAIT_TIME}，结果通过回调返回。
     *
     * @param callback 定位结果回调
     */
    public void getLocationSync(@NonNull final Callback callback) {
        getLocationSync(MAX_WAIT_TIME, callback);
    }

    /**
     * 发起定位请求，必要时先申请定位权限，结果通过回调返回。
     *
     * @param maxWaitTime 最大等待时长（毫秒）
     * @param callback    定位结果回调
     */
    public void getLocationSync(long maxWaitTime, @NonNull final Callback callback) {

        // Before Android 6.0, permissions come from install time, so the request goes straight on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !checkPermissionAllGranted()) { // 6.0 之上动态授权
            Activity topActivity = TopActivityProvider.getInstance().getTopActivity();
            // Without a FragmentActivity on top, no prompt can be shown. This path reports 1002,
            // whereas a refused prompt reports 1001.
            if (topActivity instanceof FragmentActivity) {
                new RxPermissions((FragmentActivity) topActivity).request(PERMISSIONS).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) {

                        if (granted) {
                            getLocationSyncAfterRequestPermission(maxWaitTime, callback);
                        } else {
                            callback.onResult(new MaiaLocation(null, null, 1, "用户未授权", 1001));
                        }
                    }
                });
            } else {
                callback.onResult(new MaiaLocation(null, null, 1, "无法获取GPS信息", 1002));
            }
        } else {
            getLocationSyncAfterRequestPermission(maxWaitTime, callback);
        }
    }

    /**
     * 回调结果监听器
     */
    public interface Callback {
        void onResult(MaiaLocation location);
    }

}
