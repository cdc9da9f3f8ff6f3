package com.calsalia.app.maia.core.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 图片压缩: 按最大宽高采样后以JPEG质量压缩, 输出到缓存目录
 */
public class CompressHelper {

    private static volatile CompressHelper sDefault;
    private final int maxWidth = 720;
    private final int maxHeight = 960;
    private final int quality = 80;

    public static CompressHelper getDefault(Context context) {
        if (sDefault == null) {
            synchronized (CompressHelper.class) {
                if (sDefault == null) sDefault = new CompressHelper();
            }
        }
        return sDefault;
    }

    /**
     * 压缩失败时返回原文件
     */
    public File compressToFile(Context context, File file) {
        Bitmap bitmap = BitUtils.decodeSampledBitmapFromFile(file.getAbsolutePath(), maxWidth, maxHeight);
        if (bitmap == null) return file;
        File out = new File(context.getCacheDir(), "compress_" + System.currentTimeMillis() + "_" + file.getName());
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
            return out;
        } catch (Exception e) {
            return file;
        } finally {
            bitmap.recycle();
        }
    }
}
