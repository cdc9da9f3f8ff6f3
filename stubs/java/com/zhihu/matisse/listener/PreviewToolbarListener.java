// Stand-in for Matisse (zhihu, the app's customised fork; not served): the preview screen that shows/hides its bars on a tap.
package com.zhihu.matisse.listener;

public interface PreviewToolbarListener extends OnFragmentInteractionListener {
}
