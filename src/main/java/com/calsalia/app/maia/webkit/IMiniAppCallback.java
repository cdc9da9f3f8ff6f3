package com.calsalia.app.maia.webkit;

/**
 * Life of a mini app as a whole.
 */
public interface IMiniAppCallback {
	void onLaunch();

	void onShow();

	void onHide();

	void onExit();

	void onMemoryWarning();

	void onError(String message);
}
