package com.calsalia.app.maia.webkit;

import android.app.Activity;

import com.calsalia.app.maia.base.entity.IMaiaWebView;

/**
 * App-registered handler that follows the life of each web page it is attached to.
 */
public interface IPageBridgehandler extends IBridgehandler, IResultListener, IPageListener {
	void onRegister(Activity activity, IMaiaWebView webView);

	void onStart(Activity activity, IMaiaWebView webView);

	void onStop(Activity activity, IMaiaWebView webView);

	void onUnRegister(Activity activity, IMaiaWebView webView);
}
