/*
 * Mutable pair of a URL and a flag telling whether history exists; a new instance has a null url
 * and hasHistory false.
 */
package com.calsalia.app.maia.base.entity;

public class LoadInfo {
    public String url;
    public boolean hasHistory;

    public boolean isHasHistory() {
        return hasHistory;
    }

    public void setHasHistory(boolean hasHistory) {
        this.hasHistory = hasHistory;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
