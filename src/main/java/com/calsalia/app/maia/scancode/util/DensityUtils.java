/*
 * Converts dp values to pixels using the screen density.
 */
package com.calsalia.app.maia.scancode.util;

import android.content.Context;

public class DensityUtils {

    public static int dp2px(Context context, int dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
