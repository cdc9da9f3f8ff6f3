/*
 * Selects which code kinds a scan screen accepts. Each constant carries a title label and, since
 * getTipFrameTxt is abstract, must supply its own prompt text for the scan frame; a new constant
 * needs a body.
 */
package com.calsalia.app.maia.base.common.scancode;

public enum SupportType {
    All("扫二维码/条码") {
        @Override
        public String getTipFrameTxt() {
            return "请将条码放入框内进行扫描";
        }
    },
    QR_CODE("扫二维码") {
        @Override
        public String getTipFrameTxt() {
            return "请将二维码放入框内进行扫描";
        }
    },
    BAR_CODE("扫条码") {
        @Override
        public String getTipFrameTxt() {
            return "请将条码放入框内进行扫描";
        }
    };

    public String tips;


    SupportType(String tips) {
        this.tips = tips;
    }

    public String getTips() {
        return tips;
    }

    public abstract String getTipFrameTxt();

}
