/*
 * Collects the options for DialogWithEnsure through chained setters, each returning the same
 * builder, and hands them all to its constructor in build. The defaults give a two-button dialog
 * with a preset title and preset confirm and cancel texts, but no description, no icon and no
 * listener.
 */
package com.calsalia.app.maia.webkit.view.dialog;

import android.content.Context;

import androidx.annotation.ColorInt;

import com.calsalia.app.maia.webkit.R;

public class DialogWithHintBuilder {
    public         Context                  context    = null;
    public         String                   title      = "提示";
    public         String                   des        = null;
    public         String                   ensure     = "确定";
    public         String                   cancel     = "取消";
    public         boolean                  isSingle   = false;
    public         int                      iconResId  = 0;
    /**
     * Both stay 0 until context or yesColor/noColor sets them, and a color int of 0 is fully
     * transparent.
     */
    public         int                      yesColor;
    public         int                      noColor;
    public OnDialogConfimClickListener listener = null;

    public DialogWithHintBuilder cancel(String cancel) {
        this.cancel = cancel;
        return this;
    }

    /**
     * Also loads the default confirm and cancel colors from resources, which overwrites any
     * earlier yesColor or noColor call. Call this first and set custom colors after it.
     */
    public DialogWithHintBuilder context(Context context) {
        this.context = context;
        yesColor = context.getResources().getColor(R.color.maia_webkit_color_32a0f0);
        noColor = context.getResources().getColor(R.color.maia_webkit_color_96);
        return this;
    }

    public DialogWithHintBuilder des(String des) {
        this.des = des;
        return this;
    }

    public DialogWithHintBuilder ensure(String ensure) {
        this.ensure = ensure;
        return this;
    }

    public DialogWithHintBuilder iconRes(int iconResId) {
        this.iconResId = iconResId;
        return this;
    }

    public DialogWithHintBuilder listener(OnDialogConfimClickListener listener) {
        this.listener = listener;
        return this;
    }

    public DialogWithHintBuilder single(boolean isSingle) {
        this.isSingle = isSingle;
        return this;
    }

    public DialogWithHintBuilder title(String title) {
        this.title = title;
        return this;
    }

    public DialogWithHintBuilder yesColor(@ColorInt int yesColor) {
        this.yesColor = yesColor;
        return this;
    }

    public DialogWithHintBuilder noColor(@ColorInt int noColor) {
        this.noColor = noColor;
        return this;
    }

    /**
     * context must have been set first. Its null default is passed straight to DialogWithEnsure,
     * which uses it to build and inflate the dialog.
     */
    public final DialogWithEnsure build() {
        return new DialogWithEnsure(context, title, des, ensure, cancel, isSingle, iconResId, listener, yesColor, noColor);
    }

}
