/*
 * Holds one scan result: the decoded text and its barcode format, both mutable fields that stay
 * null until set.
 */
package com.calsalia.app.maia.base.common.scancode;

public class MaiaResult {

    public String text;
    public MaiaBarcodeFormat format;

    public MaiaBarcodeFormat getFormat() {
        return format;
    }

    public void setFormat(MaiaBarcodeFormat format) {
        this.format = format;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
