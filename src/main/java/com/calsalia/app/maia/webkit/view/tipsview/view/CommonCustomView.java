/*
 * Empty FrameLayout used as a custom tips view. newInstance only calls the constructor, and
 * callers add the children.
 */
package com.calsalia.app.maia.webkit.view.tipsview.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * 自定义Tips的空白承载View，内容由调用方添加
 */
public class CommonCustomView extends FrameLayout {

    public CommonCustomView(Context context) {
        super(context);
    }

    public static CommonCustomView newInstance(Context context) {
        return new CommonCustomView(context);
    }
}
