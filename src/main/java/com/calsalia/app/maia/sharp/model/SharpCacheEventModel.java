/*
 * Serializable holder for one tracked event waiting to be reported: its name, source page, two
 * free-form extra strings, timing values and a map of custom parameters.
 * SharpNetRequestUtils.buildCompressedRequestBody reads these getters to build each event's JSON
 * entry. It skips empty strings and uses durations to work out a begin time. setComponentVersion
 * replaces empty input with "0". getEventMapping creates an empty map on demand, so callers can
 * add parameters without a null check.
 */
package com.calsalia.app.maia.sharp.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 缓存事件数据模型
 */
public class SharpCacheEventModel implements Serializable {
    /**
     * 事件id
     */
    public String eventName;

    /**
     * 事件来源页面
     */
    public String sourceTag;

    /**
     * 源额外参数1，可以用于记录事件点击坐标，字符串
     */
    public String extKey;

    /**
     * 源额外参数2，可以用于记录事件点击坐标，字符串
     */
    public String otherExtKey;

    /**
     * 页面停留时间或事件耗时（ms）
     */
    public long durations;

    /**
     * 事件发生时间
     */
    public long eventTime;

    /**
     * 事件开始的时间
     */
    public long startTime;

    /**
     * 所属组件的版本号
     */
    public String componentVersion;

    /**
     * 自定义事件参数
     */
    public Map<String, Object> eventMapping;

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getSourceTag() {
        return sourceTag;
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    public String getExtKey() {
        return extKey;
    }

    public String getOtherExtKey() {
        return otherExtKey;
    }

    public void setExtKey(String extKey) {
        this.extKey = extKey;
    }

    public void setOtherExtKey(String otherExtKey) {
        this.otherExtKey = otherExtKey;
    }

    public long getDurations() {
        return durations;
    }

    public void setDurations(long durations) {
        this.durations = durations;
    }

    public long getEventTime() {
        return eventTime;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getComponentVersion() {
        return componentVersion;
    }

    /**
     * Null or empty input is stored as "0", so after this setter runs the version is never empty.
     * If the setter is never called, the field stays null.
     */
    public void setComponentVersion(String componentVersion) {
        this.componentVersion = TextUtils.isEmpty(componentVersion) ? "0" : componentVersion;
    }

    /**
     * Creates and stores a HashMap on first use and returns that stored map, so entries put into
     * the result become part of the event. It never returns null, even after
     * setEventMapping(null).
     */
    public Map<String, Object> getEventMapping() {
        if (eventMapping == null){
            eventMapping = new HashMap<>();
        }
        return eventMapping;
    }


    /**
     * Stores the caller's map itself rather than a copy, so later changes the caller makes to that
     * map show up in the event.
     */
    public void setEventMapping(Map<String, Object> eventMapping) {
        this.eventMapping = eventMapping;
    }
}
