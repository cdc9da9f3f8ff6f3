/*
 * Serializable record describing one download: request id, source URL, save location and file
 * name, resume marker, progress counters and start time. Fields are public and also exposed
 * through plain getters and setters; progress is a boxed Integer left null until set, has and
 * total start at zero, and done is a primitive int starting at zero, unlike the nullable Integer
 * of the same name in DownloadDataBean.
 */
package com.calsalia.app.maia.base.download;

import java.io.Serializable;

/**
 * Being Serializable, an instance can travel through Intent extras or a Bundle; every field here
 * is of a serializable type.
 */
public class DownloadInfo implements Serializable {

    public String requestId;
    public String savePath;
    public String fileName;
    public String downloadPath;
    public String url;
    public String resume;
    public Integer progress;
    public int done;
    public Integer has =0;
    public Integer total =0;

    public int getDone() {
        return done;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public String getFileName() {
        return fileName;
    }

    public Integer getHas() {
        return has;
    }

    public Integer getProgress() {
        return progress;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getResume() {
        return resume;
    }

    public String getSavePath() {
        return savePath;
    }

    public Integer getTotal() {
        return total;
    }

    public String getUrl() {
        return url;
    }

    public void setDone(int done) {
        this.done = done;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setHas(Integer has) {
        this.has = has;
    }

    public void setProgress(Integer progress) {
        this.progress = progress;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setResume(String resume) {
        this.resume = resume;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Start time is a primitive long, so it reads as 0 until setStartTime is called.
     */
    public long startTime;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
