/*
 * One watermark record in the upload request: WaterMarkStack.pushToService builds one instance per
 * cached entry, fills device, app, network, location and page fields, and sends the list under
 * "wmList". The setters only assign, so any field that is never set stays null.
 */
package com.calsalia.app.maia.watermark.model;

import java.io.Serializable;

public class WMItemModel implements Serializable {

    /**
     * 水印key
     */
    public String wmKey;

    /**
     * 机器码
     */
    public String deviceKey;

    /**
     * 系统版本
     */
    public String osVersion;

    /**
     * 手机品牌名称
     */
    public String brand;

    /**
     * 手机型号
     */
    public String model;

    /**
     * 用户账号
     */
    public String userAccount;

    /**
     * 版本号
     */
    public String appVersion;

    /**
     * 编译版本号
     */
    public String appBuildVersion;

    /**
     * 网络状态
     */
    public String networkType;

    /**
     * GPS经度
     */
    public String gpsLongitude;

    /**
     * GPS纬度
     */
    public String gpsLatitude;

    /**
     * 戳记地址
     */
    public String streetInfo;

    /**
     * 水印类型，如 1：截屏自动触发
     */
    public String markType;

    /**
     * 打点时间
     */
    public String markTime;

    /**
     * 自定义扩展值
     */
    public Object extendValue;

    /**
     * 埋点元素加密
     */
    public String encryptValue;

    /**
     * Coordinates arrive as String.valueOf of the location's doubles, and are set only when a
     * location was found.
     */
    public void setGpsLongitude(String gpsLongitude) {
        this.gpsLongitude = gpsLongitude;
    }

    public void setGpsLatitude(String gpsLatitude) {
        this.gpsLatitude = gpsLatitude;
    }

    public void setStreetInfo(String streetInfo) {
        this.streetInfo = streetInfo;
    }

    public void setMarkTime(String markTime) {
        this.markTime = markTime;
    }


    public void setWmKey(String wmKey) {
        this.wmKey = wmKey;
    }

    /**
     * The stack sets device key, user account, both app versions, network type and street info
     * only when they are non-empty, so missing values stay null.
     */
    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * The stack fills this with the same version name it puts in appVersion.
     */
    public void setAppBuildVersion(String appBuildVersion) {
        this.appBuildVersion = appBuildVersion;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    /**
     * Holds the cached int as text, e.g. 1 becomes "1".
     */
    public void setMarkType(String markType) {
        this.markType = markType;
    }

    /**
     * Stores the map reference as given; one upload passes the same extend-value map to every
     * item.
     */
    public void setExtendValue(Object extendValue) {
        this.extendValue = extendValue;
    }

    /**
     * Receives encrypted Gson JSON of the current page's WMEncryptModel, and stays null when there
     * is none.
     */
    public void setEncryptValue(String encryptValue) {
        this.encryptValue = encryptValue;
    }
}
