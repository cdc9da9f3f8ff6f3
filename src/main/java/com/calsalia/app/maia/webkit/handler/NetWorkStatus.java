/*
 * Holds the status codes and texts that the network, upload and download bridge calls report back
 * to JavaScript, with one TypeStatus enum per call kind. Each constant keeps a numeric code and a
 * message in public fields, and status() and message() return them. appendMessage builds a status
 * with the same code and extra text through TypeStatus.withMessage. Codes are unique only inside
 * one enum: 2104 is a bad method in NetWork but a bad uploadFiles value in UpLoad, and 2110 is a
 * bad timeout in UpLoad but a bad callbackSaveAlbum in DownLoad.
 */
package com.calsalia.app.maia.webkit.handler;

public class NetWorkStatus {

    /**
     * Codes for plain network requests: 0 for success, 1000 and 1001 for signal and permission
     * problems, 2000 to 2003 for request and response failures, 21xx for invalid arguments and
     * 2201 for a URL outside the white list.
     */
    public enum NetWork implements TypeStatus {

        SUCCESS(0, "成功"),


        SIGNAL_ERROR(1000, "isSignal传参非法"),


        NO_PERMISSION(1001, "获取权限失败"),


        REQUEST_FAIL(2000, "请求失败"),


        NET_NO_CONNECT(2001, "网络未连接"),


        RETURN_DATA_ERROR(2003, "接口返回异常信息"),

        PARAM_DATA_ERROR(2100, "data传参非法"),
        PARAM_URL_ERROR(2101, "url传参非法"),
        PARAM_PARAMS_ERROR(2102, "params传参非法"),
        PARAM_HEADER_ERROR(2103, "header传参非法"),
        PARAM_METHOD_ERROR(2104, "method参数错误"),

        URL_NOT_IN_WHITE_LIST(2201, "非法访问"),;

        public int status;
        public String message;

        NetWork(int status, String message) {
            this.status = status;
            this.message = message;
        }

        @Override
        public int status() {
            return status;
        }

        @Override
        public String message() {
            return message;
        }

        public TypeStatus setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Leaves this constant's message as it is and hands the code plus the joined text to
         * TypeStatus.withMessage; for example REQUEST_FAIL.appendMessage(": timeout") yields code
         * 2000 with "请求失败: timeout".
         */
        public TypeStatus appendMessage(String message) {
            return TypeStatus.withMessage(status, this.message + message);
        }
    }

    public enum UpLoad implements TypeStatus {

        SUCCESS(0, "成功"),

        REQUEST_FAIL(2000, "请求失败"),

        NET_NO_CONNECT(2001, "网络未连接"),

        UPLOADING(2002, "正在上传"),

        RETURN_DATA_ERROR(2003, "接口返回异常信息"),

        PARAM_DATA_ERROR(2100, "data传参非法"),
        PARAM_URL_ERROR(2101, "url传参非法"),
        PARAM_PARAMS_ERROR(2102, "params传参非法"),
        PARAM_HEADER_ERROR(2103, "header传参非法"),
        PARAM_UPLOAD_FILES_ERROR(2104, "uploadFiles传参非法"),
        PARAM_TIME_OUT_ERROR(2110, "timeout传参非法"),
        /**
         * This constant is declared after 2110, so ordinal order does not follow code order;
         * compare statuses by status(), not by ordinal().
         */
        FILE_NUM_TOO_MUCH(2105, "上传文件个数大于9个");


        public int status;
        public String message;

        UpLoad(int status, String message) {
            this.status = status;
            this.message = message;
        }

        @Override
        public int status() {
            return status;
        }

        @Override
        public String message() {
            return message;
        }

        public TypeStatus appendMessage(String message) {
            return TypeStatus.withMessage(status, this.message + message);
        }
    }

    public enum DownLoad implements TypeStatus {

        SUCCESS(0, "成功"),

        REQUEST_FAIL(2000, "请求失败"),

        NET_NO_CONNECT(2001, "网络未连接"),

        DOWNLOADING(2002, "正在下载"),

        RETURN_DATA_ERROR(2003, "接口返回异常信息"),

        NO_SUPPORT_ERROR(2004, "不支持的文件格式"),

        PARAM_DOWNLOAD_URL_ERROR(2106, "downloadUrl传参非法"),
        PARAM_SAVE_PATH_ERROR(2107, "savePath传参非法"),
        PARAM_SAVE_ALBUM_ERROR(2108, "saveAlbum传参非法"),
        PARAM_CALLBACK_PROGRESS_ERROR(2109, "callbackProgress传参非法"),
        PARAM_CALLBACK_SAVE_ALBUM_ERROR(2110, "callbackSaveAlbum传参非法"),;


        public int status;
        public String message;

        DownLoad(int status, String message) {
            this.status = status;
            this.message = message;
        }

        @Override
        public int status() {
            return status;
        }

        @Override
        public String message() {
            return message;
        }

        public TypeStatus appendMessage(String message) {
            return TypeStatus.withMessage(status, this.message + message);
        }
    }

}
