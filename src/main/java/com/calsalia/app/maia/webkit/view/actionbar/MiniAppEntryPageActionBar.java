/*
 * Builds the title bar for a mini app's entry page from a layout and lets page bridge code drive
 * it through IActionBar. Through it callers set the title and its trailing icon, text color and
 * size, the background, and the two right-hand buttons. The bar must come from the layout through
 * newInstance so that onFinishInflate binds the child views before any setter runs. Buttons are
 * filled either from ButtonBean objects via showCenterButtons, which stores the beans and routes
 * taps to jsCallback, or from WebTitleButton custom views chosen by position. This bar has no left
 * side or back button.
 */
package com.calsalia.app.maia.webkit.view.actionbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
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
import com.calsalia.app.maia.webkit.common.OnMultiClickListener;
import com.calsalia.app.maia.webkit.util.WebViewUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import org.jetbrains.annotations.NotNull;

public class MiniAppEntryPageActionBar extends RelativeLayout implements IActionBar {

    public boolean isShowCloseAlway = false;
    /**
     * 页面桥标题栏标题
     */
    public TextView mTitleView;
    /**
     * 页面桥标题栏标题Home
     */
    public TextView mHomeTitleView;

    /**
     * 页面桥标题栏更多
     */
    public ImageView mMoreView;
    /**
     * 页面桥密接样式关闭按钮
     */
    public ImageView mCloseView;
    /**
     * 页面桥标题栏第一个按钮
     */
    public ActionBarButton mRightFirstBtnView;

    /**
     * 页面桥标题栏第二个按钮
     */
    public ActionBarButton mRightSecondBtnView;

    /**
     * 返回首页按钮
     */
    public ImageView mGomeView;
    /**
     * Bean last passed to showThirdBtn, stored even when that call hid the button; the non-float
     * click listener reads this field at tap time, so it dispatches whatever bean is stored when
     * the tap happens.
     */
    public ButtonBean mRightFirstButtonBean;
    /**
     * Bean last passed to showFourthBtn, read by the second button's non-float listener at tap
     * time in the same way.
     */
    public ButtonBean mRightSecondButtonBean;

    public MiniAppEntryPageActionBar(Context context) {
        super(context);
    }

    public MiniAppEntryPageActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Building the bar from this layout is what triggers onFinishInflate; the cast relies on the
     * layout's root element being this class.
     */
    public static MiniAppEntryPageActionBar newInstance(ViewGroup parent) {
        return (MiniAppEntryPageActionBar) ViewUtils.newInstance(parent, R.layout.maia_webkit_layout_mini_app_entry_page_action_bar);
    }

    public static MiniAppEntryPageActionBar newInstance(Context context) {
        return (MiniAppEntryPageActionBar) ViewUtils.newInstance(context, R.layout.maia_webkit_layout_mini_app_entry_page_action_bar);
    }

    public MiniAppEntryPageActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @NonNull
    @Override
    public View getActionBar() {
        return this;
    }

    /**
     * This bar has no back button, so callers get null and must check before use.
     */
    @Override
    public ImageView getBackView() {
        return null;
    }

    @NonNull
    @Override
    public TextView getTitleView() {
        return mTitleView;
    }

    @NonNull
    @NotNull
    @Override
    public TextView getHomeTitleView() {
        return mHomeTitleView;
    }

