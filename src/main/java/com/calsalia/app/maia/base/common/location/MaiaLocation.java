/*
 * Location result handed to both location managers' callbacks: string coordinates, a locationType,
 * optional address parts, a message and a status code. Each constructor fills a different subset
 * and leaves the remaining fields null.
 */
package com.calsalia.app.maia.base.common.location;

public class MaiaLocation {

    public String latitude;         //纬度
    public String longitude;        //经度
    /**
     * The Google manager passes 0 here and the Tencent manager passes 1.
     */
    public int locationType;        //定位类型
    public String address;          //地址
    public Integer areaStat;
    public String nation;           //国家
    public String province;         //省份
    public String city;             //城市
    public String cityCode;         //城市中心的编码
    public String district;         //区县
    public String street;           //街道
    public String town;             //乡镇
    public String village;          //村
    public String message;          //信息
    /**
     * Besides the codes listed, the Tencent manager also sets 1 for network errors, 2 for GPS,
     * Wi-Fi or cell errors, and 404 for unknown failures.
     */
    public int code;               //code信息(0：定位成功  1001:用户未授权  1000:GPS未开启  1002:无法获取位置信息)

    /**
     * Converts with String.valueOf, so 31.2304 becomes "31.2304", and the address fields stay
     * null. A call with null literals for the coordinates cannot bind to double, so it picks the
     * String overload instead.
     */
    public MaiaLocation(double lat, double lng, int locationType, String msg, int code) {
        this.latitude = String.valueOf(lat);
        this.longitude = String.valueOf(lng);
        this.locationType = locationType;
        this.message = msg;
        this.code = code;
    }

    /**
     * Full form, used for a successful Tencent fix; every argument is copied as given, nulls
     * included.
     */
    public MaiaLocation(String latitude, String longitude, int locationType, String address, Integer areaStat, String nation, String province, String city, String cityCode, String district, String street, String town, String village, String message, int code) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.locationType = locationType;
        this.address = address;
        this.areaStat = areaStat;
        this.nation = nation;
        this.province = province;
        this.city = city;
        this.cityCode = cityCode;
        this.district = district;
        this.street = street;
        this.town = town;
        this.village = village;
        this.message = message;
        this.code = code;
    }

    /**
     * Coordinates may be null, as in every failure result the managers build; areaStat and all
     * address fields stay null.
     */
    public MaiaLocation(String latitude, String longitude, int locationType, String message, int code) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.locationType = locationType;
        this.message = message;
        this.code = code;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public int getLocationType() {
        return locationType;
    }

    public String getAddress() {
        return address;
    }

    public Integer getAreaStat() {
        return areaStat;
    }

    public String getNation() {
        return nation;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getTown() {
        return town;
    }

    public String getVillage() {
        return village;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }
}
