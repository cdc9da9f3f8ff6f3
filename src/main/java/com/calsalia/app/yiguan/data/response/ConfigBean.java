/*
 * Holds one privacy-agreement entry as a plain bean with two strings: desc for its name and value
 * for the page address.
 */
package com.calsalia.app.yiguan.data.response;

/**
 * 隐私协议配置项：desc 为名称，value 为页面地址
 */
public class ConfigBean {
    private String desc;
    private String value;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
