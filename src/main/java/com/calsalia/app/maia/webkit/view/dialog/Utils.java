/*
 * Converts color strings to ints for the dialogs, using Integer.MAX_VALUE to mean no usable color.
 */
package com.calsalia.app.maia.webkit.view.dialog;

import android.graphics.Color;
import android.text.TextUtils;

public class Utils {

    /**
     * 解析 "#RGB"/"#RRGGBB"/"#AARRGGBB" 颜色，无法解析时返回 Integer.MAX_VALUE
     */
    public static int getColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return Integer.MAX_VALUE;
        }
        String c = color.trim();
        if (c.length() == 4 && c.startsWith("#")) {
            // The short form doubles each digit, so "#F0A" becomes "#FF00AA", because
            // Color.parseColor does not accept three digits.
            c = "#" + c.charAt(1) + c.charAt(1) + c.charAt(2) + c.charAt(2) + c.charAt(3) + c.charAt(3);
        }
        try {
            return Color.parseColor(c);
        } catch (Exception e) {
            return Integer.MAX_VALUE;
        }
    }
}
