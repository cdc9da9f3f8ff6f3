/*
 * Result codes sent back to the page for delete requests: 0 for success, 2000 for a failed clear,
 * and 2100 and 2101 for an invalid resourceType or filePath parameter.
 */
package com.calsalia.app.maia.webkit.handler;

public class CacheStatus {
    //删除反馈码
    public enum Delete implements TypeStatus {
        SUCCESS(0, "成功"),
        FAIL(2000, "删除失败"),
        PARAM_RESOURCE_TYPE_ERROR(2100, "resourceType传参非法"),
        PARAM_FILE_PATH_ERROR(2101, "filePath传参非法");

        public String message;
        public int status;

        Delete(int status, String message) {
            this.status = status;
            this.message = message;
        }

        @Override
        public String message() {
            return message;
        }

        @Override
        public int status() {
            return status;
        }
    }
}
