/*
 * Callback carrying a clicked item's position and its value of type T.
 */
package com.calsalia.app.maia.webkit.view.dialog.holder;

public interface OnItemClickListener<T> {
    void onItemClick(int pos, T t);
}
