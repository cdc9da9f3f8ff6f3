/*
 * Groups the status codes that media and device resource bridge calls return to JavaScript, with
 * one TypeStatus enum per area, each exposing its code and text through status() and message().
 * Codes overlap between enums. For example, 1001 is a permission failure in Common but a failed
 * photo pick in Album, and 1000 is used by both PhotoOrVideo and Camera, so a code must be read
 * together with the call that produced it.
 */
package com.calsalia.app.maia.webkit.handler;

/**
 * 设备相关状态码声明
 */
public class ResourceStatus {


    /**
     * Shared codes: 0 for success, 1 for a resource read failure, 1001 and 1002 for permission
     * refusal and user cancel, 1101 to 1112 for each rejected argument, and 1200 when an action
     * sheet is not given an array.
     */
    public enum Common implements TypeStatus {

        SUCCESS(0, "成功"),


        GET_FAIL(1, "获取资源文件异常"),

        NO_PERMISSION(1001, "获取权限失败"),

        CANCEL(1002, "用户取消"),

        PARAM_MAX_ERROR(1101, "max传参非法"),

        PARAM_WIDTH_ERROR(1102, "width传参非法"),

        PARAM_HEIGHT_ERROR(1103, "height传参非法"),

        PARAM_QUALITY_ERROR(1104, "quality传参非法"),

        PARAM_EDIT_ERROR(1105, "edit传参非法"),

        PARAM_DETAILS_ERROR(1106, "details传参非法"),

        PARAM_IS_GET_THUMBNAIL_ERROR(1107, "createThumb传参非法"),

        PARAM_THUMB_WIDTH_ERROR(1108, "thumbWidth传参非法"),

        PARAM_THUMB_HEIGHT_ERROR(1109, "thumbHeight传参非法"),

        PARAM_THRESHOLD_ERROR(1110, "threshold传参非法"),

        PARAM_MAX_SIZE_ERROR(1111, "maxSize传参非法"),

        PARAM_CONTINUOUS_COUNT_ERROR(1112, "continuousCount传参非法"),

        PARAM_ACTION_SHEET_ERROR(1200, "请使用数组对象")

        ;	

        public int status;
        public String message;

        Common(int status, String message) {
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
    /**
     * Album, PhotoOrVideo and Camera each hold only one failure constant, with no success value of
     * their own.
     */
    public enum Album implements TypeStatus {


        SELECT_PHOTO_FAIL(1001, "选择图片失败，请重试")
                ;



        public int status;
        public String message;

        Album(int status, String message) {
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

    public enum PhotoOrVideo implements TypeStatus {


        SELECT_PHOTO_OR_VIDEO_FAIL(1000, "选择图片或图片失败，请重试")
                ;



        public int status;
        public String message;

        PhotoOrVideo(int status, String message) {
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
    public enum Camera implements TypeStatus {



        TAKE_PHOTO_FAIL(1000, "拍照失败，请重试")

        ;


        public int status;
        public String message;

        Camera(int status, String message) {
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
