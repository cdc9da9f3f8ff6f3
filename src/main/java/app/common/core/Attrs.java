/*
 * Makes the base library's SpinKitViewStyle theme attribute id available in this package.
 */
package app.common.core;

import com.calsalia.library.baselib.R;

/**
 * 主题属性资源id
 */
public final class Attrs {
    public static final int SpinKitViewStyle = R.attr.SpinKitViewStyle;
}
