// Stand-in for AppUpdater (jenly1314, not served): the options of an app update download.
package com.king.app.updater;

public class UpdateConfig {
    private String url;
    /**
     * path, filename and authority have no setters in this stub, so they stay null; AppUpdater's
     * UpdateConfig lets callers set all three.
     */
    private String path;
    private String filename;
    private String authority;
    private boolean installApk = true;
    private boolean showNotification = true;
    private boolean reDownload;

    public String getUrl() { return url; }

    public void setUrl(String url) { this.url = url; }

    public String getPath() { return path; }

    public String getFilename() { return filename; }

    public String getAuthority() { return authority; }

    public boolean isInstallApk() { return installApk; }

    public void setShowNotification(boolean showNotification) { this.showNotification = showNotification; }

    public void setReDownload(boolean reDownload) { this.reDownload = reDownload; }
}
