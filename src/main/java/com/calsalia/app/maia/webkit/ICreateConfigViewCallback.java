package com.calsalia.app.maia.webkit;

import android.app.Activity;
import android.view.View;

public interface ICreateConfigViewCallback {
	/**
	 * @param depth position of the page in the web stack, -1 for a page started natively
	 */
	View onCreateView(Activity activity, int depth);
}
