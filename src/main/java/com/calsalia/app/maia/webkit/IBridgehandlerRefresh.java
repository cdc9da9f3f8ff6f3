package com.calsalia.app.maia.webkit;

/**
 * Handlers that keep per-app data refresh it after a page finished loading.
 */
public interface IBridgehandlerRefresh {
	void notifyDataSetChanged(String appKey);
}
