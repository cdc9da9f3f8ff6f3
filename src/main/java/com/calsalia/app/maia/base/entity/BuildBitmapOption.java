/*
 * Describes how to render a code image: size, margin, foreground and background colors as ARGB
 * ints, and an optional bitmap. create picks a square 200x200 preset for QR_CODE, DATA_MATRIX and
 * AZTEC and a 400x200 preset for every other format; margin 1 and opaque black on opaque white are
 * the defaults.
 */
package com.calsalia.app.maia.base.entity;

import android.graphics.Bitmap;

import com.calsalia.app.maia.base.common.scancode.MaiaBarcodeFormat;

public class BuildBitmapOption {
    public int width;
    public int height;
    public int margin = 1;
    /**
     * In ARGB, 0xff000000 is opaque black and 0xffffffff below is opaque white.
     */
    public int color = 0xff000000;
    public int backgroundColor = 0xffffffff;
    public Bitmap bitmap;

    /**
     * A null barcodeFormat matches none of the three two-dimensional formats, so it falls through
     * to the 400x200 bar preset.
     */
    public static BuildBitmapOption create(MaiaBarcodeFormat barcodeFormat) {
        // 二维码类格式使用正方形尺寸，其余按条形码处理
        if (barcodeFormat != MaiaBarcodeFormat.QR_CODE && barcodeFormat != MaiaBarcodeFormat.DATA_MATRIX
                && barcodeFormat != MaiaBarcodeFormat.AZTEC) {
            return createBAR();
        }
        return createQR();

    }

    public static BuildBitmapOption createBAR() {
        BuildBitmapOption option = new BuildBitmapOption();
        option.setWidth(400);
        option.setHeight(200);
        return option;
    }

    public static BuildBitmapOption createQR() {
        BuildBitmapOption option = new BuildBitmapOption();
        option.setWidth(200);
        option.setHeight(200);
        return option;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getMargin() {
        return margin;
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
