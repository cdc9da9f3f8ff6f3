/*
 * Holds a version-check response: a numeric code, a message, and data telling whether a newer
 * offline HTML package exists, along with its download address, MD5, HTML version and version
 * code.
 */
package com.calsalia.app.maia.webkit.offline;

public class BridgeOffLineCheckVersionModel {
    public int code;
    public String msg;
    public CheckVersionDataModel data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public CheckVersionDataModel getData() {
        return data;
    }

    /**
     * haveNewVersion is an int flag, not a boolean; htmlVersion is text while versionCode is
     * numeric.
     */
    public static class CheckVersionDataModel{
        public int haveNewVersion;// 是否有新版本
        public String htmlUrl;// 离线资源地址
        public String htmlMd5;// 离线文件 md5
        public String htmlVersion;//html版本号
        public int versionCode;//版本号

        public int getHaveNewVersion() {
            return haveNewVersion;
        }

        public String getHtmlMd5() {
            return htmlMd5;
        }

        public String getHtmlUrl() {
            return htmlUrl;
        }

        public String getHtmlVersion() {
            return htmlVersion;
        }

        public int getVersionCode() {
            return versionCode;
        }
    }
}
