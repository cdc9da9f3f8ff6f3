/*
 * Paints a background colour over the whole canvas, then tiles a text string in rows across a
 * target area given as a width and height in pixels. Text size, column step and margins all derive
 * from one dp-based size, so the layout scales with screen density.
 */
package com.calsalia.app.maia.watermark.drawables;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calsalia.app.maia.base.util.ScreenUtils;

/**
 * description: 半透明水印Drawable
 */
public class TranslucentDrawable extends Drawable {

    public static final int VALUE_TEXT_SIZE = ScreenUtils.dpToPxInt(26f);
    public String mWMKeyText;
    public int mTargetWidth;
    public int mTargetHeight;
    public int mBgColor;
    public int mWmColor;

    public TranslucentDrawable(String mWMKeyText, int bgColor, int wmColor, int targetWidth,
                               int targetHeight) {
        this.mWMKeyText = mWMKeyText;
        this.mBgColor = bgColor;
        this.mWmColor = wmColor;
        this.mTargetWidth = targetWidth;
        this.mTargetHeight = targetHeight;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        canvas.drawColor(mBgColor);
        Paint mPaint = new Paint();
        mPaint.setColor(mWmColor);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setTextSize(VALUE_TEXT_SIZE);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        // The column step is a fixed 6.2 text sizes, not the measured width of the text.
        float textWidth = VALUE_TEXT_SIZE * 6.2f;
        int textLeft = (int) (VALUE_TEXT_SIZE * 1.5f);
        // One row per text size of height, but rows are spaced 1.5 text sizes apart, with the
        // first baseline one text size down.
        int lineCount = mTargetHeight / VALUE_TEXT_SIZE;
        for (int i = 0; i < lineCount; i++) {
            float lineTop = VALUE_TEXT_SIZE + (i * 1.5f * VALUE_TEXT_SIZE);
            // A copy is drawn only if it ends inside the width: with a 78 px size and 1080 px
            // width the first copy sits at 117, and the next would end at 1083.6, so each row
            // holds one. The += truncates textLeft to an int.
            while (mTargetWidth > textLeft + textWidth) {
                canvas.drawText(mWMKeyText, textLeft, lineTop, mPaint);
                textLeft += textWidth;
            }
            textLeft = (int) (VALUE_TEXT_SIZE * 1.5f);
        }
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    @SuppressWarnings("deprecation")
    public int getOpacity() {
        return android.graphics.PixelFormat.TRANSLUCENT;
    }

}
