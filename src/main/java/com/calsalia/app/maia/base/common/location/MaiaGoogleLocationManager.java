/*
 * Gets one device position from the platform LocationManager and hands it to a Callback as a
 * MaiaLocation on the main thread. getLocationSync first asks for runtime permission through
 * RxPermissions on the top FragmentActivity when needed. getLocationSyncAfterRequestPermission
 * then checks the manager, permissions and providers, registers the network and GPS listeners, and
 * polls every 200 ms until a listener stores a fix or the wait runs out. The listeners write the
 * volatile mGpsLocation and mNetworkLocation fields that the polling reads. After the callback,
 * the listeners are removed and the fixes cleared, so each request starts fresh.
 */
package com.calsalia.app.maia.base.common.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.calsalia.app.maia.base.common.provider.TopActivityProvider;
import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.util.ExecutorUtils;
import com.calsalia.app.maia.base.util.LogUtils;

import com.tbruyelle.rxpermissions3.RxPermissions;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * Google 信息定位管理类
 */
@SuppressLint("MissingPermission")
public final class MaiaGoogleLocationManager {

  /**
   * 获取定位所需要的权限
   */
  public static final String[] PERMISSIONS = new String[]{
      Manifest.permission.ACCESS_FINE_LOCATION,
      Manifest.permission.ACCESS_COARSE_LOCATION,
  };

  /**
   * 回调结果监听器
   */
  public interface Callback {

    void onResult(MaiaLocation location);
  }

  /**
   * 单例实例
   */
  public static volatile MaiaGoogleLocationManager mInstance;

  /**
   * Re-fetches the system LocationManager if it is still null, so a failed lookup in the
   * constructor gets retried; returns whether a manager is now available.
   */
  private boolean checkLocationManagerNotNull() {
    if (mLocationManager == null) {
      mLocationManager = (LocationManager) GlobalConfig.getApplication()
          .getSystemService(Context.LOCATION_SERVICE);
    }
    return mLocationManager != null;
  }

