package com.calsalia.app.maia.webkit;

import com.calsalia.app.maia.base.entity.ButtonBean;

import java.util.List;

/**
 * Scroll of a web page: top, bottom, or anywhere between (with the title bar buttons).
 */
public interface PageScrollListener {
	void onPageTop(String url, int t, int oldt, List<ButtonBean> buttons);

	void onPageBottom(String url, int t, int oldt, List<ButtonBean> buttons);

	void onScrollChanged(String url, int t, int oldt, List<ButtonBean> buttons);
}
