/*
 * Makes four base-library color resource ids available here without importing that library's R
 * class.
 */
package app.common.core;

import com.calsalia.library.baselib.R;

/**
 * 颜色资源id
 */
public final class Colors {
    public static final int color_100000FF = R.color.color_100000FF;
    public static final int color_323232 = R.color.color_323232;
    public static final int color_E64A4A = R.color.color_E64A4A;
    public static final int color_FC6E41 = R.color.color_FC6E41;
}
