// Stand-in for the Tencent Location SDK (not served): a position with its address.
package com.tencent.map.geolocation;

public interface TencentLocation {
    double getLatitude();

    double getLongitude();

    String getAddress();

    Integer getAreaStat();

    String getNation();

    String getProvince();

    String getCity();

    String getCityCode();

    String getDistrict();

    String getStreet();

    String getTown();

    String getVillage();
}
