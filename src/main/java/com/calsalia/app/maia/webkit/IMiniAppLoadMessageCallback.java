/*
 * Adds an error report carrying a text message to the load callback.
 */
package com.calsalia.app.maia.webkit;

public interface IMiniAppLoadMessageCallback extends IMiniAppLoadCallback {
	void error(String message);
}
