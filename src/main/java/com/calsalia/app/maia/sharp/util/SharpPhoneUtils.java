/*
 * Collects device and network facts for event reporting: a persistent device identifier, screen
 * size, WiFi and connectivity info, and a numeric network code. getDeviceId reads an identifier,
 * or derives one, and caches it in the "data" preferences file so later calls return the same
 * value. The network helpers take their context from SharpGlobalConfig.getApplicationContext, so
 * that context must be available before they run. getNetworkValue builds on getNetworkConnectInfo,
 * which uses getNetworkInfo and getTelephonyNetworkType to classify the active connection.
 * getWifiInfo, getNetworkType, getTelephonyNetworkType and isNetworkConnected check their
 * permission first and return null, "0" or false when it is denied.
 */
package com.calsalia.app.maia.sharp.util;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.core.content.ContextCompat;

import com.calsalia.app.maia.sharp.config.SharpGlobalConfig;

import java.util.UUID;

/**
 * 设备与网络信息工具类
 */
public class SharpPhoneUtils {

    /**
     * Preference file and key under which getDeviceId caches the identifier. Changing either makes
     * existing installs lose the cached value and derive it again.
     */
    public static final String FILE_NAME = "data";
    public static final String DEVICE_ID = "deviceId";

    /**
     * 获取设备 ID
     *
     * @param context context
     * @return 设备 ID
     */
    public static String getDeviceId(Context context) {

        // 本地缓存
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // Returns an empty string, not null, when no preferences object is available.
        if (null == preferences) return ""; // null return

        // 首先读取本地缓存的设备id
        String deviceId = preferences.getString(DEVICE_ID, "");

        // The sources are tried only when nothing is cached, so the first value found stays fixed
        // on later calls even if a source would now return something different.
        if (TextUtils.isEmpty(deviceId)) {
            // 依次尝试：IMEI（Android 10 以下且有权限）、AndroidID、根据硬件信息生成的UUID

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && checkStatePermission(context)) {
                // 读取手机设备 id
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // An exception from getDeviceId, such as a SecurityException, is swallowed, and
                // the next source is tried.
                try {
                    if (null != telephonyManager) {
                        deviceId = telephonyManager.getDeviceId();
                    }
                } catch (Exception ignored) {

                }
            }

            if (TextUtils.isEmpty(deviceId)) {
                // getAndroidId may return null, which TextUtils.isEmpty treats like an empty
                // string, so the UUID step still runs.
                deviceId = getAndroidId(context);
            }

            if (TextUtils.isEmpty(deviceId)) {
                // Dashes are stripped, so a 36-character UUID string becomes 32 hex characters. If
                // getDeviceUUID failed, it returns an empty string and nothing is cached.
                deviceId = getDeviceUUID().replace("-", "");
            }
        }

        // 设备 id 不为空
        if (!TextUtils.isEmpty(deviceId)) {
            // Runs on every non-empty result, including one just read from the cache, so the same
            // value is written again; apply() writes asynchronously.
            SharedPreferences.Editor edit = preferences.edit();
            edit.putString(DEVICE_ID, deviceId);
            edit.apply();
        }

