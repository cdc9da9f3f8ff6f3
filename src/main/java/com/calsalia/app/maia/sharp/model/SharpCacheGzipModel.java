/*
 * Serializable pair of a gzip payload held as a String and the time of the event it carries.
 */
package com.calsalia.app.maia.sharp.model;

import java.io.Serializable;

/**
 * 压缩的gzip数据模型
 */
public class SharpCacheGzipModel implements Serializable {
    /**
     * gzip字符串
     */
    public String gzipString;

    /**
     * 事件发生的时间
     */
    public long eventTime;

    public String getGzipString() {
        return gzipString;
    }

    public void setGzipString(String gzipString) {
        this.gzipString = gzipString;
    }

    /**
     * new String(byte[]) decodes the bytes with the platform default charset before storing them.
     */
    public void setGzipString(byte[] gzip) {
        this.gzipString = new String(gzip);
    }

    public long getEventTime() {
        return eventTime;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }
}
