// Stand-in for Huawei Scan Kit (not served): colours, margin and logo of a generated code image.
package com.huawei.hms.ml.scan;

import android.graphics.Bitmap;
import android.graphics.Color;

public class HmsBuildBitmapOption {
    public final int backgroundColor;
    public final int bitmapColor;
    public final int margin;
    public final Bitmap qrLogoBitmap;

    private HmsBuildBitmapOption(Creator c) {
        backgroundColor = c.backgroundColor;
        bitmapColor = c.bitmapColor;
        margin = c.margin;
        qrLogoBitmap = c.qrLogoBitmap;
    }

    public static class Creator {
        private int backgroundColor = Color.WHITE;
        private int bitmapColor = Color.BLACK;
        private int margin = 1;
        private Bitmap qrLogoBitmap;

        public Creator setBitmapBackgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        public Creator setBitmapColor(int color) {
            bitmapColor = color;
            return this;
        }

        public Creator setBitmapMargin(int margin) {
            this.margin = margin;
            return this;
        }

        public Creator setQRLogoBitmap(Bitmap bitmap) {
            qrLogoBitmap = bitmap;
            return this;
        }

        public HmsBuildBitmapOption create() {
            return new HmsBuildBitmapOption(this);
        }
    }
}
