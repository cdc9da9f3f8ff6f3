// Stand-in for Matisse (zhihu, the app's customised fork; not served): told when "original image" is switched.
package com.zhihu.matisse.listener;

public interface OnCheckedListener {
    void onOriginalChanged(boolean isChecked);
}
