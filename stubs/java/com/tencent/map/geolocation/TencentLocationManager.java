// Stand-in for the Tencent Location SDK (not served): one fresh position from Android's
// LocationManager, with the address from android.location.Geocoder. Errors: 0 ok, 2 no position.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

public class TencentLocationManager {
    private static TencentLocationManager sInstance;
    private final Context mContext;

    private TencentLocationManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (sInstance == null) sInstance = new TencentLocationManager(context);
        return sInstance;
    }

    /** Returns 0 when the request is made; the result reaches the listener on the looper. */
    @SuppressWarnings({"deprecation", "MissingPermission"})
    public int requestSingleFreshLocation(TencentLocationRequest request, TencentLocationListener listener, Looper looper) {
        // The request argument is never read, so options set on it, such as its request level,
        // change nothing here.
        Looper target = looper != null ? looper : Looper.getMainLooper();
        Handler handler = new Handler(target);
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) return 1;
        try {
            String provider = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER
                    : lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : null;
            if (provider == null) {
                handler.post(() -> listener.onLocationChanged(new Loc(null, null), 2, "no location provider enabled"));
                return 0;
            }
            lm.requestSingleUpdate(provider, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    new Thread(() -> {
                        Address address = null;
                        try {
                            if (Geocoder.isPresent()) {
                                List<Address> list = new Geocoder(mContext, Locale.getDefault())
                                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                                if (list != null && !list.isEmpty()) address = list.get(0);
                            }
                        } catch (Exception ignored) {
                        }
                        Loc result = new Loc(location, address);
                        handler.post(() -> listener.onLocationChanged(result, 0, "OK"));
                    }).start();
                }

                @Override
                public void onStatusChanged(String p, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String p) {
                }

                @Override
                public void onProviderDisabled(String p) {
                }
            }, target);
        } catch (SecurityException e) {
            handler.post(() -> listener.onLocationChanged(new Loc(null, null), 2, e.getMessage()));
        }
        return 0;
    }

    private static final class Loc implements TencentLocation {
        private final Location l;
        private final Address a;

        Loc(Location location, Address address) {
            l = location;
            a = address;
        }

        private static String s(String v) {
            return v == null ? "" : v;
        }

        /**
         * These are the platform's WGS84 coordinates, while the SDK reports GCJ-02 by default, so
         * the same spot in China gives different numbers.
         */
        public double getLatitude() { return l == null ? 0 : l.getLatitude(); }
        public double getLongitude() { return l == null ? 0 : l.getLongitude(); }
        public String getAddress() { return a == null ? "" : s(a.getAddressLine(0)); }
        public Integer getAreaStat() { return a == null ? null : "CN".equals(a.getCountryCode()) ? 0 : 1; }
        public String getNation() { return a == null ? "" : s(a.getCountryName()); }
        public String getProvince() { return a == null ? "" : s(a.getAdminArea()); }
        public String getCity() { return a == null ? "" : s(a.getLocality()); }
        /**
         * Always empty here, as are town and village below, whatever the request asks for, whereas
         * the SDK's result can carry these values.
         */
        public String getCityCode() { return ""; }
        public String getDistrict() { return a == null ? "" : s(a.getSubLocality()); }
        public String getStreet() { return a == null ? "" : s(a.getThoroughfare()); }
        public String getTown() { return ""; }
        public String getVillage() { return ""; }
    }
}
