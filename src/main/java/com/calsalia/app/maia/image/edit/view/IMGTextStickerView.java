/*
 * Text sticker whose content is a red 24sp TextView; setText updates that view.
 */
package com.calsalia.app.maia.image.edit.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * 文字贴片
 */
public class IMGTextStickerView extends IMGStickerView {

    /**
     * Assigned in onCreateContentView during the superclass constructor; because it has no
     * initializer, that value is kept.
     */
    public TextView mTextView;

    public IMGTextStickerView(Context context) {
        super(context);
    }

    @Override
    public View onCreateContentView(Context context) {
        mTextView = new TextView(context);
        mTextView.setTextColor(Color.RED);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        return mTextView;
    }

    public void setText(CharSequence text) {
        mTextView.setText(text);
    }
}
