/*
 * Matisse picker filter that rejects GIF items narrower than the minimum width, shorter than the
 * minimum height, or larger than the byte limit. A rejected item gets a dialog cause carrying an
 * error message.
 */
package com.calsalia.app.maia.webkit.common;

import android.content.Context;
import android.graphics.Point;

import com.calsalia.app.maia.webkit.R;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.Item;

import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.utils.PhotoMetadataUtils;

import java.util.HashSet;
import java.util.Set;

public class GifSizeFilter extends Filter {
    public int mMinWidth;
    public int mMinHeight;
    public int mMaxSize;

    /**
     *
     * @param minWidth 宽度 单位：像素
     * @param minHeight 高度 单位：像素
     * @param maxSizeInBytes 图片大小 单位：字节
     */
    public GifSizeFilter(int minWidth, int minHeight, int maxSizeInBytes) {
        mMinWidth = minWidth;
        mMinHeight = minHeight;
        mMaxSize = maxSizeInBytes;
    }


    @Override
    public Set<MimeType> constraintTypes() {
        // The set holds only GIF, so items of other types never reach the size checks.
        return new HashSet<MimeType>() {{
            add(MimeType.GIF);
        }};
    }

    @Override
    public IncapableCause filter(Context context, Item item) {
        // needFiltering from the Matisse Filter base returns false for items whose type is not in
        // constraintTypes. Returning null means the item is accepted.
        if (!needFiltering(context, item)) {
            return null;
        }
        Point size = PhotoMetadataUtils.getBitmapBound(context.getContentResolver(), item.uri);
        // With limits of 100, 100 and 5242880 bytes, a 120x80 GIF fails because 80 < 100, and a
        // 200x200 GIF of 6000000 bytes fails on size. The message shows the minimum width and the
        // limit converted to MB.
        if (size.x < mMinWidth || size.y < mMinHeight || item.size > mMaxSize) {
            return new IncapableCause(IncapableCause.DIALOG, context.getString(R.string.maia_webkit_error_gif, mMinWidth, String
                    .valueOf(PhotoMetadataUtils.getSizeInMB(mMaxSize))));
        }
        return null;
    }
}
