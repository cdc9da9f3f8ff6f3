/*
 * Holds a version-check response: a code and a message, plus a nested data record that describes a
 * package by checksum, icon, name, url, validator, version code and version name. All fields are
 * public and the classes have no setters, so whatever fills them assigns the fields directly, and
 * the getters only read them back.
 */
package com.calsalia.app.maia.webkit.mini.model;

public class MiniAppCheckVersionModel {

    public int code;
    public String msg;
    public MiniAppCheckVersionDataModel data;

    public int getCode() {
        return code;
    }

    public MiniAppCheckVersionDataModel getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public static class MiniAppCheckVersionDataModel{

        public String checkSum;
        /**
         * Kept as an int rather than a boolean, and this class gives no meaning to any particular
         * value.
         */
        public int haveNewVersion;
        public String icon;
        public String name;
        public String url;
        public String validator;
        public int versionCode;
        public String versionName;

        public String getCheckSum() {
            return checkSum;
        }

        public int getHaveNewVersion() {
            return haveNewVersion;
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
