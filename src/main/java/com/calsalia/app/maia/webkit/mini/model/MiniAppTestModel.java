/*
 * Holds a response with a code, a message and a nested data record for a package: app id,
 * checksum, icon, name, url, validator, version code and version name. The fields are public, and
 * the classes have getters only.
 */
package com.calsalia.app.maia.webkit.mini.model;

public class MiniAppTestModel {

    public int code;
    public String msg;
    public MiniAppTestDataModel data;

    public int getCode() {
        return code;
    }

    public MiniAppTestDataModel getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public static class MiniAppTestDataModel{
        /**
         * Unlike the version-check data record, this one carries an appId and has no
         * haveNewVersion field.
         */
        public String appId;
        public String checkSum;
        public String icon;
        public String name;
        public String url;
        public String validator;
        public int versionCode;
        public String versionName;

        public String getAppId() {
            return appId;
        }

        public String getCheckSum() {
            return checkSum;
        }

        public String getIcon() {
            return icon;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public String getValidator() {
            return validator;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public String getVersionName() {
            return versionName;
        }
    }

}
