/*
 * Builds, in code rather than from a layout, a horizontal strip of three icon views (go-home, more
 * and close) for mini app pages that draw their own navigation. Go-home starts hidden, so only
 * more and close show at first. The close icon's click handler is wired here: it reports a close
 * statistic when a fragment has been set, then moves the mini app task to the back. The other
 * icons are exposed through getters so callers can attach their own listeners and visibility.
 */
package com.calsalia.app.maia.webkit.view.actionbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calsalia.app.maia.base.util.ScreenUtils;
import com.calsalia.app.maia.webkit.R;
import com.calsalia.app.maia.webkit.mini.page.MiniAppPageManager;
import com.calsalia.app.maia.webkit.ui.fragment.JsBridgeFragment;
import com.calsalia.app.maia.webkit.util.MiniAppStatistics;

/**
 * 小程序自定义导航（navigationStyle: custom）时只保留右上角的回到首页按钮和胶囊（更多/关闭）
 */
public class MiniAppCustomActionBar extends LinearLayout {

    public ImageView mGoHomeView;
    public ImageView mMoreView;
    public ImageView mCloseView;
    /**
     * Source of the app key and path for close statistics; while it is null, closing skips the
     * statistic but still moves the task to the back.
     */
    public JsBridgeFragment mJsBridgeFragment;

    public MiniAppCustomActionBar(Context context) {
        this(context, null);
    }

    public MiniAppCustomActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Each icon box is 40dp wide, 30dp tall with 6dp padding; at a density of 2 that is 80x60
        // px with 12px padding.
        int h = ScreenUtils.dpToPxInt(30), w = ScreenUtils.dpToPxInt(40), p = ScreenUtils.dpToPxInt(6);
        setMinimumHeight(ScreenUtils.dpToPxInt(48));
        // Go-home reuses the back-arrow icon and starts GONE.
        mGoHomeView = newIcon(R.mipmap.maia_webkit_icon_back_light, p);
        mGoHomeView.setVisibility(GONE);
        mMoreView = newIcon(R.mipmap.maia_webkit_more, p);
        mCloseView = newIcon(R.mipmap.maia_webkit_close, p);
        // The order of addView fixes the left-to-right order: go-home, more, close.
        addView(mGoHomeView, new LayoutParams(w, h));
        addView(mMoreView, new LayoutParams(w, h));
        addView(mCloseView, new LayoutParams(w, h));

        mCloseView.setOnClickListener(v -> {
            // 关闭小程序：任务移到后台
            if (mJsBridgeFragment != null) {
                // The start type is looked up by the same app key and cast to String.
                MiniAppStatistics.miniAppClose(mJsBridgeFragment.getAppkey(), mJsBridgeFragment.getPath(),
                        (String) MiniAppPageManager.getInstance().getAppMiniStartType().get(mJsBridgeFragment.getAppkey()));
            }
            MiniAppPageManager.getInstance().moveTaskToBack();
        });
    }

    /**
     * Builds a fit-center icon view with equal padding on all sides.
     */
    private ImageView newIcon(int res, int padding) {
        ImageView view = new ImageView(getContext());
        view.setImageResource(res);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    public void setJsBridgeFragment(JsBridgeFragment fragment) {
        mJsBridgeFragment = fragment;
    }

    public ImageView getMoreView() {
        return mMoreView;
    }

    public ImageView getCloseView() {
        return mCloseView;
    }

    public ImageView getGoHomeView() {
        return mGoHomeView;
    }
}
