// Stand-in for the Alipay SDK's pay-result status (not served), under the name the code uses: a code and a memo.
package com.alipay.sdk.app;

public enum k_2 {
    SUCCEEDED(9000, "处理成功"),
    FAILED(4000, "系统繁忙，请稍后再试"),
    CANCELED(6001, "用户取消"),
    NETWORK_ERROR(6002, "网络连接异常");

    private final int code;
    private final String memo;

    k_2(int code, String memo) {
        this.code = code;
        this.memo = memo;
    }

    public int a() {
        return code;
    }

    public String b() {
        return memo;
    }

    /** The status with the given code; FAILED when none has it. */
    public static k_2 b(int code) {
        for (k_2 status : values()) {
            if (status.code == code) {
                return status;
            }
        }
        return FAILED;
    }
}