  /**
   * True only if both fine and coarse location are granted; a single missing permission makes it
   * false.
   */
  private boolean checkPermissionAllGranted() {
    for (String permission : PERMISSIONS) {
      if (ContextCompat.checkSelfPermission(GlobalConfig.getApplication(), permission)
          != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }
    return true;
  }

  /**
   * 获取当前最好的定位
   */
  private Location getBestLocation() {
    // A GPS fix wins over a network fix whenever both exist, whichever is newer; null means
    // neither listener has reported since the last reset.
    if (mGpsLocation != null) {
      return mGpsLocation;
    } else if (mNetworkLocation != null) {
      return mNetworkLocation;
    }

    return null;
  }

  /**
   * 获取管理器实例
   */
  public static MaiaGoogleLocationManager getInstance() {
    // Double-checked locking on the volatile mInstance, so concurrent first calls still share one
    // instance.
    if (mInstance == null) {
      synchronized (MaiaGoogleLocationManager.class) {
        if (mInstance == null) {
          mInstance = new MaiaGoogleLocationManager();
        }
      }
    }
    return mInstance;
  }

  /**
   * 权限就绪后发起定位请求
   *
   * @param maxWaitTime 最大等待时长（毫秒）
   */
  private void getLocationSyncAfterRequestPermission(long maxWaitTime,
      @NonNull final Callback callback) {
    // The checks run in the order manager, permission, providers. The first failure decides the
    // code (1002, 1001 or 1000) and calls back at once on the calling thread.
    if (!checkLocationManagerNotNull()) {
      callback.onResult(new MaiaLocation(null, null, 0, "无法获取GPS信息", 1002));
      return;
    }

    if (!checkPermissionAllGranted()) { // 未授权直接返回
      callback.onResult(new MaiaLocation(null, null, 0, "用户未授权", 1001));
      return;
    }

    // GPS 服务未开启直接返回
    if (!isOPen()) {
      callback.onResult(new MaiaLocation(null, null, 0, "GPS服务未开启", 1000));
      return;
    }

    // Registers again when the constructor ran before permission was granted, or when the previous
    // request removed the listeners and cleared this flag.
    if (!mIsInitSuccess) {
      mIsInitSuccess = initGpsRequest();
    }

    ExecutorUtils.submitSync(new Runnable() {
      @Override
      public void run() {
        mStartTime = System.currentTimeMillis();
      }
    });

    ExecutorUtils.submitSync(new Runnable() {
      @Override
      public void run() {
        // Checks every 200 ms, measured from mStartTime set by the previous task; with the default
        // 30000 ms wait that is about 150 checks. An interrupt is only printed, and the loop
        // carries on.
        while (getBestLocation() == null && System.currentTimeMillis() - mStartTime <= maxWaitTime) {
          try {
            Thread.sleep(200);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
      }
    });

    ExecutorUtils.submitSync(new Runnable() {
      @Override
      public void run() {
        // Posting to the main looper runs the callback and the teardown on the main thread,
        // whatever thread did the polling.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
          @Override
          public void run() {
            if (getBestLocation() == null) {

              callback.onResult(new MaiaLocation(null, null, 0, "无法获取GPS信息", 1002));

            } else {

              // Uses the double constructor, so a latitude of 31.5 becomes the string "31.5";
              // locationType is 0 for this manager.
              callback.onResult(
                  new MaiaLocation(getBestLocation().getLatitude(), getBestLocation().getLongitude(),
                      0, "成功", 0));
            }

            // Teardown runs after every outcome. Without clearing the stored fixes, the next
            // request's polling would end at once on the old position; resetting the flag makes
            // the next call register the listeners again.
            removeAllUpdates();
            mIsInitSuccess = false;
            mGpsLocation = null;
            mNetworkLocation = null;
          }
        });

      }
    });
  }

  /**
   * 管理用的定位管理器
   */
  public LocationManager mLocationManager;

  /**
   * 等待时长
   */
  public static final long MAX_WAIT_TIME = 30 * 1000;

  /**
   * 网络定位节点
   */
  public volatile Location mNetworkLocation;

  /**
   * gps定位节点
   */
  public volatile Location mGpsLocation;

  /**
   * 开始时间节点
   */
  public volatile long mStartTime;

  /**
   * 是否初始化成功
   */
  public boolean mIsInitSuccess;

  /**
   * 网络位置监听器
   */
  public LocationListener mNetworkLocationListener = new LocationListener() {
    @Override
    public void onLocationChanged(Location location) {
      // The polling reads this only when no GPS fix has been stored.
      mNetworkLocation = location;
      LogUtils.e(
          "latitude ：" + location.getLatitude() + " ；longitude = " + location.getLongitude());
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }
  };

  /**
   * 精确位置监听器
   */
  public LocationListener mGpsLocationListener = new LocationListener() {
    @Override
    public void onLocationChanged(Location location) {
      mGpsLocation = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }
  };

  /**
   * Registers the listeners right away if permission is already granted and a provider is on;
   * otherwise mIsInitSuccess stays false and the first request retries.
   */
  public MaiaGoogleLocationManager() {
    mLocationManager = (LocationManager) GlobalConfig.getApplication()
        .getSystemService(Context.LOCATION_SERVICE);
    mIsInitSuccess = initGpsRequest();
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
   * @param callback 定位结果回调
   */
  public void getLocationSync(long maxWaitTime, @NonNull final Callback callback) {

    // Before Android 6.0, permissions are granted at install time, so the runtime prompt is
    // skipped and the checks in the next method decide.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !checkPermissionAllGranted()) { // 6.0 之上动态授权
      Activity topActivity = TopActivityProvider.getInstance().getTopActivity();
      // RxPermissions needs a FragmentActivity; any other top activity, or none, ends the request
      // with code 1001 without prompting.
      if (topActivity instanceof FragmentActivity) {
        new RxPermissions((FragmentActivity) topActivity).request(PERMISSIONS).subscribe(new Consumer<Boolean>() {
          @Override
          public void accept(Boolean granted) {
            if (granted) {
              getLocationSyncAfterRequestPermission(maxWaitTime, callback);
            } else {
              callback.onResult(new MaiaLocation(null, null, 0, "用户未授权", 1001));
            }
          }
        });
      } else {
        callback.onResult(new MaiaLocation(null, null, 0, "用户未授权", 1001));
      }
    } else {
      getLocationSyncAfterRequestPermission(maxWaitTime, callback);
    }
  }

  /**
   * 当前定位服务（GPS或网络）是否开启
   */
  private boolean isOPen() {

    // Either provider being enabled is enough. Both callers reach this only after the manager null
    // check has passed.
    boolean isGPSEnable = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

    boolean isNetworkEnable = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

    return isGPSEnable || isNetworkEnable;
  }

  /**
   * 初始化GPS定位请求
   */
  private boolean initGpsRequest() {

    // Registration is skipped unless the manager exists, both permissions are granted and at least
    // one provider is on.
    if (!checkLocationManagerNotNull() || !checkPermissionAllGranted() || !isOPen()) {
      return false;
    }

    boolean registered = false;
    try {
      // Asks for updates with a minimum interval of 1000 ms and a minimum distance of 100 m. Each
      // provider has its own try, so if one fails the other can still register and set registered
      // to true.
      mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 100,
          mNetworkLocationListener);
      registered = true;
    } catch (Exception e) {
      e.printStackTrace();
    }

    try {
      mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 100,
          mGpsLocationListener);
      registered = true;
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Returns true once the checks pass and at least one registration succeeded.
    return registered;
  }

  private void removeAllUpdates() {
    // Does nothing without a manager. Removal errors are logged rather than thrown, so the
    // teardown in the posted callback still finishes.
    if (mLocationManager == null)
      return;
    try {
      if (mNetworkLocationListener != null) {
        mLocationManager.removeUpdates(mNetworkLocationListener);
      }
      if (mGpsLocationListener != null) {
        mLocationManager.removeUpdates(mGpsLocationListener);
      }
    } catch (Exception e) {
      LogUtils.e(e);
    }
  }
}
