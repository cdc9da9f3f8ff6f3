/*
 * Gives a list item presenter access to the item's root view.
 */
package com.calsalia.app.maia.core.mvp.recycler;

import android.view.View;

/**
 * RecyclerView中一项的视图, 与BaseRecyclerItemPresenter一一对应
 */
public interface BaseRecyclerItemView {
    View getView();
}
