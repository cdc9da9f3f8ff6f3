/*
 * Base activity that puts every screen under a shared toolbar. onCreate inflates the title layout
 * through the superclass setContentView, makes the toolbar the support action bar with a back
 * arrow, and then looks up the content container. The overridden setContentView methods place
 * subclass layouts inside that container, so they work only after super.onCreate. The home arrow
 * routes to onBackPressed, a long press on a cut-off title shows it in full in a toast, and an
 * optional image can be shown behind a transparent toolbar or taken away again.
 */
package com.calsalia.app.maia.core.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.calsalia.app.maia.base.ui.widget.statusbar.StatusBarColor;
import com.calsalia.app.maia.base.util.ScreenUtils;
import com.calsalia.app.maia.base.util.ToastUtils;
import com.calsalia.app.maia.core.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 标题栏基类，所有基于它扩展
 */
@NBSInstrumented
public abstract class TitleActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Null until onCreate finds it; both setContentView overrides write into it.
     */
    public FrameLayout mContainerLayout;
    public Toolbar toolbar;
    /**
     * Created on the first showBackgroundForToolbarAndTabHost call and reused afterwards.
     */
    public ImageView mToolBarWithTabWidgetBg;

    private void initToolbar() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // getTitleTextView returns null for an empty title, so a non-empty title is set first to
        // let the long-press listener be attached.
        toolbar.setTitle(R.string.maia_core_app_name);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        StatusBarColor.setStatusBarColor(this, R.color.maia_base_theme_primary);

        final TextView titleTextView = getTitleTextView();
        if (titleTextView != null) {
            titleTextView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    NBSActionInstrumentation.onLongClickEventEnter(view, this);
                    // 标题被省略时，长按显示完整标题
                    Layout layout = titleTextView.getLayout();
                    if (layout != null && layout.getEllipsisCount(0) > 0) {
                        // The toast sits at the title's left edge, 10 dp below the toolbar's
                        // bottom.
                        ToastUtils.showAtLocation(
                                TitleActivity.this,
                                titleTextView.getText().toString(),
                                Gravity.NO_GRAVITY,
                                titleTextView.getLeft(),
                                getToolbar().getBottom() + ScreenUtils.dpToPxInt(TitleActivity.this, 10)
                        );
                        NBSActionInstrumentation.onLongClickEventExit();
                        // The long press is consumed only when the toast was shown.
                        return true;
                    }
                    NBSActionInstrumentation.onLongClickEventExit();
                    return false;
                }
            });
        }

        hideBackgroundForToolbarAndTabHost();
    }

    public FrameLayout getActivityRootLayout() {

        return (FrameLayout) findViewById(R.id.fl_title_activity_root);
    }

    /**
     * 获取内容（布局）的容器
     *
     * @return 容器
     */
    public FrameLayout getContainerLayout() {

        return mContainerLayout;
    }

    public TextView getTitleTextView() {

        String title = toolbar.getTitle().toString();
        // An empty title cannot be matched, so null is returned at once.
        if (TextUtils.isEmpty(title)) {
            return null;
        }

        for (int i = 0; i < toolbar.getChildCount(); ++i) {
            View child = toolbar.getChildAt(i);
            if ((child instanceof TextView)) {
                TextView textView = (TextView) child;
                CharSequence text = textView.getText();
                // The title view is the child TextView whose text equals the current title and
                // which has no id (-1); TextViews given ids are skipped even when their text is
                // the same.
                if (!TextUtils.isEmpty(text) && (text.equals(title)) && (textView.getId() == -1)) {
                    return textView;
                }
            }
        }
        return null;
    }

    public Toolbar getToolbar() {

        return toolbar;
    }

    /**
     * toolbar和tabhost有一些特殊背景需要处理
     */
    public void hideBackgroundForToolbarAndTabHost() {

        int backgroundMain = ContextCompat.getColor(this, R.color.maia_base_theme_primary);
        // Restores the solid theme color that showBackgroundForToolbarAndTabHost replaced with
        // transparency.
        getToolbar().setBackgroundColor(backgroundMain);

        ViewGroup rootView = (ViewGroup) findViewById(R.id.fl_title_activity_root);
        // Takes the background image off the root; the instance is kept for the next show.
        rootView.removeView(mToolBarWithTabWidgetBg);
    }

    public void hideTitleBack() {

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    public void hideTitleBar() {

        ActionBar action = getSupportActionBar();
        if (action != null) {
            action.hide();
        }
    }

    @Override
    public void onClick(View v) {

        // Does nothing beyond the instrumentation calls; subclasses override it to handle clicks.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // 用父类方法加载标题栏布局，子类布局通过重写的setContentView()放入内容容器
        super.setContentView(R.layout.maia_core_activity_title);
        initToolbar();

        // Looked up last; until this line the setContentView overrides would write into a null
        // container.
        mContainerLayout = findViewById(R.id.content_container);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        NBSActionInstrumentation.onOptionsItemSelectedEnter(item, this);
        switch (item.getItemId()) {
            // The toolbar back arrow goes through onBackPressed, so a subclass that overrides it,
            // such as WebViewActivity, decides what back means.
            case android.R.id.home:
                onBackPressed();
                NBSActionInstrumentation.onOptionsItemSelectedExit();
                return true;
        }

        boolean selected = super.onOptionsItemSelected(item);
        NBSActionInstrumentation.onOptionsItemSelectedExit();
        return selected;
    }

    @Override
    public void setContentView(View view) {

        // The view is added to the container rather than replacing the window content, so repeated
        // calls stack views inside it.
        mContainerLayout.addView(view);
    }

    @Override
    public void setContentView(int layoutResID) {

        // Inflating with the container as root attaches the layout to it.
        getLayoutInflater().inflate(layoutResID, mContainerLayout);
    }

    /**
     * 设置标题
     *
     * @param id 标题资源id
     */
    public void setTitleText(int id) {

        toolbar.setTitle(id);
    }

    /**
     * 设置标题
     *
     * @param title 标题
     */
    public void setTitleText(String title) {

        toolbar.setTitle(title);
    }

    /**
     * toolbar和tabhost有一些特殊背景需要处理
     * 对Toolbar设置透明背景，往底部添加一张背景图
     */
    public void showBackgroundForToolbarAndTabHost() {

        // Transparent so the image added below shows through the toolbar.
        getToolbar().setBackgroundColor(Color.TRANSPARENT);

        if (mToolBarWithTabWidgetBg == null) {
            mToolBarWithTabWidgetBg = new ImageView(this);
            mToolBarWithTabWidgetBg.setBackgroundResource(R.mipmap.maia_core_bg_tool_bar_with_tabhost);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ScreenUtils.dpToPxInt(this, 106));
            mToolBarWithTabWidgetBg.setLayoutParams(params);
        }

        ViewGroup parent = (ViewGroup) mToolBarWithTabWidgetBg.getParent();
        // Detaching first lets this run again while the image is already shown, since adding a
        // view that still has a parent throws.
        if (parent != null) {
            parent.removeView(mToolBarWithTabWidgetBg);
        }

        ViewGroup rootView = (ViewGroup) findViewById(R.id.fl_title_activity_root);
        // Index 0 makes the image the first child of the root, so it is drawn beneath the root's
        // other children.
        rootView.addView(mToolBarWithTabWidgetBg, 0);
    }

    public void showTitleBar() {

        getSupportActionBar().show();
    }
}
