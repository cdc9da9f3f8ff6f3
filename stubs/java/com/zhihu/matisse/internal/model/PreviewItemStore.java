// Stand-in for Matisse (zhihu, the app's customised fork; not served): the items edited in the preview, kept across preview screens.
package com.zhihu.matisse.internal.model;

import com.zhihu.matisse.internal.entity.Item;

import java.util.ArrayList;
import java.util.List;

public final class PreviewItemStore {
    private static final PreviewItemStore INSTANCE = new PreviewItemStore();
    private final List<Item> mItems = new ArrayList<>();

    public static PreviewItemStore getInstance() {
        return INSTANCE;
    }

    public List<Item> getItems() {
        return mItems;
    }
}
