/*
 * Uses the same text tiling as TranslucentDrawable, but takes its background from ColorDrawable,
 * whose draw fills the bounds with bgColor before the text goes on top.
 */
package com.calsalia.app.maia.watermark.drawables;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;

import com.calsalia.app.maia.base.util.ScreenUtils;

/**
 * description: 可重绘的Drawable
 */
public class WMColorDrawable extends ColorDrawable {

    public static final int VALUE_TEXT_SIZE = ScreenUtils.dpToPxInt(26f);
    public String mWMKeyText;
    public int mTargetWidth;
    public int mTargetHeight;
    public int mWmColor;

    public WMColorDrawable(String mWMKeyText, int bgColor, int wmColor, int targetWidth, int targetHeight) {
        super(bgColor);
        this.mWMKeyText = mWMKeyText;
        this.mWmColor = wmColor;
        this.mTargetWidth = targetWidth;
        this.mTargetHeight = targetHeight;
    }

    @Override
    public void draw(Canvas canvas) {
        // Must run first so that the colour fill lies under the text, not over it.
        super.draw(canvas);
        Paint mPaint = new Paint();

        mPaint.setColor(mWmColor);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setTextSize(VALUE_TEXT_SIZE);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        float textWidth = VALUE_TEXT_SIZE * 6.2f;
        int textLeft = (int) (VALUE_TEXT_SIZE * 1.5f);
        // Rows step down 1.5 text sizes while the count is the height divided by one text size;
        // each row restarts at the 1.5-size left margin.
        int lineCount = mTargetHeight / VALUE_TEXT_SIZE;
        for (int i = 0; i < lineCount; i++) {
            float lineTop = VALUE_TEXT_SIZE + (i * 1.5f * VALUE_TEXT_SIZE);
            while (mTargetWidth > textLeft + textWidth) {
                canvas.drawText(mWMKeyText, textLeft, lineTop, mPaint);
                textLeft += textWidth;
            }
            textLeft = (int) (VALUE_TEXT_SIZE * 1.5f);
        }
    }
}
