/*
 * Title bar for ordinary web pages, inflated from a layout and holding a title text view and four
 * button slots: two on the left and two on the right. Callers pass ButtonBean data through
 * showButtons, which stores the beans and renders each slot, hiding slots that have nothing to
 * show. showCloseView then decides the second left slot's visibility from its stored bean, the
 * value passed in and the always-show flag, because that slot also serves as the close view. The
 * back, home-title, more and go-home accessors return null, so callers such as
 * WebActionBarContainer must check before using them.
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

/**
 * 普通H5页面的标题栏：左侧返回/关闭，中间标题，右侧两个按钮
 */
public class DefaultActionBar extends RelativeLayout implements IActionBar {

    public TextView mTitleView;
    /**
     * Slot views bound in onFinishInflate; they stay null if the bar is built without inflating
     * its layout, and every rendering method dereferences them.
     */
    public ActionBarButton mLeftFirstBtnView, mLeftSecondBtnView, mRightFirstBtnView, mRightSecondBtnView;
    /**
     * Beans from the last showButtons/showCenterButtons call, kept so showCloseView and
     * setTitleBarBackImageResource can re-read them; null until the first call.
     */
    public ButtonBean mLeftFirstButtonBean, mLeftSecondButtonBean, mRightFirstButtonBean, mRightSecondButtonBean;
    /**
     * When true, the close slot shows even if the page cannot go back, as long as the second left
     * bean is non-null.
     */
    public boolean isShowCloseAlway = false;
    /**
     * Records the last value given to showCloseView.
     */
    public boolean mCanGoBack = false;

    /**
     * Constructor used by layout inflation; child views are not available yet and are looked up in
     * onFinishInflate.
     */
    public DefaultActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static DefaultActionBar newInstance(ViewGroup parent) {
        // The cast requires the root element of this layout to be a DefaultActionBar.
        return (DefaultActionBar) ViewUtils.newInstance(parent, R.layout.maia_webkit_layout_default_action_bar);
    }

    /**
     * Runs after the children are inflated, so the findViewById lookups succeed here but not in
     * the constructor.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        mTitleView = findViewById(R.id.tv_title);
        mLeftFirstBtnView = findViewById(R.id.fl_left1_view);
        mLeftSecondBtnView = findViewById(R.id.fl_left2_view);
        mRightFirstBtnView = findViewById(R.id.fl_right1_view);
        mRightSecondBtnView = findViewById(R.id.fl_right2_view);
    }

    @Override
    public View getActionBar() {
        return this;
    }

    /**
     * No separate back image view exists in this bar, so back-view listeners set through the
     * container are skipped.
     */
    @Override
    public ImageView getBackView() {
        return null;
    }

    @Override
    public TextView getTitleView() {
        return mTitleView;
    }

    @Override
    public TextView getHomeTitleView() {
        return null;
    }

    @Override
    public ActionBarButton getLeftFirstBtnView() {
        return mLeftFirstBtnView;
    }

    @Override
    public ButtonBean getLeftFirstButtonBean() {
        return mLeftFirstButtonBean;
    }

    @Override
    public ActionBarButton getLeftSecondBtnView() {
        return mLeftSecondBtnView;
    }

    @Override
    public ButtonBean getLeftSecondButtonBean() {
        return mLeftSecondButtonBean;
    }

    @Override
    public ActionBarButton getRightFirstBtnView() {
        return mRightFirstBtnView;
    }

    @Override
    public ButtonBean getRightFirstButtonBean() {
        return mRightFirstButtonBean;
    }

    @Override
    public ActionBarButton getRightSecondBtnView() {
        return mRightSecondBtnView;
    }

    @Override
    public ButtonBean getRightSecondButtonBean() {
        return mRightSecondButtonBean;
    }

    @Override
    public ImageView getMoreView() {
        return null;
    }

    /**
     * The close view is the second left slot, so a close listener set through the container lands
     * on that ActionBarButton.
     */
    @Override
    public View getCloseView() {
        return mLeftSecondBtnView;
    }

    @Override
    public ImageView getGoHomeView() {
        return null;
    }

