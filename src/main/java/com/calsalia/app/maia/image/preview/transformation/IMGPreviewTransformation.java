/*
 * Glide bitmap transformation that paints repeated watermark text in a given color over each
 * loaded bitmap. The drawing is delegated to IMGPreviewUtils.bitmapAddWaterMark with a base text
 * size of 12, which that method scales by the bitmap width.
 */
package com.calsalia.app.maia.image.preview.transformation;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.annotation.NonNull;

import com.calsalia.app.maia.image.preview.util.IMGPreviewUtils;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class IMGPreviewTransformation extends BitmapTransformation {

    public static final String ID = "com.calsalia.app.maia.image.preview.transformation.IMGPreviewTransformation";
    public static final byte[] ID_BYTES = ID.getBytes(Key.CHARSET);

    public static final int DEFAULT_WATER_MARK_COLOR = Color.parseColor("#80E9E9E9");

    public String waterMark;
    public int PAINT_COLOR = Color.parseColor("#80E9E9E9");

    public IMGPreviewTransformation(String text, int color) {
        waterMark = text;
        PAINT_COLOR = color;
    }

    /**
     * Every instance equals every other one and hashCode is a constant, so Glide's cache keys
     * cannot tell two watermarks apart through this object; different text or color is separated
     * only by the request signature built in IMGPreviewUtils.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof IMGPreviewTransformation;
    }

    @Override
    public Bitmap transform(@NonNull BitmapPool pool,
                               @NonNull Bitmap toTransform, int outWidth, int outHeight) {

        // Draws onto toTransform itself and returns it; the pool and the output size are not used.
        return IMGPreviewUtils.bitmapAddWaterMark(toTransform, waterMark, PAINT_COLOR, 12);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Only the fixed ID goes into the disk cache key, not the watermark text or color.
        messageDigest.update(ID_BYTES);
    }

    @Override
    public int hashCode() {
        return 357041427;
    }
}
