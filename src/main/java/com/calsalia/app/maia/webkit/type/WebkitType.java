/*
 * Picks how a web page's action bar is built: each constant supplies its own createActionBar,
 * chosen from the page title type and a numeric style. DEFAULT switches on the style value, while
 * MINI_APP ignores it.
 */
package com.calsalia.app.maia.webkit.type;

import android.view.ViewGroup;

import com.calsalia.app.maia.webkit.view.actionbar.DefaultActionBar;
import com.calsalia.app.maia.webkit.view.actionbar.IActionBar;
import com.calsalia.app.maia.webkit.view.actionbar.MiniAppActionBarStyle;

public enum WebkitType {
    DEFAULT("默认Webkit") {
        @Override
        public IActionBar createActionBar(ViewGroup rootView, PageCellTitleType type, int actionBarStyle) {
            // style 1 uses the mini app action bar
            if (actionBarStyle == 1) {
                return MiniAppActionBarStyle.get(type).createActionBar(rootView);
            } else {
                // Any style other than 1, for example 0, gets DefaultActionBar, and the title type
                // is not used.
                return DefaultActionBar.newInstance(rootView);
            }
        }
    },
    MINI_APP("小程序Webkit") {
        @Override
        public IActionBar createActionBar(ViewGroup rootView, PageCellTitleType type, int actionBarStyle) {
            // The actionBarStyle argument is ignored here, so mini app pages use the style that
            // matches their title type.
            return MiniAppActionBarStyle.get(type).createActionBar(rootView);
        }
    };

    public String name;

    WebkitType(String name) {
        this.name = name;
    }

    /**
     * Each constant must implement this, so a new constant needs its own factory body.
     */
    public abstract IActionBar createActionBar(ViewGroup rootView, PageCellTitleType type, int actionBarStyle);

    public String getName() {
        return name;
    }
}
