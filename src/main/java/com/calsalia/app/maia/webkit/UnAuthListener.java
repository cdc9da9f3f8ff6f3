package com.calsalia.app.maia.webkit;

/**
 * Replaces the jump to login when a page answers HTTP 401.
 */
public interface UnAuthListener {
	void onUnAuth(int code, String pageUrl, String desc);
}
