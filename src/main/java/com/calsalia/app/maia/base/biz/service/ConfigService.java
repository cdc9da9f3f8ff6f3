/*
 * Contract for the online configuration provider. syncData reports its outcome as a boolean
 * through Callback, and both key lookups take a default value for the caller to receive.
 */
package com.calsalia.app.maia.base.biz.service;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * 线上配置文件获取，同步，访问
 */
public interface ConfigService extends IProvider {

    @Override
    void init(Context context);

    void initConfig(Context context);

    void syncData(Callback callback);

    String getParamsByKey(String key, String defaultVal);

    String getParamsAndRefreshByKey(String key, String defaultVal);

    interface Callback {
        void onSucceed(boolean b);
    }
}
