/*
 * Lists the selectable code-scanning back ends; each constant carries a display label returned by
 * getTips.
 */
package com.calsalia.app.maia.base.common.scancode;

public enum LibraryType {
    HUAWEI("华为"), HUAWEI_CUSTOM("华为自定义"), ZXING("zxing");

    public String tips;

    LibraryType(String tips) {
        this.tips = tips;
    }

    public String getTips() {
        return tips;
    }
}
