// Stand-in for Matisse (zhihu, the app's customised fork; not served): the items picked so far, with the limits of the SelectionSpec.
package com.zhihu.matisse.internal.model;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.entity.SelectionSpec;
import com.zhihu.matisse.internal.utils.PhotoMetadataUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class SelectedItemCollection {
    public static final String STATE_SELECTION = "state_selection";
    private final Context mContext;
    public LinkedHashSet<Item> selectedItems = new LinkedHashSet<>();

    public SelectedItemCollection(Context context) {
        mContext = context;
    }

    public void restore(Bundle bundle) {
        ArrayList<Item> saved = bundle == null ? null : bundle.getParcelableArrayList(STATE_SELECTION);
        selectedItems = saved == null ? new LinkedHashSet<>() : new LinkedHashSet<>(saved);
    }

    public void save(Bundle outState) {
        outState.putParcelableArrayList(STATE_SELECTION, new ArrayList<>(selectedItems));
    }

    public Bundle asBundle() {
        Bundle bundle = new Bundle();
        save(bundle);
        return bundle;
    }

    public boolean add(Item item) {
        return selectedItems.add(item);
    }

    public boolean remove(Item item) {
        return selectedItems.remove(item);
    }

    public boolean contains(Item item) {
        return selectedItems.contains(item);
    }

    public List<Item> asList() {
        return new ArrayList<>(selectedItems);
    }

    public List<Uri> getUris() {
        List<Uri> uris = new ArrayList<>();
        for (Item item : selectedItems) uris.add(item.edited && item.editUri != null ? item.editUri : item.uri);
        return uris;
    }

    public List<String> getPaths() {
        List<String> paths = new ArrayList<>();
        for (Uri uri : getUris()) paths.add(PhotoMetadataUtils.getPath(mContext.getContentResolver(), uri));
        return paths;
    }

    public int count() {
        return selectedItems.size();
    }

    public boolean isMaxReached() {
        return selectedItems.size() >= SelectionSpec.getInstance().maxSelectable;
    }

    /** The 1-based place of the item in the selection, or Integer.MIN_VALUE when it is not selected. */
    public int indexOf(Item item) {
        int i = 1;
        for (Item selected : selectedItems) {
            if (selected.equals(item)) return i;
            i++;
        }
        return Integer.MIN_VALUE;
    }

    public IncapableCause getIncapableCause(Item item) {
        SelectionSpec spec = SelectionSpec.getInstance();
        if (isMaxReached()) {
            return new IncapableCause(IncapableCause.TOAST, "您最多只能选择 " + spec.maxSelectable + " 个文件");
        }
        if (spec.mediaTypeExclusive && !selectedItems.isEmpty() && selectedItems.iterator().next().isVideo() != item.isVideo()) {
            return new IncapableCause(IncapableCause.TOAST, "不能同时选择图片和视频");
        }
        // Unlike Matisse, which refuses an item whose type is outside the spec's mimeTypeSet
        // before running the filters, no type check is made here.
        if (spec.filters != null) {
            for (Filter filter : spec.filters) {
                IncapableCause cause = filter.filter(mContext, item);
                if (cause != null) return cause;
            }
        }
        return null;
    }
}
