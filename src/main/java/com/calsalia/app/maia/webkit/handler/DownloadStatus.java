/*
 * Holds the code and message pairs sent back to JS, grouped as startStatus (start plus shared
 * network and request errors) and Status (query, suspend, resume and delete results). Both
 * implement TypeStatus so requestJsMethod can read status() and message(). Codes overlap across
 * and within the enums: 1000 means a bad URL in startStatus and a bad requestId in Status, and 0
 * appears three times, so JS can tell them apart only by the message text.
 */
package com.calsalia.app.maia.webkit.handler;

public class DownloadStatus {
    public enum startStatus implements TypeStatus {
        SUCCESS(0, "成功"),
        PARAM_URL_ERROR(1000, "Url传参非法"),
        PARAM_SAVE_PATH_ERROR(1001, "savePath传参非法"),
        PARAM_RESUME_ERROR(1002, "resume传参非法"),
        PARAM_REQUEST_ERROR(2000, "请求失败"),
        PARAM_NET_NO_CONTENT(2001, "网络未连接"),
        PARAM_RETURN_DATA_ERROR(2002, "接口返回异常信息");

        public Integer status;
        public String message;

        startStatus(int status, String message) {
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

        /**
         * Builds a new status with the same code and the combined text, e.g.
         * PARAM_REQUEST_ERROR.appendMessage(",timeout") gives 2000 with "请求失败,timeout"; the
         * constant's own fields are not reassigned.
         */
        public TypeStatus appendMessage(String message) {
            return TypeStatus.withMessage(status, this.message + message);
        }
    }

    public enum Status implements TypeStatus {
        PARAM_REQUEST_SUCCESS(0, "成功"),
        PARAM_REQUEST_ID_ERROR(1000, "requestId非法传参"),
        /**
         * Shares code 0 and message with PARAM_REQUEST_SUCCESS.
         */
        PARAM_DELETE_SUCCESS(0, "成功"),
        PARAM_SUSPEND_ERROR(1301, "该任务已暂停"),
        PARAM_SUSPEND_FINISH_ERROR(1302, "该任务已完成"),
        PARAM_SUSPEND_DOWNLOAD_ERROR(1303, "无法进行暂停操作"),
        PARAM_SUSPEND_DELETE_ERROR(1304, "该任务已删除"),
        PARAM_RESUME_ERROR(1401, "该文件已经在下载中"),
        PARAM_FILE_FINISH_ERROR(1402, "该文件已下载完成"),
        PARAM_FILE_DELETE_ERROR(1403, "该文件已删除"),
        PARAM_RESOURCE_TYPE_ERROR(1501, "delType非法传参"),
        PARAM_DELETE_ERROR(1502, "删除失败"),
        PARAM_DOWNLOADING_ERROR(1503, "文件下载中，不可删除"),
        PARAM_OPEN_FILE_ERROR(1601, "fileURL非法传参");

        public Integer status;
        public String message;

        Status(int status, String message) {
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
    }
}
