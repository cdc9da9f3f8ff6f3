package com.calsalia.app.maia.webkit;

import com.calsalia.app.maia.base.entity.IMaiaWebView;

/**
 * Told of every bridge message after its handler ran.
 */
public interface IMessageCallback {
	void callback(IMaiaWebView webView, String url, Message message);
}
