/*
 * Gives a pager page presenter access to the page's root view.
 */
package com.calsalia.app.maia.core.mvp.pager;

import android.view.View;

/**
 * ViewPager中一页的视图, 与BasePagerItemPresenter关联在一起
 */
public interface BasePagerItemView {
    View getView();
}