    @Override
    public void showCloseView(boolean show) {
        // 关闭按钮在可回退或设置为始终显示时展示
        mCanGoBack = show;
        // Example: with a second left bean set, show=false and isShowCloseAlway=true gives
        // VISIBLE; with a null bean the slot is GONE whatever the flags.
        boolean visible = mLeftSecondButtonBean != null && (show || isShowCloseAlway);
        mLeftSecondBtnView.setVisibility(visible ? VISIBLE : GONE);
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
        // A null or empty URL/name clears any icon instead of loading one.
        if (!StringUtils.isNotEmpty(drawable)) {
            cleanTitleRightDrawable();
            return;
        }
        // Icons are capped at 24dp per side, e.g. 72px at a density of 3.
        final int size = ScreenUtils.dpToPxInt(24);
        WebViewUtils.loadImage(getContext(), drawable, new WebViewUtils.ImageLoadListener() {
            @Override
            public void onLoadDrawable(Drawable d) {
                // Each axis is clamped separately, so at density 3 a 96x48 drawable gets bounds
                // 72x48 and may be squeezed; bounds must be set before setCompoundDrawables, which
                // uses them as given.
                d.setBounds(0, 0, Math.min(d.getIntrinsicWidth(), size), Math.min(d.getIntrinsicHeight(), size));
                mTitleView.setCompoundDrawables(null, null, d, null);
                mTitleView.setCompoundDrawablePadding(ScreenUtils.dpToPxInt(6));
            }

            @Override
            public void onLoadResource(int res) {
                // Resource ids take the same sizing path as loaded drawables.
                onLoadDrawable(ContextCompat.getDrawable(getContext(), res));
            }
        });
    }

    @Override
    public void cleanTitleRightDrawable() {
        mTitleView.setCompoundDrawables(null, null, null, null);
    }

    @Override
    public void setTitleBarTextColor(int color) {
        // One color is applied to the title and to all four slots.
        mTitleView.setTextColor(color);
        mLeftFirstBtnView.setTextColor(color);
        mLeftSecondBtnView.setTextColor(color);
        mRightFirstBtnView.setTextColor(color);
        mRightSecondBtnView.setTextColor(color);
    }

    @Override
    public void setTitleBarTextSize(float size) {
        // TextView.setTextSize(float) reads the value in sp.
        mTitleView.setTextSize(size);
    }

    @Override
    public void setTitleBarBg(int bg) {
        // bg may name either a color or a drawable resource; colors are resolved and applied as a
        // plain background color, anything else is loaded as a drawable.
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
    public void setTitleBarBackImageResource(int res) {
        // Does nothing until showButtons has stored a left-first bean; the icon is written into
        // the bean so later re-renders of that slot keep it.
        if (mLeftFirstButtonBean != null && res != 0) {
            mLeftFirstButtonBean.setBackRes(res);
            mLeftFirstBtnView.setButton(mLeftFirstButtonBean);
        }
    }

    @Override
    public void showButtons(ButtonBean first, ButtonBean second, ButtonBean third, ButtonBean four, boolean isHomePage) {
        // The beans must be stored before showCloseView runs, since it reads
        // mLeftSecondButtonBean.
        mLeftFirstButtonBean = first;
        mLeftSecondButtonBean = second;
        showButton(mLeftFirstBtnView, first);
        showButton(mLeftSecondBtnView, second);
        // This overrides the visibility showButton just gave the second left slot: a bean with a
        // title is still hidden when isHomePage and the always-show flag are both false.
        showCloseView(isHomePage);
        // The third and fourth beans fill the two right slots.
        showCenterButtons(third, four, isHomePage);
    }

    @Override
    public void showButtons(WebTitleButton... buttons) {
        // A null array leaves every slot unchanged.
        if (buttons == null) {
            return;
        }
        for (WebTitleButton btn : buttons) {
            View view = btn.getView();
            // Positions 1 to 4 map to left-first, left-second, right-first and right-second; any
            // other position gives null and the entry is skipped. The stored beans are not
            // updated.
            ActionBarButton target = btn.getPosition() == 1 ? mLeftFirstBtnView : btn.getPosition() == 2 ? mLeftSecondBtnView
                    : btn.getPosition() == 3 ? mRightFirstBtnView : btn.getPosition() == 4 ? mRightSecondBtnView : null;
            if (view != null && target != null) {
                // The slot is forced visible because showButton may have hidden it earlier.
                target.setVisibility(VISIBLE);
                target.setCustomButton(view);
            }
        }
    }

    @Override
    public void showCenterButtons(ButtonBean second, ButtonBean third, boolean isHomePage) {
        mRightFirstButtonBean = second;
        mRightSecondButtonBean = third;
        showButton(mRightFirstBtnView, second);
        showButton(mRightSecondBtnView, third);
    }

    private void showButton(ActionBarButton view, ButtonBean bean) {
        // 返回类按钮无文字和图片时仍显示返回图标(ActionBarButton.setButton)
        boolean empty = bean == null || (!StringUtils.isNotEmpty(bean.getTitle()) && !StringUtils.isNotEmpty(bean.getImage())
                && !ButtonBean.BACK.equals(bean.getAction()) && !ButtonBean.BACKCLOSE.equals(bean.getAction()));
        // Example: a bean with empty title and image but action BACK counts as non-empty and is
        // shown; the same bean with another action is cleared and set to GONE.
        view.setButton(empty ? null : bean);
        view.setVisibility(empty ? GONE : VISIBLE);
    }
}
