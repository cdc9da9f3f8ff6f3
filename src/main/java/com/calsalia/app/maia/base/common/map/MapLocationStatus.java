/*
 * Enumerates the map location providers, each pairing a numeric status code with a display
 * message.
 */
package com.calsalia.app.maia.base.common.map;

/** 地图定位服务商 */
public enum MapLocationStatus {

  AMAP(1, "高德"),TENCENT(2, "腾讯"),BAIDU(3, "百度");

  public int status ;

  public String message ;

  MapLocationStatus(int status, String message) {
    this.status = status ;
    this.message = message ;
  }

}
