/*
 * Maps numeric response statuses to labelled results: 0 is SUCCESS, 1 is FAIL, anything else is
 * OTHER.
 */
package com.calsalia.app.yiguan.constants;

public enum WebConstant$Response {
    OTHER(-1, "其他"), SUCCESS(0, "成功"), FAIL(1, "失败");

    public final int status;
    public final String message;

    WebConstant$Response(int status, String message) {
        this.status = Integer.valueOf(status);
        this.message = message;
    }

    /**
     * Any status other than 0 or 1 yields OTHER, including OTHER's own -1 and, for example, 7.
     */
    public static WebConstant$Response from(int status){
        if(status == 0){
            return SUCCESS;
        }
        if(status == 1){
            return FAIL;
        }
        return OTHER;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }
}
