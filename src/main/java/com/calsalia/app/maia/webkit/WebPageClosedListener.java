package com.calsalia.app.maia.webkit;

/**
 * Callback with no arguments, run when a web page is closed.
 */
public interface WebPageClosedListener {
	void onWebPageClosed();
}
