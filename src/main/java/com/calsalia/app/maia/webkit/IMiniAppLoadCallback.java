/*
 * Callbacks signalling when a mini-app load begins and completes.
 */
package com.calsalia.app.maia.webkit;

public interface IMiniAppLoadCallback {
	void onStart();
	void onCompleted();
}
