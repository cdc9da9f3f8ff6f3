/*
 * The tab bar of a mini app, rebuilt from the app's tab bar config on each requestLayout(appId,
 * pagePath, orientation) call. requestLayout empties and hides the bar when there is no config or
 * no tabs. Otherwise setTabBarBean stores the config, the orientation and the mini-app root
 * folder, and setContentLayout adds one NavigationItemView for each non-null entry. Text colors
 * and icons come from comparing each item's position with a selected position: 0 at build time,
 * then whatever setCurrentViewSelected receives. Clicks go to the OnItemClickListener with the
 * item and its stored position.
 */
package com.calsalia.app.maia.webkit.view;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.calsalia.app.maia.base.util.ScreenUtils;
import com.calsalia.app.maia.webkit.R;
import com.calsalia.app.maia.webkit.mini.model.MiniAppConfigCenter;
import com.calsalia.app.maia.webkit.mini.model.MiniAppConfigModel;
import com.calsalia.app.maia.webkit.mini.model.MiniAppJsonModel;
import com.calsalia.app.maia.webkit.util.MiniAppUtils;
import com.calsalia.app.maia.webkit.view.dialog.Utils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.io.File;
import java.util.List;

/**
 * Describe: 菜单栏的View
 */
public class NavigationView extends LinearLayout {
    /**
     * Folder that icon paths from the config are resolved against; when it is null,
     * setContentLayout adds no items.
     */
    public File mMiniAppRootFile;
    public MiniAppJsonModel.MiniAppTabBarBean mTabBarBean;
    public int mOrientation;
    public int mScreenWidth;
    public int mScreenHeight;
    public String mSelectedPagePath;
    public OnItemClickListener onItemClickListener;


    public NavigationView(Context context) {
        this(context, null);
    }

    public NavigationView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public NavigationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The screen size is read once at inflation and reused for every later rebuild, whatever
        // the orientation is then.
        mScreenWidth = ScreenUtils.getScreenWidth();
        mScreenHeight = ScreenUtils.getScreenHeight();
    }

    public void requestLayout(String appId, String pagePath, int orientation) {
        MiniAppConfigModel configModel = MiniAppConfigCenter.getConfig(appId);
        if (configModel == null){
            removeAllViews();
            setVisibility(GONE);
            return;
        }
        MiniAppJsonModel.MiniAppTabBarBean miniAppTabBarBean = configModel.getTabBar();
        if (miniAppTabBarBean == null || miniAppTabBarBean.getList().isEmpty()){
            removeAllViews();
            setVisibility(GONE);
            return;
        }
        // Old items are removed first, so a repeated call replaces the bar instead of appending to
        // it.
        removeAllViews();
        setVisibility(VISIBLE);
        setTabBarBean(miniAppTabBarBean, pagePath, orientation);
        setContentLayout();
    }

    /** 设置参数 **/
    private void setTabBarBean(MiniAppJsonModel.MiniAppTabBarBean bean, String pagePath, int orientation){
        this.mTabBarBean = bean;
        this.mOrientation = orientation;
        this.mSelectedPagePath = pagePath;
        this.mMiniAppRootFile = MiniAppUtils.getMiniAppRootFile(bean.getMiniAppKey());
    }

    /** 设置视图UI布局 **/
    private void setContentLayout(){
        if (mMiniAppRootFile == null || mTabBarBean == null){
            return;
        }
        // When Utils.getColor returns Integer.MAX_VALUE for the configured background, white is
        // used instead.
        setBackgroundColor(Utils.getColor(mTabBarBean.getBackgroundColor()) == Integer.MAX_VALUE ?
                getResources().getColor(R.color.maia_base_white) : Utils.getColor(mTabBarBean.getBackgroundColor()));

        List<MiniAppJsonModel.MiniAppTabListBean> list = mTabBarBean.getList();
        if (list.isEmpty()){
            return;
        }
        // i counts null entries too; the stored item position counts only added tabs, as the tab
        // page list and the fragment tags do.
        for (int i=0;i<list.size();i++) {
            MiniAppJsonModel.MiniAppTabListBean bean = list.get(i);
            if (bean == null){
                continue;
            }
            NavigationItemView itemView = NavigationItemView.newInstance(this);
            itemView.setAppTabListBean(bean);
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Each item gets an equal share of the screen edge, so 1080 px split over 4
                // entries gives 270 px each; in landscape the height read at inflation is divided
                // instead.
                itemView.setWidth(mScreenHeight / list.size());
            } else {
                itemView.setWidth(mScreenWidth / list.size());
            }
            itemView.setLineViewBackgroundColor(mTabBarBean.getBorderStyle());
            itemView.setText(bean.getText());
            // At build time the entry at index 0 is drawn as selected, because getTextColor and
            // getIconFile compare i with 0.
            itemView.setTextColor(getTextColor(bean, i, 0));
            itemView.setImageView(getIconFile(bean, i, 0));
            // getChildCount before addView is the number of items already added, so the first
            // added item gets 0, the next gets 1, and so on.
            itemView.setItemViewPosition(getChildCount());
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (onItemClickListener != null){
                        // The position is read from the item when it is clicked rather than
                        // captured from the loop.
                        onItemClickListener.onItemClick(itemView, itemView.getItemViewPosition());
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            addView(itemView);
        }
    }

    /** 当前页面选中 **/
    public void setCurrentViewSelected(int position){
        // The item's stored position (null config entries not counted) is compared with the
        // position, as given by a tab click or by the tab page list.
        for (int i = 0; i< getChildCount(); i++){
            View childView = getChildAt(i);
            if (!(childView instanceof NavigationItemView)){
                continue;
            }
            NavigationItemView navigationView =  (NavigationItemView) childView;
            MiniAppJsonModel.MiniAppTabListBean bean = navigationView.getAppTabListBean();
            if (bean == null){
                continue;
            }
            // Each call recolors every item, so only the items whose stored position equals
            // position end up drawn as selected.
            navigationView.setTextColor(getTextColor(bean, navigationView.getItemViewPosition(), position));
            navigationView.setImageView(getIconFile(bean, navigationView.getItemViewPosition(), position));
        }
    }


    /** 按是否选中获取文字颜色 **/
    private String getTextColor(MiniAppJsonModel.MiniAppTabListBean bean, int index, int position){
        if (bean == null){
            return null;
        }
        // Selected means the index equals the position: index 2 with position 2 gets the selected
        // color, and index 1 gets the normal color.
        if (index == position){
            return bean.getSelectedColor();
        }
        return bean.getColor();
    }

    /** 按是否选中获取小程序目录下的图标文件 **/
    private File getIconFile(MiniAppJsonModel.MiniAppTabListBean bean, int index, int position){
        if (bean == null){
            return null;
        }
        if (index == position){
            String iconPath = bean.getSelectedIconPath();
            // An empty icon path yields null, which makes the item hide its icon.
            if (TextUtils.isEmpty(iconPath)){
                return null;
            }
            // The config path is appended to the root folder's absolute path, so root <root> with
            // icon path img/home.png gives <root>/img/home.png.
            return new File(mMiniAppRootFile.getAbsolutePath() + File.separator + iconPath);
        }
        String selectedPath = bean.getIconPath();
        if (TextUtils.isEmpty(selectedPath)){
            return null;
        }
        return new File(mMiniAppRootFile.getAbsolutePath() + File.separator + selectedPath);
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.onItemClickListener = listener;
    }

    public interface OnItemClickListener{
        void onItemClick(NavigationItemView view, int position);
    }
}
