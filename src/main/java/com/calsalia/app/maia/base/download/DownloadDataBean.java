/*
 * Carries download progress for one request: has and total start at zero while done starts null,
 * so callers reading getDone must handle null before unboxing.
 */
package com.calsalia.app.maia.base.download;

public class DownloadDataBean {
    public String requestId;
    /**
     * These boxed Integer fields accept null through the setters, and comparing two of them with
     * == compares references, not values.
     */
    public Integer has =0;
    public Integer total =0;
    public Integer done;
    public String downloadPath;


    public Integer getDone() {
        return done;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public Integer getHas() {
        return has;
    }

    public String getRequestId() {
        return requestId;
    }

    public Integer getTotal() {
        return total;
    }

    public void setDone(Integer done) {
        this.done = done;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public void setHas(Integer has) {
        this.has = has;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }


}
