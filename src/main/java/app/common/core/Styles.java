/*
 * Makes the base library's SpinKitView style resource id available in this package.
 */
package app.common.core;

import com.calsalia.library.baselib.R;

/**
 * 样式资源id
 */
public final class Styles {
    public static final int SpinKitView = R.style.SpinKitView;
}
