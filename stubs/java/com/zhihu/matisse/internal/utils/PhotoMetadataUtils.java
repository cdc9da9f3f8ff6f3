// Stand-in for Matisse (zhihu, the app's customised fork; not served): image sizes, paths and file sizes.
package com.zhihu.matisse.internal.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import java.io.InputStream;

public final class PhotoMetadataUtils {
    private PhotoMetadataUtils() {
    }

    /** The pixel size of the image, or (0, 0) when it can't be read. */
    public static Point getBitmapBound(ContentResolver resolver, Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream is = resolver.openInputStream(uri)) {
            BitmapFactory.decodeStream(is, null, options);
        } catch (Exception e) {
            return new Point(0, 0);
        }
        return new Point(Math.max(options.outWidth, 0), Math.max(options.outHeight, 0));
    }

    /** The size at which the image fits the screen, keeping its aspect ratio. */
    public static Point getBitmapSize(Uri uri, Activity activity) {
        // Width and height are never swapped for the EXIF orientation here, unlike Matisse, which
        // swaps them for a photo turned 90 or 270 degrees.
        Point bound = getBitmapBound(activity.getContentResolver(), uri);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        if (bound.x == 0 || bound.y == 0) return new Point(metrics.widthPixels, metrics.heightPixels);
        float scale = Math.min((float) metrics.widthPixels / bound.x, (float) metrics.heightPixels / bound.y);
        return new Point(Math.round(bound.x * scale), Math.round(bound.y * scale));
    }

    public static String getPath(ContentResolver resolver, Uri uri) {
        if (uri == null) return null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) return uri.getPath();
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
        } catch (Exception ignored) {
        }
        return null;
    }

    public static float getSizeInMB(long sizeInBytes) {
        return Math.round(sizeInBytes / 1024f / 1024f * 10f) / 10f;
    }
}
