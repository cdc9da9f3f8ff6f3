package com.calsalia.app.maia.base.biz.service;

import android.content.Context;
import android.os.Parcelable;

import com.alibaba.android.arouter.facade.template.IProvider;

import java.util.Set;

/**
 * 键值对存储服务
 */
public interface KVDataService extends IProvider {

    /**
     * Only a Context is taken. There is no separate file or store name parameter on this
     * interface.
     */
    void init(Context context);

    /**
     * Every getter takes a defValue. contains(name) answers whether a key is present without
     * relying on a default that could equal a stored value. getParcelable also needs the Class<T>
     * so the value can be returned as T.
     */
    boolean contains(String name);

    /**
     * set data
     *
     * @param name
     * @param value
     */
    void putInt(String name, int value);

    /**
     *
     * @param name
     * @param value
     */
    void putLong(String name, long value);

    /**
     *
     * @param name
     * @param value
     */
    void putFloat(String name, float value);

    /**
     *
     * @param name
     * @param value
     */
    void putDouble(String name, double value);


    /**
     *
     * @param name
     * @param value
     */
    void putParcelable(String name, Parcelable value);

    /**
     *
     * @param name
     * @param value
     */
    void putBoolean(String name, boolean value) ;

    /**
     *
     * @param name
     * @param value
     */
    void putString(String name, String value);

    /**
     *
     * @param name
     * @param value
     */
    void putStringSet(String name, Set<String> value);


    /**
     *
     * @param name
     * @param value
     */
    void putBytes(String name, byte[] value);



    /**
     * get data
     *
     * @param name
     * @param defValue
     * @return
     */
    int getInt(String name, int defValue);


    /**
     *读
     * @param name
     * @param defValue
     * @return
     */
    double getDouble(String name, double defValue);

    /**
     *
     * 读
     * @param name
     * @param defValue
     * @return
     */
    long getLong(String name, long defValue);

    /**
     *
     * 读
     * @param name
     * @param defValue
     * @return
     */
    float getFloat(String name, float defValue);

    /**
     *
     * 读
     * @param name
     * @param defValue
     * @return
     */
    boolean getBoolean(String name, boolean defValue);


    /**
     *
     * 读
     * @param name
     * @param defValue
     * @return
     */
    String getString(String name, String defValue);


    /**
     *
     * 读
     * @param name
     * @param defValue
     * @return
     */
    Set<String> getStringSet(String name, Set<String> defValue);

    /**
     *
     * 读
     * @param name
     * @param defValue
     * @return
     */
    byte[] getBytes(String name, byte[] defValue);

    /**
     * 删除
     */
    void remove(String name);

    /**
     * 清空
     */
    void clear();

    <T extends Parcelable> T getParcelable(String name, Class<T> clz, T defValue);
}