    /**
     * There is no left side in this bar; all four left button and bean accessors return null.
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
        return mGomeView;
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
    public void onFinishInflate() {
        super.onFinishInflate();
        // Runs once the layout children exist, and until then every view field is null. The first
        // right button field is bound to fl_right2_view and the second to fl_right1_view.
        mTitleView = findViewById(R.id.tv_title);
        mHomeTitleView = findViewById(R.id.tv_home_title);
        mMoreView = findViewById(R.id.iv_mini_more);
        mCloseView = findViewById(R.id.iv_mini_close);
        mRightFirstBtnView = findViewById(R.id.fl_right2_view);
        mRightSecondBtnView = findViewById(R.id.fl_right1_view);
        mGomeView = findViewById(R.id.iv_go_home);
        // Both right buttons get their inner image fitted to center with 3dp padding on every
        // side.
        requestMeasureImageView(mRightFirstBtnView, ScreenUtils.dpToPxInt(3));
        requestMeasureImageView(mRightSecondBtnView, ScreenUtils.dpToPxInt(3));
    }

    @Override
    public void showCloseView(boolean show) {

    }

    /**
     * Does nothing for a null bean or a bean without a click listener; otherwise it hands the
     * bean's action and js string to that listener.
     */
    private void jsCallback(ButtonBean buttonBean) {
        if (buttonBean == null) {
            return;
        }
        if (buttonBean.getOnBtnClickListener() == null) {
            return;
        }
        buttonBean.getOnBtnClickListener().onClick(buttonBean.getAction(), buttonBean.getJs());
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
        // A non-empty string goes to WebViewUtils.loadImage, which reports either a Drawable or a
        // resource id. Both paths cap each side at 24dp and put the icon right of the title with a
        // 6dp gap; any other input clears the icon.
        if (StringUtils.isNotEmpty(drawable)) {
            int width = ScreenUtils.dpToPxInt(24);
            int height = ScreenUtils.dpToPxInt(24);
            WebViewUtils.loadImage(getContext(), drawable, new WebViewUtils.ImageLoadListener() {
                @Override
                public void onLoadDrawable(Drawable drawable) {
                    // setCompoundDrawables draws with the bounds already on the drawable, so they
                    // are set first. Each side is the smaller of intrinsic size and 24dp: at
                    // density 3 the cap is 72 px, so a 96x48 px image gets bounds 72x48.
                    drawable.setBounds(0, 0, Math.min(drawable.getIntrinsicWidth(), width), Math.min(drawable.getIntrinsicHeight(), height));
                    getTitleView().setCompoundDrawables(null, null, drawable, null);
                    getTitleView().setCompoundDrawablePadding(ScreenUtils.dpToPxInt(6));
                }

                @Override
                public void onLoadResource(int drawable) {
                    Drawable drawable1 = ContextCompat.getDrawable(getContext(), drawable);
                    drawable1.setBounds(0, 0, Math.min(drawable1.getIntrinsicWidth(), width), Math.min(drawable1.getIntrinsicHeight(), height));
                    getTitleView().setCompoundDrawables(null, null, drawable1, null);
                    getTitleView().setCompoundDrawablePadding(ScreenUtils.dpToPxInt(6));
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

    /**
     * Color and size go to the title and both right buttons, but not to the home title.
     */
    @Override
    public void setTitleBarTextColor(int color) {
        mTitleView.setTextColor(color);
        mRightFirstBtnView.setTextColor(color);
        mRightSecondBtnView.setTextColor(color);
    }

    @Override
    public void setTitleBarTextSize(float size) {
        mTitleView.setTextSize(size);
        mRightFirstBtnView.setTextSize(size);
        mRightSecondBtnView.setTextSize(size);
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
    public void setTitleBarBackImageResource(int res) {

    }

    /**
     * 设置图标大小
     */
    private void requestMeasureImageView(ActionBarButton button, int padding) {
        // Gives the button's inner image FIT_CENTER scaling and the same padding on all four
        // sides.
        ImageView view = button.getImgTv();
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.setPadding(padding, padding, padding, padding);
    }

    @Override
    public void showButtons(ButtonBean first, ButtonBean second, final ButtonBean third, final ButtonBean four, boolean isHomePage) {
    }

    @Override
    public void showButtons(WebTitleButton... leftButtons) {
        // Null or empty input leaves both buttons unchanged. Entries without a view are skipped.
        // Position 3 fills the first right button and 4 the second, and any other position is
        // ignored; entries apply in order, so of two entries at one position the later one is set
        // last.
        if (leftButtons == null || leftButtons.length <= 0) {
            return;
        }
        for (WebTitleButton btn : leftButtons) {
            View buttonView = btn.getView();
            if (buttonView == null) {
                continue;
            }
            switch (btn.getPosition()) {
                case 3:
                    mRightFirstBtnView.setVisibility(VISIBLE);
                    mRightFirstBtnView.setCustomButton(buttonView);
                    break;
                case 4:
                    mRightSecondBtnView.setVisibility(VISIBLE);
                    mRightSecondBtnView.setCustomButton(buttonView);
                    break;
            }
        }
    }

    @Override
    public void showCenterButtons(ButtonBean second, ButtonBean third, boolean isHomePage) {
        // second fills the first right button and third the second; a null argument leaves that
        // button as it was.
        if (second != null) {
            showThirdBtn(second);
        }
        if (third != null) {
            showFourthBtn(third);
        }
    }

    private void showThirdBtn(final ButtonBean third) {
        // With neither title nor image the button is hidden, but the bean is still stored below.
        if (TextUtils.isEmpty(third.getTitle()) && TextUtils.isEmpty(third.getImage())) {
            mRightFirstBtnView.setVisibility(GONE);
        } else {
            mRightFirstBtnView.setButton(third);
            // For action "float" the listener is an OnMultiClickListener bound to this very bean.
            // Any other action gets a plain listener wrapped in NBSActionInstrumentation enter and
            // exit calls, which reads mRightFirstButtonBean at tap time.
            if ("float".equals(third.getAction())) {
                mRightFirstBtnView.setOnClickListener(new OnMultiClickListener() {
                    @Override
                    public void onMultiClick(View v) {
                        jsCallback(third);
                    }
                });
            } else {
                mRightFirstBtnView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        jsCallback(mRightFirstButtonBean);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
            mRightFirstBtnView.setVisibility(VISIBLE);
        }
        // Stored after the listener is set. A later call with an empty bean replaces this field
        // but not the listener, so an earlier plain listener would dispatch the new bean while the
        // button stays hidden.
        mRightFirstButtonBean = third;
    }

    private void showFourthBtn(final ButtonBean four) {
        // Same flow as showThirdBtn, applied to the second right button and
        // mRightSecondButtonBean.
        if (TextUtils.isEmpty(four.getTitle()) && TextUtils.isEmpty(four.getImage())) {
            mRightSecondBtnView.setVisibility(GONE);
        } else {
            mRightSecondBtnView.setButton(four);
            if ("float".equals(four.getAction())) {
                mRightSecondBtnView.setOnClickListener(new OnMultiClickListener() {
                    @Override
                    public void onMultiClick(View v) {
                        jsCallback(four);
                    }
                });
            } else {
                mRightSecondBtnView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        jsCallback(mRightSecondButtonBean);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
            mRightSecondBtnView.setVisibility(VISIBLE);
        }
        mRightSecondButtonBean = four;
    }
}
