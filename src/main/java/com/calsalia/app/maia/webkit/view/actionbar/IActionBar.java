/*
 * Contract for a title bar that WebActionBarContainer hosts and forwards to. Accessors expose the
 * root view, the title, the four button slots with their beans, and optional back, more, close and
 * go-home views. Mutators set text, colors, background, a title icon and button content.
 */
package com.calsalia.app.maia.webkit.view.actionbar;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsalia.app.maia.base.entity.ButtonBean;
import com.calsalia.app.maia.base.entity.WebTitleButton;

/**
 * 标题栏的统一接口，由 WebActionBarContainer 承载
 */
public interface IActionBar {

    /**
     * The container adds this view as its only child; if it is null, nothing is added.
     */
    View getActionBar();

    ImageView getBackView();

    TextView getTitleView();

    TextView getHomeTitleView();

    ActionBarButton getLeftFirstBtnView();

    ButtonBean getLeftFirstButtonBean();

    ActionBarButton getLeftSecondBtnView();

    ButtonBean getLeftSecondButtonBean();

    ActionBarButton getRightFirstBtnView();

    ButtonBean getRightFirstButtonBean();

    ActionBarButton getRightSecondBtnView();

    ButtonBean getRightSecondButtonBean();

    ImageView getMoreView();

    View getCloseView();

    ImageView getGoHomeView();

    /**
     * In DefaultActionBar, show means the page can go back, and the always-show flag can still
     * force the close view visible.
     */
    void showCloseView(boolean show);

    boolean isShowCloseAlway();

    void setShowCloseAlway(boolean showCloseAlway);

    void setTitleRightDrawable(String drawable);

    void cleanTitleRightDrawable();

    void setTitleBarTextColor(int color);

    void setTitleBarTextSize(float size);

    void setTitleBarBg(int bg);

    void setTitleBarBackgroundColor(int color);

    void setTitleBarBackImageResource(int res);

    void showButtons(ButtonBean first, ButtonBean second, ButtonBean third, ButtonBean four, boolean isHomePage);

    /**
     * Each WebTitleButton carries its own view and a slot position.
     */
    void showButtons(WebTitleButton... buttons);

    void showCenterButtons(ButtonBean second, ButtonBean third, boolean isHomePage);
}
