/*
 * Reports network state: whether an active connection is available, the telephony network type,
 * and an upgrade of that type when the service state shows an NR link. The connectivity and
 * telephony services come from the application held by GlobalConfig, while the permission checks
 * use the given FragmentActivity. adjust5G relies on getSubId to pick a subscription and on
 * isServiceStateFiveGAvailable to read its service state.
 */
package com.calsalia.app.maia.base.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.ServiceState;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.calsalia.app.maia.base.config.GlobalConfig;

public class NetUtils {
    public static boolean isNetworkConnected(){
        NetworkInfo networkInfo = getNetworkInfo();
        // When there is no active network the info is null, and the result is false.
        return networkInfo != null ? networkInfo.isAvailable() : false;
    }

    public static boolean isLoadErrorPage(Context context, String title){
        // Decides from the title alone: a null or empty title means an error page.
        if ( TextUtils.isEmpty(title) ){
            return true;
        }
        return false;
    }

    public static NetworkInfo getNetworkInfo(){
        ConnectivityManager conn =(ConnectivityManager) GlobalConfig.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conn == null) {
            return null;
        }
        return conn.getActiveNetworkInfo();
    }

    public static int getTelephonyNetworkType(FragmentActivity fragmentActivity) {
        TelephonyManager networkMgr = (TelephonyManager) GlobalConfig.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        int PERMISSION_GRANTED = ContextCompat.checkSelfPermission(fragmentActivity, Manifest.permission.READ_PHONE_STATE);

        if (networkMgr != null && PERMISSION_GRANTED == PackageManager.PERMISSION_GRANTED) {
            return networkMgr.getNetworkType();
        } else {
            // Without the phone-state permission or a telephony service, 0 is returned instead of
            // a real network type.
            return 0;
        }
    }

    /**
     * 更正网络类型
     */
    public static int adjust5G(FragmentActivity fragmentActivity,int networkType) {
        // Returns the given type unchanged unless the permission is granted and the API level is
        // at least 26, where TelephonyManager.getServiceState exists.
        if (ContextCompat.checkSelfPermission(fragmentActivity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= 26) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) fragmentActivity.getSystemService(Context.TELEPHONY_SERVICE);

                ServiceState serviceState = null;
                int subId = getSubId();
                if (subId == SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
                    serviceState = telephonyManager.getServiceState();
                } else {
                    // The per-subscription lookup is made by reflection; if it yields nothing
                    // usable, the default service state is used instead.
                    Object service =
                            ReflectionUtils.invokeMethod(telephonyManager, "android.telephony.TelephonyManager", "getServiceStateForSubscriber", new Class[]{int.class},
                                    subId);
                    if (service instanceof ServiceState) {
                        serviceState = (ServiceState) service;
                    }
                    if (serviceState == null) {
                        serviceState = telephonyManager.getServiceState();
                    }
                }

                if (null != serviceState) {
                    // The decision reads the text form of the service state rather than a typed
                    // field.
                    boolean isSupportfiveGA = isServiceStateFiveGAvailable(serviceState.toString());
                    if (isSupportfiveGA) {
                        networkType = 20;
                    }
                }
            } catch (Exception e) {
                // On any failure the incoming type is returned as it was.
                LogUtils.e(e);
            }
        }
        return networkType;
    }

    public static int getSubId() {
        int subId = SubscriptionManager.INVALID_SUBSCRIPTION_ID;
        // Below API 24 the invalid ID is kept, which sends adjust5G to the default service state.
        if (Build.VERSION.SDK_INT >= 24) {
            subId = SubscriptionManager.getDefaultDataSubscriptionId();
        }
        return subId;
    }

    public static boolean isServiceStateFiveGAvailable(String serviceState) {
        // For example, text containing nrState=CONNECTED gives true, while text containing
        // nrState=NONE gives false.
        return !TextUtils.isEmpty(serviceState) && (serviceState.contains("nrState=NOT_RESTRICTED") || serviceState.contains("nrState=CONNECTED"));
    }
}
