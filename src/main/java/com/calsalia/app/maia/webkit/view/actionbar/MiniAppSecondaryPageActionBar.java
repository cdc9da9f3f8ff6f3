/*
 * Builds the title bar for a mini app's secondary pages from a layout, holding a back icon, a
 * title, a more icon and a close icon, and exposes it through IActionBar. Only the title, its
 * trailing icon, the back icon image, the title color and size, and the background can be changed
 * here. Every button, button bean, home title and go-home accessor returns null, so callers must
 * check before use. The bar must be created through newInstance so that onFinishInflate binds the
 * four child views before any setter runs.
 */
package com.calsalia.app.maia.webkit.view.actionbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.calsalia.app.maia.base.entity.ButtonBean;
import com.calsalia.app.maia.base.entity.WebTitleButton;
import com.calsalia.app.maia.base.util.PhoneUtils;
import com.calsalia.app.maia.base.util.ScreenUtils;
import com.calsalia.app.maia.base.util.StringUtils;
import com.calsalia.app.maia.core.util.ViewUtils;
import com.calsalia.app.maia.webkit.R;
import com.calsalia.app.maia.webkit.util.WebViewUtils;

public class MiniAppSecondaryPageActionBar extends RelativeLayout implements IActionBar {
    public boolean isShowCloseAlway = false;
    /**
     * 页面桥标题栏标题
     */
    public TextView mTitleView;

    /**
     * 页面桥标题栏更多
     */
    public ImageView mMoreView;
    /**
     * 页面桥密接样式关闭按钮
     */
    public ImageView mCloseView;

    /**
     * Back icon bound in onFinishInflate, whose image setTitleBarBackImageResource replaces.
     */
    public ImageView mBackView;

    public MiniAppSecondaryPageActionBar(Context context) {
        super(context);
    }

    public MiniAppSecondaryPageActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Building from this layout is what triggers onFinishInflate; the cast relies on the layout's
     * root element being this class.
     */
    public static MiniAppSecondaryPageActionBar newInstance(ViewGroup parent) {
        return (MiniAppSecondaryPageActionBar) ViewUtils.newInstance(parent, R.layout.maia_webkit_layout_mini_app_secondary_page_action_bar);
    }

    public static MiniAppSecondaryPageActionBar newInstance(Context context) {
        return (MiniAppSecondaryPageActionBar) ViewUtils.newInstance(context, R.layout.maia_webkit_layout_mini_app_secondary_page_action_bar);
    }

    public MiniAppSecondaryPageActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public View getActionBar() {
        return this;
    }

    @Override
    public ImageView getBackView() {
        return mBackView;
    }

    @NonNull
    @Override
    public TextView getTitleView() {
        return mTitleView;
    }

    @NonNull
    @Override
    public TextView getHomeTitleView() {
        return null;
    }

    /**
     * This bar holds no left or right buttons, so all eight button and bean accessors return null.
     */
    @Override
    public ActionBarButton getLeftFirstBtnView() {
        return null;
    }

    @Override
    public ButtonBean getLeftFirstButtonBean() {
        return null;
    }

    @Override
    public ActionBarButton getLeftSecondBtnView() {
        return null;
    }

    @Override
    public ButtonBean getLeftSecondButtonBean() {
        return null;
    }

    @Override
    public ActionBarButton getRightFirstBtnView() {
        return null;
    }

    @Override
    public ButtonBean getRightFirstButtonBean() {
        return null;
    }

    @Override
    public ActionBarButton getRightSecondBtnView() {
        return null;
    }

    @Override
    public ButtonBean getRightSecondButtonBean() {
        return null;
    }

    @Override
    public ImageView getMoreView() {
        return mMoreView;
    }

    @NonNull
    @Override
    public View getCloseView() {
        return mCloseView;
    }

    @Override
    public ImageView getGoHomeView() {
        return null;
    }

    @Override
    public void setTitleBarBackImageResource(int res) {
        // Needs onFinishInflate to have bound mBackView; on a bar built without the layout this
        // throws NullPointerException.
        mBackView.setImageResource(res);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Only the title, more, back and close views are looked up.
        mTitleView = findViewById(R.id.tv_title);
        mMoreView = findViewById(R.id.iv_mini_more);
        mBackView = findViewById(R.id.iv_back);
        mCloseView = findViewById(R.id.iv_mini_close);
    }

    @Override
    public void showCloseView(boolean show) {
    }

    @Override
    public boolean isShowCloseAlway() {
        return isShowCloseAlway;
    }

    @Override
    public void setShowCloseAlway(boolean showCloseAlway) {
        isShowCloseAlway = showCloseAlway;
    }

    @Override
    public void setTitleRightDrawable(String drawable) {
        // A non-empty string is loaded through WebViewUtils.loadImage and capped at 24dp per side:
        // at density 2 the cap is 48 px, so a 30x30 px icon keeps 30x30 while a 60x20 px one gets
        // bounds 48x20. The gap to the title is 3dp when a Drawable comes back and 6dp when a
        // resource id does; any other input clears the icon.
        if (StringUtils.isNotEmpty(drawable)) {
            int width = ScreenUtils.dpToPxInt(24);
            int height = ScreenUtils.dpToPxInt(24);
            WebViewUtils.loadImage(getContext(), drawable, new WebViewUtils.ImageLoadListener() {
                @Override
                public void onLoadDrawable(Drawable drawable) {
                    drawable.setBounds(0, 0, Math.min(drawable.getIntrinsicWidth(), width), Math.min(drawable.getIntrinsicHeight(), height));
                    mTitleView.setCompoundDrawables(null, null, drawable, null);
                    mTitleView.setCompoundDrawablePadding(ScreenUtils.dpToPxInt(3));
                }

                @Override
                public void onLoadResource(int drawable) {
                    Drawable drawable1 = ContextCompat.getDrawable(getContext(), drawable);
                    drawable1.setBounds(0, 0, Math.min(drawable1.getIntrinsicWidth(), width), Math.min(drawable1.getIntrinsicHeight(), height));
                    mTitleView.setCompoundDrawables(null, null, drawable1, null);
                    mTitleView.setCompoundDrawablePadding(ScreenUtils.dpToPxInt(6));
                }
            });
        } else {
            cleanTitleRightDrawable();
        }
    }

    @Override
    public void cleanTitleRightDrawable() {
        getTitleView().setCompoundDrawables(null, null, null, null);
    }

    @Override
    public void setTitleBarTextColor(int color) {
        // Only the title takes the color and size, since this bar has no buttons to style.
        mTitleView.setTextColor(color);
    }

    @Override
    public void setTitleBarTextSize(float size) {
        mTitleView.setTextSize(size);
    }

    @Override
    public void setTitleBarBg(int bg) {
        // bg is a resource id: a color resource becomes a solid background color, and any other id
        // is loaded as a drawable.
        if (PhoneUtils.isColorRes(getContext(), bg)) {
            setTitleBarBackgroundColor(ContextCompat.getColor(getContext(), bg));
        } else {
            ViewCompat.setBackground(this, ContextCompat.getDrawable(getContext(), bg));
        }
    }

    @Override
    public void setTitleBarBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    @Override
    public void showButtons(ButtonBean buttonBean, ButtonBean buttonBean1, ButtonBean buttonBean2, ButtonBean buttonBean3, boolean b) {

    }

    @Override
    public void showButtons(WebTitleButton... leftButtons) {

    }

    @Override
    public void showCenterButtons(ButtonBean second, ButtonBean three, boolean isHomePage) {
    }
}