        return deviceId;
    }

    /**
     * 获取当前设备的AndroidID
     *
     * @param context context
     * @return AndroidID
     */
    public static String getAndroidId(Context context) {

        return Settings.System.getString(
                context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

    }

    /**
     * 根据硬件信息生成UUID
     *
     * @return UUID
     */
    public static String getDeviceUUID() {
        try {
            // Each Build string adds one digit, its length mod 10, after the fixed prefix. For
            // example, a BRAND of length 7 adds "7" and a MODEL of length 12 adds "2".
            String devIDShort = "171120" +
                    Build.BOARD.length() % 10 + Build.BRAND.length() % 10 +
                    Build.DEVICE.length() % 10 + Build.HARDWARE.length() % 10 +
                    Build.ID.length() % 10 + Build.MODEL.length() % 10 +
                    Build.PRODUCT.length() % 10 + Build.SERIAL.length() % 10;

            // The two halves of the UUID come from the hash codes of the digit string and of
            // Build.SERIAL, so the same build properties always give the same UUID string.
            return new UUID(devIDShort.hashCode(), Build.SERIAL.hashCode()).toString();
        } catch (Exception exception) {
            // Any exception while reading the Build fields gives an empty string, which
            // getDeviceId does not cache.
            return "";
        }
    }

    /**
     * 获取屏幕宽度
     *
     * @param context context
     * @return 宽度
     */
    public static int getScreenWidthPixels(Context context) {
        // Width and height are both read from the given context's resources, not from the
        // configured application context.
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return metrics.widthPixels;
    }

    /**
     * 获取屏幕高度
     *
     * @param context context
     * @return 高度
     */
    public static int getScreenHeightPixels(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return metrics.heightPixels;
    }

    /**
     * 获取 WifiInfo
     *
     * @return WifiInfo
     */
    public static WifiInfo getWifiInfo() {
        // Checked first, so a missing ACCESS_WIFI_STATE permission returns null without calling
        // WifiManager.
        if (ContextCompat.checkSelfPermission(SharpGlobalConfig.getApplicationContext(), Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        WifiManager wifiManager = (WifiManager) SharpGlobalConfig.getApplicationContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) return null;

        return wifiManager.getConnectionInfo();
    }

    /**
     * 获取网络信息
     *
     * @return NetworkInfo
     */
    public static NetworkInfo getNetworkInfo() {
        // Returns null when the service is unavailable or no network is active;
        // getNetworkConnectInfo treats null as not connected.
        ConnectivityManager connectivityManager = (ConnectivityManager) SharpGlobalConfig.getApplicationContext().
                getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return null;
        return connectivityManager.getActiveNetworkInfo();
    }

    /**
     * 获取当前的网络类型。
     *
     * @return  “WIFI”或“MOBILE”，
     */
    public static String getNetworkType() {
        // A denied permission gives null, while a missing service or missing active network gives
        // an empty string, so callers can tell the two cases apart.
        if (ContextCompat.checkSelfPermission(SharpGlobalConfig.getApplicationContext(), Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) SharpGlobalConfig.getApplicationContext().
                getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null) return "";

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) return "";

        // Returns the platform's type name for the active network.
        return networkInfo.getTypeName();
    }

    /**
     * 使用特定权限检查
     *
     * @return bool
     */
    public static boolean checkStatePermission(Context context) {
        // getDeviceId uses this to decide whether the telephony identifier may be tried at all.
        return ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 获取手机网络类型
     *
     * @return 手机网络类型
     */
    public static String getTelephonyNetworkType() {

        TelephonyManager telephonyManager = (TelephonyManager) SharpGlobalConfig.getApplicationContext().
                getSystemService(Context.TELEPHONY_SERVICE);

        // Returns "0", the platform's unknown network type, when the service or the
        // READ_PHONE_STATE permission is missing. getNetworkConnectInfo sends that value to its
        // default branch.
        if (null == telephonyManager || ContextCompat.checkSelfPermission(SharpGlobalConfig.getApplicationContext(),
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return String.valueOf(0);
        }

        // NETWORK_TYPE_LTE    4G 网络
        // NETWORK_TYPE_NR    5G 网络, API 版本 29+
        return String.valueOf(telephonyManager.getNetworkType());
    }

    /**
     * 判断网络是否可用
     *
     * @return bool
     */
    public static boolean isNetworkConnected() {
        // Needs both the permission and an active network. Only isAvailable is checked here, while
        // getNetworkConnectInfo also requires isConnected.
        if (ContextCompat.checkSelfPermission(SharpGlobalConfig.getApplicationContext(),
                Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) SharpGlobalConfig.getApplicationContext().
                getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null) return false;

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return false;
        }

        return networkInfo.isAvailable();
    }

    /**
     * 网络标识，0代表未知；1代表WiFi；2代表2G；3代表3G；4代表4G；5代表5G；6代表未联网
     *
     * @return int
     */
    public static int getNetworkValue() {
        // Maps the two-element result of getNetworkConnectInfo to a single code. A first element
        // other than "1" gives 6; otherwise the second element is parsed.
        String[] connectInfo = SharpPhoneUtils.getNetworkConnectInfo();
        if (connectInfo.length != 2) return 0;
        // Every ["0","0"] result reaches this branch and yields 6. That includes the unknown-type,
        // non-mobile and no-permission cases as well as no network at all.
        if (!TextUtils.equals(connectInfo[0], String.valueOf(1))) {
            return 6;
        }

        int netValue = 0;
        // Example: ["1","4"] parses to 4 and ["1","1"] for WiFi gives 1. A parse failure is
        // printed and leaves 0.
        try {
            netValue = Integer.parseInt(connectInfo[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return netValue;
    }

    /**
     * 获取网络状态
     *
     * @return String[] 网络状态
     */
    public static String[] getNetworkConnectInfo() {
        // The first element is "1" when the network is classified and connected and "0" otherwise;
        // the second element is the class: 1 for WiFi, 2 to 5 for 2G to 5G, and 0 for unknown.
        NetworkInfo info = SharpPhoneUtils.getNetworkInfo();
        String[] mDataInfo = new String[2];
        //能用，连接（不显示）
        if (info != null && info.isAvailable() && info.isConnected()) {
            //WIFI连接
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                mDataInfo[0] = String.valueOf(1);
                mDataInfo[1] = String.valueOf(1);
                return mDataInfo;
            } else if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
                mDataInfo[0] = String.valueOf(0);
                mDataInfo[1] = String.valueOf(0);
                return mDataInfo;
            }

            String networkType = SharpPhoneUtils.getTelephonyNetworkType();
            //特殊情况
            if (networkType == null) {
                mDataInfo[0] = String.valueOf(0);
                mDataInfo[1] = String.valueOf(0);
                return mDataInfo;
            }

            // Parses the decimal string from getTelephonyNetworkType back into the platform
            // constant; for example, "13" gives 13 and lands in the LTE branch.
            int networkTypeValue = Integer.valueOf(networkType);
            switch (networkTypeValue) {
                //这几种都被当做2G
                case TelephonyManager.NETWORK_TYPE_GPRS: // GPRS    1
                case TelephonyManager.NETWORK_TYPE_EDGE:  // EDGE   2
                case TelephonyManager.NETWORK_TYPE_CDMA:  // CDMA   4
                case TelephonyManager.NETWORK_TYPE_1xRTT:  // 1xRTT   7
                case TelephonyManager.NETWORK_TYPE_IDEN:  // iDEN      11
                    mDataInfo[0] = String.valueOf(1);
                    mDataInfo[1] = String.valueOf(2);
                    break;
                //3G
                case 12:
                case TelephonyManager.NETWORK_TYPE_UMTS: // UMTS   3
                case TelephonyManager.NETWORK_TYPE_EVDO_0: // EVDO 0   5
                case TelephonyManager.NETWORK_TYPE_EVDO_A:  // EVDO A   6
                case TelephonyManager.NETWORK_TYPE_HSDPA:  // HSDPA    8
                case TelephonyManager.NETWORK_TYPE_HSUPA:  // HSUPA    9
                case TelephonyManager.NETWORK_TYPE_HSPA:  // HSPA     10
                case TelephonyManager.NETWORK_TYPE_EHRPD:  // eHRPD   14
                case TelephonyManager.NETWORK_TYPE_HSPAP: // HSPA+   15
                    mDataInfo[0] = String.valueOf(1);
                    mDataInfo[1] = String.valueOf(3);
                    break;
                //4G
                case TelephonyManager.NETWORK_TYPE_LTE:  // LTE    13
                    mDataInfo[0] = String.valueOf(1);
                    mDataInfo[1] = String.valueOf(4);
                    break;
                case TelephonyManager.NETWORK_TYPE_NR:
                    mDataInfo[0] = String.valueOf(1);
                    mDataInfo[1] = String.valueOf(5);
                    break;
                // Any other type, including 0 when the phone-state permission is missing, ends up
                // here as ["0","0"].
                default:
                    mDataInfo[0] = String.valueOf(0);
                    mDataInfo[1] = String.valueOf(0);
                    break;

            }
            return mDataInfo;
        } else {
            // 这里是没网
            mDataInfo[0] = String.valueOf(0);
            // Covers no active network, and a network that is unavailable or not yet connected.
            mDataInfo[1] = String.valueOf(0);
            return mDataInfo;
        }
    }
}
