/*
 * Holds a response with a code, a message and a data record of three strings: download, request
 * and upload. The outer class has getters only, while the data record also has setters, so its
 * values can be changed after they are filled in.
 */
package com.calsalia.app.maia.webkit.mini.model;

public class MiniAppWhiteListModel {

    public int code;
    public String msg;
    public MiniAppWhiteListDataModel data;

    public int getCode() {
        return code;
    }

    public MiniAppWhiteListDataModel getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }


    public static class MiniAppWhiteListDataModel{
        public String download;
        public String request;
        public String upload;

        public String getDownload() {
            return download;
        }

        public String getRequest() {
            return request;
        }

        public String getUpload() {
            return upload;
        }

        public void setDownload(String download) {
            this.download = download;
        }

        public void setRequest(String request) {
            this.request = request;
        }

        public void setUpload(String upload) {
            this.upload = upload;
        }
    }

}
