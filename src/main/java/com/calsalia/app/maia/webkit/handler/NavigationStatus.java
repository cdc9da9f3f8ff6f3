/*
 * Groups the status codes that the navigation handlers report back to JavaScript. Each nested enum
 * implements TypeStatus and exposes a numeric status and a message. Codes are unique only within
 * one enum: 2001 is both Rotate.REQUEST_PARAM_FAIL and JumpOut.START_ACTIVITY_FAIL. SUCCESS is 0
 * in every enum that has it. The fields are public and not final, so status() and message() return
 * whatever value the fields hold at the time.
 */
package com.calsalia.app.maia.webkit.handler;

public class NavigationStatus {

    public static enum StatusBar implements TypeStatus {
        SUCCESS(0, "成功"),
        /**
         * NavigationHandler sends this when the visibility parameter is neither "0" nor "1".
         */
        PARAM_VISIBILITY_ERROR(1001, "visibility传参非法");

        public int status;
        public String message;

        StatusBar(int status, String message) {
            this.status = status;
            this.message = message;
        }

        @Override
        public String message() {
            return this.message;
        }

        @Override
        public int status() {
            return this.status;
        }
    }

    public static enum Rotate implements TypeStatus {
        SUCCESS(0, "成功"),
        /**
         * The message lists the accepted orientation values as 1, 2, 4, 8, 16, 32 and 64.
         */
        REQUEST_PARAM_FAIL(2001, "非法的屏幕方向值，仅支持1、2、4、8、16、32、64");

        public int status;
        public String message;

        Rotate(int status, String message) {
            this.status = status;
            this.message = message;
        }

        @Override
        public String message() {
            return this.message;
        }

        @Override
        public int status() {
            return this.status;
        }
    }

    public static enum BackLock implements TypeStatus {
        /**
         * The only constant; the LOCK path reports it for any non-empty "back" value.
         */
        SUCCESS(0, "成功");

        public int status;
        public String message;

        BackLock(int status, String message) {
            this.status = status;
            this.message = message;
        }

        @Override
        public String message() {
            return this.message;
        }

        @Override
        public int status() {
            return this.status;
        }
    }

    public static enum JumpOut implements TypeStatus {

        SUCCESS(0, "成功"),
        /**
         * Sent when the "url" parameter is empty.
         */
        PARAM_URL_ERROR(2000, "不合法的URL"),
        /**
         * Sent when resolveActivity finds no app for the intent.
         */
        START_ACTIVITY_FAIL(2001, "设备上无支持打开该URL的应用");

        public int status;
        public String message;

        JumpOut(int status, String message) {
            this.status = status;
            this.message = message;
        }

        @Override
        public String message() {
            return this.message;
        }

        @Override
        public int status() {
            return this.status;
        }
    }

    /**
     * 宿主环境相关状态码
     */
    public static enum HostWhite implements TypeStatus {

        SUCCESS(0, "成功"),
        REQUEST_PARAM_FAIL(9000, "非法的请求"),
        REQUEST_NO_PLUGIN(10000, "不支持此WebPlugin"),
        REQUEST_NO_METHOD(10001, "不支持此方法");

        public int status;
        public String message;

        HostWhite(int status, String message) {
            this.status = status;
            this.message = message;
        }

        @Override
        public String message() {
            return this.message;
        }

        @Override
        public int status() {
            return this.status;
        }
    }

    public static enum Mode implements TypeStatus {
        /**
         * There is no SUCCESS constant here; this failure is sent when the requested WebView mode
         * is not 0, 1 or 2.
         */
        REQUEST_MODE_FAIL(2003, "不支持的WebView访问模式");

        public int status;
        public String message;

        Mode(int status, String message) {
            this.status = status;
            this.message = message;
        }

        @Override
        public String message() {
            return this.message;
        }

        @Override
        public int status() {
            return this.status;
        }

    }
}
