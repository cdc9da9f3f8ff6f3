/*
 * Chooses the mini app title bar for a page: each constant builds its own bar under the given root
 * view.
 */
package com.calsalia.app.maia.webkit.view.actionbar;

import android.view.ViewGroup;

import com.calsalia.app.maia.webkit.type.PageCellTitleType;

/**
 * 小程序标题栏样式：一级页面（胶囊 + 回到首页）与二级页面（返回 + 胶囊）
 */
public enum MiniAppActionBarStyle {
    ENTRY {
        @Override
        public IActionBar createActionBar(ViewGroup rootView) {
            return MiniAppEntryPageActionBar.newInstance(rootView);
        }
    },
    SECONDARY {
        @Override
        public IActionBar createActionBar(ViewGroup rootView) {
            return MiniAppSecondaryPageActionBar.newInstance(rootView);
        }
    };

    public abstract IActionBar createActionBar(ViewGroup rootView);

    public static MiniAppActionBarStyle get(PageCellTitleType type) {
        // Only SECONDARY_PAG selects SECONDARY; every other value, null included, gives ENTRY.
        return type == PageCellTitleType.SECONDARY_PAG ? SECONDARY : ENTRY;
    }
}
