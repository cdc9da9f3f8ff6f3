/*
 * Decodes a bitmap from the path part of a Uri, returning null for a null Uri, an empty path or a
 * file that does not exist. The options go straight to BitmapFactory, so a bounds-only pass fills
 * in the size and returns null.
 */
package com.calsalia.app.maia.image.edit.core.file;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

/**
 * 解码本地文件（file:// 或无 scheme 的路径）
 */
public class IMGFileDecoder extends IMGDecoder {

    public IMGFileDecoder(Uri uri) {
        super(uri);
    }

    @Override
    public Bitmap decode(BitmapFactory.Options options) {
        Uri uri = getUri();
        if (uri == null) {
            return null;
        }
        // Only the path component is read; the scheme is not checked.
        String path = uri.getPath();
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(path, options);
    }
}
