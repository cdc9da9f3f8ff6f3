/*
 * Receives a title click together with the page url and title text.
 */
package com.calsalia.app.maia.webkit;

public interface PageTitleClickListener {
	void onClick(String url, String title);
}
