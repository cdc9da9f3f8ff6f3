/*
 * One tab of a mini-app tab bar: an inflated item holding a divider, an optional icon and an
 * optional label, bound to a MiniAppTabListBean that supplies its page path. newInstance inflates
 * it and onFinishInflate looks up the child views, so the setters work only after inflation
 * because each writes straight to those views. Its owner stores a position in it and reads it back
 * on clicks and when re-coloring.
 */
package com.calsalia.app.maia.webkit.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.calsalia.app.maia.core.util.ViewUtils;
import com.calsalia.app.maia.webkit.R;
import com.calsalia.app.maia.webkit.mini.model.MiniAppJsonModel;
import com.calsalia.app.maia.webkit.view.dialog.Utils;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Describe: 菜单栏的item选项View
 */
public class NavigationItemView extends RelativeLayout {
    public TextView mTextView;
    public ImageView mImageView;
    public View mLineView;
    /**
     * Index among the tabs actually added, assigned by the owner; it stays 0 until
     * setItemViewPosition is called.
     */
    public int mPosition;
    public MiniAppJsonModel.MiniAppTabListBean mAppTabListBean;

    public NavigationItemView(Context context) {
        super(context);
    }

    public NavigationItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NavigationItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static NavigationItemView newInstance(ViewGroup parent){
        // The root of the inflated layout must be a NavigationItemView, or this cast throws
        // ClassCastException.
        return (NavigationItemView) ViewUtils.newInstance(parent, R.layout.maia_webkit_mini_tabbar_item_view);
    }


    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        mLineView = findViewById(R.id.v_divider_line);
        mImageView = findViewById(R.id.iv_image);
        mTextView = findViewById(R.id.tv_text);
    }

    public MiniAppJsonModel.MiniAppTabListBean getAppTabListBean() {
        return mAppTabListBean;
    }

    public void setAppTabListBean(MiniAppJsonModel.MiniAppTabListBean appTabListBean) {
        this.mAppTabListBean = appTabListBean;
    }

    public String getPagePath() {
        MiniAppJsonModel.MiniAppTabListBean tabListBean = getAppTabListBean();
        // A view with no bound bean has no page path, so null is returned instead of failing.
        if (tabListBean == null){
            return null;
        }
        return tabListBean.getPagePath();
    }

    /** 设置View 宽度 **/
    public void setWidth(int width) {
        // When no layout params are set yet, the width is not stored anywhere.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = width;
        }
        setLayoutParams(layoutParams);
    }

    /**
     * 设置Item 分割线颜色
     * @param colors
     */
    public void setLineViewBackgroundColor(String colors) {
        if (!TextUtils.isEmpty(colors)) {
            // Only the exact string "black" picks the cancel color; any other non-empty value gets
            // the light color, and null or empty leaves the divider unchanged.
            if (colors.equals("black")) {
                mLineView.setBackgroundColor(getResources().getColor(R.color.maia_webkit_color_cancel_color));
            } else {
                mLineView.setBackgroundColor(getResources().getColor(R.color.maia_webkit_colorLight));
            }
        }
    }

    /**
     * 设置Item 字体
     * @param text
     */
    public void setText(String text) {
        // An empty or null label also hides the text view, and a later non-empty label shows it
        // again.
        if (TextUtils.isEmpty(text)) {
            mTextView.setText("");
            mTextView.setVisibility(GONE);
        } else {
            mTextView.setText(text);
            mTextView.setVisibility(VISIBLE);
        }
    }

    /** 设置字体颜色 **/
    public void setTextColor(String colors) {
        if (TextUtils.isEmpty(colors)) {
            return;
        }
        // When Utils.getColor returns Integer.MAX_VALUE for the string, the text falls back to the
        // base black color; null or empty keeps the current color.
        int color = Utils.getColor(colors);
        mTextView.setTextColor(color == Integer.MAX_VALUE ?
                getResources().getColor(R.color.maia_base_black) : Utils.getColor(colors));
    }

    /** 设置字体 **/
    public void setTextSize(float px) {
        // TextView.setTextSize(float) reads the value as scaled pixels (sp), not raw pixels.
        mTextView.setTextSize(px);
    }

    /** 设置字体图标 **/
    public void setImageView(File file) {
        // A null or absent file hides the icon; an existing file is shown and loaded into the
        // image view by Glide asynchronously.
        if (file == null || !file.exists()){
            mImageView.setVisibility(GONE);
        } else {
            mImageView.setVisibility(VISIBLE);
            Glide.with(getContext()).asDrawable().load(file).into(mImageView);
        }
    }

    /** 设置 View 当前位置 **/
    public void setItemViewPosition(int position) {
        this.mPosition = position;
    }
    public int getItemViewPosition() {
        return this.mPosition;
    }


}
