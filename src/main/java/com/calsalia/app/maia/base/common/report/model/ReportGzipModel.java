/*
 * Carries one gzip payload as a String together with the event time that serves as its cache key.
 */
package com.calsalia.app.maia.base.common.report.model;

import java.io.Serializable;

/**
 * gzip格式缓存数据
 */

public class ReportGzipModel implements Serializable {

    public long eventTime;
    public String gzipString;

    public long getEventTime() {
        return eventTime;
    }

    public String getGzipString() {
        return gzipString;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public void setGzipString(String gzipString) {
        this.gzipString = gzipString;
    }

    /**
     * Decodes the bytes with the platform default charset, the same charset getBytes uses when the
     * cache sums sizes.
     */
    public void setGzipString(byte[] bytes) {
        this.gzipString = new String(bytes);
    }
}
