/*
 * Receives a tapped list item and its zero-based position; BottomDialog passes the item's string.
 */
package widget.select.callback;

/**
 * 选择列表的条目点击
 */
public interface OnItemClickListener2 {
    void onItemClick(Object o, int position);
}
