/*
 * Holds the payload of a version-check reply: whether a newer version exists, its name and code,
 * where to download it, the title and content text, and a force flag. The flags are ints, and
 * isForceUpdate turns the force flag into a boolean.
 */
package com.calsalia.app.appupdater.model;

import java.io.Serializable;

public class AppUpdateDataModel implements Serializable {
    public String versionName;
    public int versionCode;
    /**
     * Has a getter but no setter, unlike the other fields.
     */
    public int haveNewVersion;
    public String downloadUrl;
    public String content;
    public String title;
    public int forceUpdate;

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getHaveNewVersion() {
        return haveNewVersion;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(int forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public boolean isForceUpdate() {
        // Only 1 means forced; 0, 2 or any other value return false.
        return getForceUpdate() == 1;
    }
}
