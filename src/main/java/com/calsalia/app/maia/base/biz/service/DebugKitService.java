/*
 * Contract for the development and test tooling provider, which is set up with the Application
 * through initDebugKit after ARouter has called init.
 */
package com.calsalia.app.maia.base.biz.service;

import android.app.Application;
import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * 研发测试级别
 */
public interface DebugKitService extends IProvider {

    @Override
    void init(Context context);

    void initDebugKit(Application application);

}
