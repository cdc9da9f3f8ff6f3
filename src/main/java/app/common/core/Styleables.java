/*
 * Makes the base library's CirclePercentBar declare-styleable array and its attribute indices
 * available, for reading that view's custom attributes.
 */
package app.common.core;

import com.calsalia.library.baselib.R;

/**
 * 自定义属性（declare-styleable）资源
 */
public final class Styleables {
    /**
     * Pass this array to obtainStyledAttributes; each int below is an index into the returned
     * TypedArray, not a resource id.
     */
    public static final int[] CirclePercentBar = R.styleable.CirclePercentBar;
    public static final int CirclePercentBar_arcColor = R.styleable.CirclePercentBar_arcColor;
    public static final int CirclePercentBar_arcWidth = R.styleable.CirclePercentBar_arcWidth;
    public static final int CirclePercentBar_centerTextColor = R.styleable.CirclePercentBar_centerTextColor;
    public static final int CirclePercentBar_centerTextSize = R.styleable.CirclePercentBar_centerTextSize;
    public static final int CirclePercentBar_circleRadius = R.styleable.CirclePercentBar_circleRadius;
    public static final int CirclePercentBar_arcStartColor = R.styleable.CirclePercentBar_arcStartColor;
    public static final int CirclePercentBar_arcEndColor = R.styleable.CirclePercentBar_arcEndColor;
}
