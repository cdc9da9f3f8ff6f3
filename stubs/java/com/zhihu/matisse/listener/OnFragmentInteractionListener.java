// Stand-in for Matisse (zhihu, the app's customised fork; not served): a tap on a preview page.
package com.zhihu.matisse.listener;

public interface OnFragmentInteractionListener {
    void onClick();
}
