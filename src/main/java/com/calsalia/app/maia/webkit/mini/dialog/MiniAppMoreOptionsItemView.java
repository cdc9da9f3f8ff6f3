/*
 * Option tile for the more-options dialog. After inflation it looks up its icon, name and icon
 * container, and gives the container a white background with 10dp rounded corners. The dialog
 * creates tiles through newInstance, fills the exposed icon and name views, and stores each tile's
 * list position so its click handler can pick out the reload entry.
 */
package com.calsalia.app.maia.webkit.mini.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsalia.app.maia.base.util.ScreenUtils;
import com.calsalia.app.maia.core.util.ViewUtils;
import com.calsalia.app.maia.webkit.R;

public class MiniAppMoreOptionsItemView extends LinearLayout {

    public ImageView mOptionIconView;

    public TextView mOptionNameView;

    public ViewGroup mOptionIconContainerView;

    /**
     * Set by the dialog to the item's list index; it stays 0 until set, and 0 is what the click
     * handler reads as the reload slot in the common row.
     */
    public int mPosition;

    public MiniAppMoreOptionsItemView(Context context) {
        super(context);
    }

    public MiniAppMoreOptionsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MiniAppMoreOptionsItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static MiniAppMoreOptionsItemView newInstance(Context context){
        return ViewUtils.newInstance(context, R.layout.maia_webkit_mini_app_option_item_view);
    }

    public static MiniAppMoreOptionsItemView newInstance(ViewGroup viewGroup){
        return ViewUtils.newInstance(viewGroup, R.layout.maia_webkit_mini_app_option_item_view);
    }

    public GradientDrawable getGradientDrawable(){
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(ScreenUtils.dpToPx(10));
        gd.setColor(Color.WHITE);
        return gd;
    }

    public ImageView getOptionIconView() {
        return mOptionIconView;
    }

    public TextView getOptionNameView() {
        return mOptionNameView;
    }

    public int getPosition() {
        return mPosition;
    }

    /**
     * The child views exist only after inflation finishes, so a tile built with a constructor
     * alone returns null from its getters.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        mOptionIconView = findViewById(R.id.iv_option_app_icon);
        mOptionNameView = findViewById(R.id.iv_option_app_name);
        mOptionIconContainerView = findViewById(R.id.rl_option_app_icon_container);
        mOptionIconContainerView.setBackground(getGradientDrawable());
    }

    public void setPosition(int position) {
        this.mPosition = position;
    }
}
