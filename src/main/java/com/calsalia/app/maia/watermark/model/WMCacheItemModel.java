/*
 * One cached watermark record of key, creation time and mark type, which toString writes as a
 * single underscore-joined string and parseModel reads back, so both must keep the same three-part
 * layout.
 */
package com.calsalia.app.maia.watermark.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 水印模块缓存Model
 */
public class WMCacheItemModel implements Serializable {

    /**
     * A key or time containing "_" makes parseModel find more than three parts and return null.
     */
    public static final String KEY_SPLIT = "_";

    /**
     * 标识符
     */
    public String key;

    /**
     * 创建时间
     */
    public String time;

    /**
     * 水印类型，解析失败时为0；1：截屏自动触发
     */
    public int markType;


    /**
     * Non-numeric or null markType text, e.g. "x", falls back to 0 instead of throwing.
     */
    public WMCacheItemModel(String key, String time, String markType) {
        this.key = key;
        this.time = time;
        try {
            this.markType = Integer.valueOf(markType);
        } catch (Exception e) {
            this.markType = 0;
        }
    }

    public WMCacheItemModel(String key, String time, int markType) {
        this(key,time, String.valueOf(markType));
    }

    public String getKey() {
        return key;
    }

    public int getMarkType() {
        return markType;
    }

    public String getTime() {
        return time;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(key).append(KEY_SPLIT).append(time).append(KEY_SPLIT).append(markType);
        return stringBuilder.toString();
    }

    /**
     * Also returns null when split yields two parts, as "k_100_" does, because String.split drops
     * trailing empty strings.
     */
    public static WMCacheItemModel parseModel(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        String[] values = data.split(KEY_SPLIT);
        if (values.length == 3) {
            return new WMCacheItemModel(values[0],values[1],values[2]);
        }
        return null;
    }

}
