/*
 * Gathers device and network facts: identifiers, MAC and IPv4 address, Wi-Fi and cellular signal,
 * network type, battery level, status bar height and an accessibility flag. Most methods are
 * static lookups against system services taken from the application held by GlobalConfig, and
 * return null, an empty string, 0 or false when a service, permission or value is missing. Device
 * ID lookup is layered: the activity overload requests READ_PHONE_STATE and then calls the Context
 * overload, which uses the value cached in shared preferences under DEVICE_ID first, falls back
 * through the telephony ID, Android ID and a build-derived UUID, and caches whatever it finds. MAC
 * lookup falls back in the same way, from the interface holding the local IPv4 address to wlan0 or
 * WifiInfo.
 */
package com.calsalia.app.maia.base.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.calsalia.app.maia.base.common.provider.PermissionProvider;
import com.calsalia.app.maia.base.config.GlobalConfig;

import com.tbruyelle.rxpermissions3.Permission;

import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.UUID;

public class PhoneUtils {

    /**
     * Shared-preferences key under which getDeviceId(Context) caches the resolved ID, so later
     * calls return the same value without querying the system again.
     */
    public static final String DEVICE_ID = "deviceId";

    /**
     * Returns null only when the connectivity service is missing; otherwise returns whatever the
     * manager reports as active, which can itself be null when nothing is connected.
     */
    public static NetworkInfo getNetworkInfo() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) GlobalConfig.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return null;
        }
        return connectivityManager.getActiveNetworkInfo();
    }

    /**
     * Asks for READ_PHONE_STATE through PermissionProvider and reports the ID asynchronously via
     * the listener; the actual lookup is delegated to getDeviceId(Context).
     */
    public static void getDeviceId(final FragmentActivity act, final DeviceIdListener listener) {
        PermissionProvider.getInstance().reqPermissions(act, new PermissionProvider.ReqPermissionsResult() {
            @Override
            public void granted(Permission permission, int totalCount, int allowCount, int denyCount) {
                // Success is reported only when every counted permission was allowed, so a partial
                // grant produces neither onSuccess nor onFails from this callback.
                if (totalCount == allowCount) {
                    String deviceId = getDeviceId(act);
                    listener.onSuccess(deviceId);
                }
            }

            @Override
            public void grantAll() {

            }

            @Override
            public void denied(Permission permission, int totalCount, int allowCount, int denyCount) {
                listener.onFails();
            }

            @Override
            public void deniedAlways(Permission permission, int totalCount, int allowCount, int denyCount) {
                listener.onFails();
            }
        }, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Used by getDeviceId(Context) to decide whether the telephony device ID may be read.
     */
    public static boolean checkStatePermission(Context context) {
        int result = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 获取设备MAC地址
     */
    public static String getMacAddress() {
        // The interface bound to the local IPv4 address is tried first; the version-specific
        // lookups below run only when that yields an empty string.
        String macAddress = getLocalMacAddressFromIp();

        if (!TextUtils.isEmpty(macAddress)) {
            return macAddress;
        }

        if (Build.VERSION.SDK_INT >= 23) {
            macAddress = getMacOnMarshmallow();
        } else {
            WifiInfo wifiInfo = getWifiInfo();
            if (wifiInfo != null) {
                macAddress = wifiInfo.getMacAddress();
            }
        }
        return macAddress;
    }

    /**
     * 根据 设备的Ip 获取MAC地址.
     */
    public static String getLocalMacAddressFromIp() {
        String mac_s = "";
        try {
            byte[] mac;
            InetAddress ip = getLocalInetAddress();
            NetworkInterface ne = NetworkInterface.getByInetAddress(ip);
            mac = ne.getHardwareAddress();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < mac.length; i++) {
                if (i != 0) {
                    sb.append(':');
                }
                // Masking with 0xff turns the signed byte into 0..255 before hex conversion.
                // One-digit results get a leading "0" (int 0 plus a String concatenates), so bytes
                // 0x0A and 0x1B become "0A:1B" after upper-casing.
                String s = Integer.toHexString(mac[i] & 0xff);
                sb.append(s.length() == 1 ? 0 + s : s);
            }
            mac_s = sb.toString().toUpperCase();
            LogUtils.e("+++++获取成功了" + mac_s);
        } catch (Exception e) {
            LogUtils.e("+++++获取失败了"+e.getMessage());
        }
        return mac_s;
    }

    /**
     * Walks every interface and its addresses and stops at the first one that is not loopback, has
     * no colon in its text form and is an Inet4Address; returns null if none qualifies or
     * enumeration fails.
     */
    public static InetAddress getLocalInetAddress() {
        InetAddress ip = null;
        try {
            //列举
            Enumeration<NetworkInterface> en_netInterface = NetworkInterface.getNetworkInterfaces();
            while (en_netInterface.hasMoreElements()) {//是否还有元素
                NetworkInterface ni = en_netInterface.nextElement();//得到下一个元素
                Enumeration<InetAddress> en_ip = ni.getInetAddresses();//得到一个ip地址的列举
                while (en_ip.hasMoreElements()) {
                    ip = en_ip.nextElement();
                    if (!ip.isLoopbackAddress() && ip.getHostAddress().indexOf(":") == -1) {
                        if (ip instanceof Inet4Address) { //如果是IPV4 的地址，不然就有可能是IPV6 的地址了。
                            LogUtils.e("++++获取成功了ip: " + ip.getHostAddress());
                            break;
                        } else {
                            // Rejected addresses are reset to null so that the check after the
                            // inner loop sees a non-null value only when an accepted IPv4 address
                            // caused the break.
                            ip = null;
                        }
                    } else {
                        ip = null;
                    }
                }
                // The inner break leaves only the address loop, so this second break is needed to
                // stop scanning further interfaces.
                if (ip != null) {
                    break;
                }
            }
        } catch (SocketException e) {
            LogUtils.e(e);
        }
        return ip;
    }

    /**
     * 6.0及以上适用
     */
    public static String getMacOnMarshmallow() {
        String mac = "";
        try {
            NetworkInterface intf = NetworkInterface.getByName("wlan0");
            if (intf == null) {
                return mac;
            }
            byte[] addressBytes = intf.getHardwareAddress();
            if (addressBytes == null) {
                return mac;
            }

            StringBuilder buf = new StringBuilder();
            for (int idx = 0; idx < addressBytes.length; idx++) {
                byte aByte = addressBytes[idx];
                // The last byte is written without a trailing colon. For a Byte argument %02X
                // prints the unsigned value, so byte -1 becomes "FF".
                if (idx == addressBytes.length - 1) {
                    buf.append(String.format("%02X", aByte));
                } else {
                    buf.append(String.format("%02X:", aByte));
                }
            }

            mac = buf.toString();
        } catch (Exception e) {
        }

        return mac;
    }

    /**
     * The third fallback source in getDeviceId(Context), used when the cache and telephony ID give
     * nothing.
     */
    public static String getAndroidId(Context context) {
        return Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 获取设备UUID
     */
    public static String getDeviceUUID() {
        try {
            String sbDeviceInfo = "171120"
                    + Build.BOARD.length() % 10
                    + Build.BRAND.length() % 10
                    + Build.DEVICE.length() % 10
                    + Build.HARDWARE.length() % 10
                    + Build.ID.length() % 10
                    + Build.MODEL.length() % 10
                    + Build.PRODUCT.length() % 10
                    + Build.SERIAL.length() % 10;

            UUID uuid = new UUID(sbDeviceInfo.hashCode(), Build.SERIAL.hashCode());
            return uuid.toString();
        } catch (Exception e) {
            LogUtils.e(e);
        }
        // Reached only when reading the build fields throws; getDeviceId(Context) then has no ID
        // to cache.
        return "";
    }

    @SuppressLint("MissingPermission")
    public static WifiInfo getWifiInfo() {
        if (ContextCompat.checkSelfPermission(GlobalConfig.getApplication(), Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        WifiManager wifi = (WifiManager) GlobalConfig.getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi == null) {
            return null;
        }
        return wifi.getConnectionInfo();
    }

    /**
     * 获取wifi信号强度
     */
    public static int getWifiStrengthLevel(Context context) {
        int wifiRssi =0;
        //取出wifi管理器
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        //获取wifi连接信息
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // A null BSSID means no access point is associated, in which case 0 is returned, the same
        // value as the lowest signal level.
        if(wifiInfo.getBSSID() != null){
            //获取wifi信号强度 -55dbm
            int rssi = wifiInfo.getRssi();
            //将其转成需要的信号强度参数
            //level的取值为【0~4】 对应【无信号，差，中等，较好，好 】五种状态
            int level = WifiManager.calculateSignalLevel(rssi, 5);
            wifiRssi = level;
            //输出看一下
            LogUtils.d(rssi + "|" + level);
        }
        return wifiRssi;
    }

    /**
     * Returns the TelephonyManager network type constant as text, e.g. LTE (13) becomes "13"; null
     * only when the telephony service is missing.
     */
    public static String getTelephonyNetworkType() {
        TelephonyManager manager = (TelephonyManager) GlobalConfig.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        if (manager == null) {
            return null;
        }

        int type = manager.getNetworkType();
        return String.valueOf(type);
    }

    /**
     * 获取设备品牌
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * 获取设备型号
     */
    public static String getSystemModel() {
        return Build.MODEL;
    }

    /**
     * 获取手机系统版本名称
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }


    /**
     * 获取手机状态栏高度
     */
    public static int getStatusBarHeight() {
        // Looks up the framework's status_bar_height dimension by name; 0 is returned when the
        // resource is not found.
        int result = 0;
        int resId = GlobalConfig.getApplication().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            result = GlobalConfig.getApplication().getResources().getDimensionPixelSize(resId);
        }
        return result;
    }

    /**
     * 获取当前网络类型
     */
    @SuppressLint("MissingPermission")
    public static String getNetworkType() {
        if (ContextCompat.checkSelfPermission(GlobalConfig.getApplication(), Manifest.permission.ACCESS_NETWORK_STATE) !=
                PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) GlobalConfig.getApplication().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return "";
        }
        NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
        if (activeNetworkInfo == null) {
            return "";
        }
        return activeNetworkInfo.getTypeName();
    }

    /**
     * 获取移动数据的信号强度
     */
    public static void getSignalStrength(final Context context, final SignalCallback signalCallback) {
        final TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

        // 开始监听
        PhoneStateListener mylistener = new PhoneStateListener() {
            @SuppressLint("NewApi")
            @Override
            //获取信号强度发生变化
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                super.onSignalStrengthsChanged(signalStrength);
                if (Build.VERSION.SDK_INT >= 23) {
                    LogUtils.d("onSignalStrengthsChanged: "+signalStrength.getLevel());
                    if (signalCallback != null) {
                        signalCallback.onSignalStrengths(signalStrength.getLevel());
                    }
                    tm.listen(this, PhoneStateListener.LISTEN_NONE);
                } else {
                    //信号强度值做SDK版本适配
                    tm.listen(this, PhoneStateListener.LISTEN_NONE);
                    String signalInfo = signalStrength.toString();
                    String[] params = signalInfo.split(" ");
                    if (tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE) {//4G网络 最佳范围   >-90dBm 越大越好
                        int Itedbm = Integer.parseInt(params[9]);
                        LogUtils.d("onSignalStrengthsChanged: "+Itedbm);
                    } else if (tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSDPA ||
                            tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSPA ||
                            tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSUPA ||
                            tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS){//3G网络 最佳范围  >-40dBm 越大越好  ps:中国移动3G获取不到  返回的其他值，该值为0
                        // 运营商固定按中国联通处理
                        final String operator = "中国联通";
                        if (operator.equals("中国移动")) {
                            LogUtils.d("onSignalStrengthsChanged: "+0);
                        } else if (operator.equals("中国联通")) {
                            LogUtils.d("onSignalStrengthsChanged: "+signalStrength.getCdmaDbm());
                        } else if (operator.equals("中国电信")) {
                            LogUtils.d("onSignalStrengthsChanged: "+signalStrength.getEvdoDbm());
                        }
                    } else if (tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_GPRS ||
                            tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_EDGE) {//2G网络 最佳范围  >-90dBm 越大越好
                        // Converts GSM ASU to dBm as ASU*2-113, e.g. ASU 20 gives -73 dBm.
                        int asu = signalStrength.getGsmSignalStrength()*2-113;
                        LogUtils.d("onSignalStrengthsChanged: "+asu);
                    } else {
                        int asu = signalStrength.getGsmSignalStrength()*2-113;
                        LogUtils.d("onSignalStrengthsChanged: "+asu);
                    }
                }
            }
        };
        tm.listen(mylistener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    /**
     * Receives the cellular signal level from getSignalStrength, called at most once per
     * registration.
     */
    public interface SignalCallback {
        /**
         * 移动数据网络信号强度等级
         */
        void onSignalStrengths(int level);
    }

    /**
     * Result of the permission-requesting getDeviceId overload: onFails when the permission is
     * denied, onSuccess with the ID once it is granted.
     */
    public interface DeviceIdListener {

        void onSuccess(String deviceId);

        void onFails();
    }

    /**
     * Resolution order is the cached preference value, then the telephony device ID (below API 29
     * and only with READ_PHONE_STATE), then the Android ID, then the build UUID with dashes
     * removed (36 characters become 32). Any non-empty result is written back to preferences, so
     * the first value found stays fixed for later calls.
     */
    public static String getDeviceId(Context context) {
        String deviceId = SharePreferenceUtils.getString(context, DEVICE_ID, "");
        if (StringUtils.isEmpty(deviceId)) {
            if (Build.VERSION.SDK_INT < 29) {
                if (checkStatePermission(context)) {
                    TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
                    if (telephonyManager != null) {
                        try {
                            deviceId = telephonyManager.getDeviceId();
                        } catch (Exception exp) {
                            LogUtils.e(exp);
                        }
                    }
                }
            }
            if (StringUtils.isEmpty(deviceId)) {
                deviceId = getAndroidId(context);
            }
            if (StringUtils.isEmpty(deviceId)) {
                deviceId = getDeviceUUID().replace("-","");
            }
        }

        if (StringUtils.isNotEmpty(deviceId)) {
            SharePreferenceUtils.put(context, DEVICE_ID, deviceId);
        }
        return deviceId;
    }

    /**
     * 设备是否处于高对比度文本模式
     */
    public static boolean isHighTextContrastEnabled() {
        try {
            AccessibilityManager am = (AccessibilityManager) GlobalConfig.getApplication().getSystemService(
                    Context.ACCESSIBILITY_SERVICE);
            if (am == null) {
                return false;
            }
            // Looks up the accessibility method by reflection; any lookup or invocation failure,
            // or a non-Boolean result, is treated as false.
            Method method = am.getClass().getMethod("isHighTextContrastEnabled");
            Object result = method.invoke(am);
            if (!(result instanceof Boolean)) {
                return false;
            }
            return (boolean) result;
        } catch (Exception e) {
            // ignore and return false below
        }
        return false;
    }

    /**
     * Returns true when the ID resolves to a color in this context, false when the lookup throws.
     */
    public static boolean isColorRes(Context context, int colorId) {
        try {
            ContextCompat.getColor(context, colorId);
            return true;
        } catch (Exception exp) {
            LogUtils.i(exp.getMessage());
        }
        return false;
    }
    /**
     * Returns false for a missing permission, missing manager or no active network; otherwise
     * reports the active network's isAvailable rather than its connection state.
     */
    @SuppressLint("MissingPermission")
    public static boolean isNetworkConnected() {
        if (ContextCompat.checkSelfPermission(GlobalConfig.getApplication(), Manifest.permission.ACCESS_NETWORK_STATE) !=
                PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) GlobalConfig.getApplication().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
        if (activeNetworkInfo == null) {
            return false;
        }
        return activeNetworkInfo.isAvailable();
    }

    /**
     * 获取手机的剩余电量
     */
    public static int getBatteryLevel(Context context) {
        int batteryLevel = 0;
        // API 21 and later read the capacity property, already a percentage.
        if (Build.VERSION.SDK_INT >= 21) {
            BatteryManager batteryManager = (BatteryManager)context.getSystemService(Context.BATTERY_SERVICE);
            batteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        } else {
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // Registering a null receiver returns the sticky battery intent without keeping a
            // registration, so nothing needs to be unregistered.
            Intent batteryStatus = new ContextWrapper(context.getApplicationContext()).registerReceiver(null, intentFilter);

            int batteryLevelTmp = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int batterySclaeTmp = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Scales the raw level to a percentage, e.g. level 45 with scale 50 gives 45*100/50 =
            // 90.
            batteryLevel = batteryLevelTmp * 100 / batterySclaeTmp;
        }
        return  batteryLevel;
    }
}
