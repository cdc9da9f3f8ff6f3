// Stand-in for Matisse (zhihu, the app's customised fork; not served): told when the selection changes.
package com.zhihu.matisse.listener;

import android.net.Uri;

import java.util.List;

public interface OnSelectedListener {
    void onSelectionChanged(List<Uri> uriList, List<String> pathList);
}
