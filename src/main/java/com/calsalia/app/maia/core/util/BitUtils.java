/*
 * Decodes an image file scaled down by a power of two to about the requested size.
 */
package com.calsalia.app.maia.core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 位图按尺寸采样解码
 */
public class BitUtils {

    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, with no pixel memory.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        // The second pass decodes the pixels with the chosen sample size. It returns null if the
        // file cannot be decoded; then the bounds are unset and the loop kept the size at 1.
        return BitmapFactory.decodeFile(path, options);
    }

    static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // A non-positive requested size decodes at full size.
        if (reqWidth <= 0 || reqHeight <= 0) return inSampleSize;
        // Doubles while halving again still meets both targets. For 4000x3000 and 1000x1000: at 2
        // the check is 2000 by 1500, so it becomes 2; at 4 it would be 1000 by 750, and 750 is
        // below 1000, so the result is 2.
        while (options.outHeight / (inSampleSize * 2) >= reqHeight && options.outWidth / (inSampleSize * 2) >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
