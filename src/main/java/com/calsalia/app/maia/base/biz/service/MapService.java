/*
 * Declares a location provider obtained through ARouter. initMap takes a MapLocationStatus and a
 * non-null LocationCallBack, and the result comes back through the callback: a MapLocationModel on
 * success, or a code and message on failure.
 */
package com.calsalia.app.maia.base.biz.service;

import android.content.Context;

import androidx.annotation.NonNull;

import com.calsalia.app.maia.base.common.map.MapLocationModel;
import com.calsalia.app.maia.base.common.map.MapLocationStatus;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * 地图定位服务
 */
public interface MapService extends IProvider {
    void init(Context context);
    /**
     * 通过回调返回定位信息
     */
    void initMap(MapLocationStatus mapLocationStatus, @NonNull LocationCallBack locationCallBack);
    interface LocationCallBack {
        public void success(MapLocationModel mapLocationModel);
        public void failed(int code, String msg);
    }

}
