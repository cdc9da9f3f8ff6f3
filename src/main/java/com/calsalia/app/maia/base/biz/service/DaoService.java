/*
 * Contract for the data storage provider. One init opens a database by name with a debug flag, and
 * initDao takes owner and DAO classes with a context and database name.
 */
package com.calsalia.app.maia.base.biz.service;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * 数据存储。
 */
public interface DaoService extends IProvider {

    @Override
    void init(Context context);

    /**
     * 初始化数据库
     */
    void init(Context context, String dbName, boolean isDebug);

    void initDao(Class<?> owner, Class<?> dao, Context context, String dbName);


}
