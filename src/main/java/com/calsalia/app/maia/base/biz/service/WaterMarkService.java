/*
 * Declares an ARouter provider for watermarks on views. ARouter calls init(Context) itself on
 * first creation. initWaterMark takes an Application and a WaterMarkConfig, and the two
 * addWaterMark overloads each target one View, the second with an extra parameter map.
 */
package com.calsalia.app.maia.base.biz.service;

import android.app.Application;
import android.content.Context;
import android.view.View;

import com.calsalia.app.maia.base.common.watermark.WaterMarkConfig;

import com.alibaba.android.arouter.facade.template.IProvider;

import java.util.Map;

public interface WaterMarkService extends IProvider {

    public void init(Context context);
    /**
     * 初始化水印
     */
    void initWaterMark(Application application, WaterMarkConfig config);

    /**
     * 添加水印
     */
    void addWaterMark(View view);

    /**
     * 添加水印
     */
    void addWaterMark(View view, Map<String, Object> params);
}
