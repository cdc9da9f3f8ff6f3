/*
 * Supplies a view built for the given activity.
 */
package com.calsalia.app.maia.webkit;

import android.app.Activity;
import android.view.View;

public interface ICreateViewCallback {
	View onCreateView(Activity activity);
}
