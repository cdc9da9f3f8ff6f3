/*
 * A Matisse selection filter limited to GIF items. It rejects a GIF whose measured width or height
 * falls below the given minimum or whose size value exceeds maxSizeInBytes, and returns a b
 * holding a formatted message; null lets the item through.
 */
package com.calsalia.app.maia.webkit;

import android.content.Context;
import android.graphics.Point;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.Item;

import g.o.a.l.a;
import g.o.a.m.a.b;
import g.o.a.m.e.c;

import java.util.HashSet;
import java.util.Set;

/**
 * Description 图片尺寸过滤器
 */

public class GifSizeFilter extends a {
    public int mMinWidth;
    public int mMinHeight;
    public int mMaxSize;

    public GifSizeFilter(int minWidth, int minHeight, int maxSizeInBytes) {
        mMinWidth = minWidth;
        mMinHeight = minHeight;
        mMaxSize = maxSizeInBytes;
    }

    @Override
    public Set<MimeType> constraintTypes() {
        HashSet<MimeType> contraintTypes = new HashSet<>();
        contraintTypes.add(MimeType.GIF);
        return contraintTypes;
    }

    /**
     * Items for which needFiltering returns false pass straight away with null. Any single failed
     * bound rejects the item: with minimums of 10 by 10, a Point of (8, 200) fails on width alone.
     */
    @Override
    public b filter(Context context, Item item) {
        if (!needFiltering(context, item)) {
            return null;
        }

        Point size = c.a(context.getContentResolver(), item.c);
        if (size.x < mMinWidth || size.y < mMinHeight || item.d > mMaxSize) {
            return new b(1, context.getString(R.string.maia_webkit_error_gif, mMinWidth, String.valueOf(c.d(mMaxSize))));
        }
        return null;
    }
}
