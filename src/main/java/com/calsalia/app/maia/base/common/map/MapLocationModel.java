/*
 * Serializable coordinate pair plus address text, so it can be put into Intents or Bundles.
 */
package com.calsalia.app.maia.base.common.map;

import java.io.Serializable;

/**
 * 地图定位结果
 */
public class MapLocationModel implements Serializable {
    public double latitude;
    public double longitude;
    public String address;
}
