// Stand-in for Matisse (zhihu, the app's customised fork; not served): the options of the current pick (a singleton, set by SelectionCreator).
package com.zhihu.matisse.internal.entity;

import android.content.pm.ActivityInfo;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.listener.OnCheckedListener;
import com.zhihu.matisse.listener.OnSelectedListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class SelectionSpec {
    private static final SelectionSpec INSTANCE = new SelectionSpec();

    public Set<MimeType> mimeTypeSet;
    public boolean mediaTypeExclusive;
    public boolean showSingleMediaType;
    public int theme;
    public int orientation;
    public boolean countable;
    public int maxSelectable;
    public List<Filter> filters;
    public float thumbnailScale;
    public ImageEngine imageEngine;
    public boolean hasInited;
    public OnSelectedListener selectionListener;
    public OnCheckedListener originalListener;
    public boolean showOriginal;
    public int maxOriginalSize;
    public boolean toolbarEnabled;

    private SelectionSpec() {
    }

    public static SelectionSpec getInstance() {
        return INSTANCE;
    }

    public static SelectionSpec getCleanInstance() {
        SelectionSpec spec = INSTANCE;
        spec.mimeTypeSet = MimeType.ofAll();
        spec.mediaTypeExclusive = true;
        spec.showSingleMediaType = false;
        // Theme 0 here, where Matisse starts from its own Zhihu style.
        spec.theme = 0;
        spec.orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        spec.countable = false;
        spec.maxSelectable = 1;
        spec.filters = new ArrayList<>();
        spec.thumbnailScale = 0.5f;
        // No default engine here, where Matisse falls back to a Glide engine.
        spec.imageEngine = null;
        spec.hasInited = true;
        spec.selectionListener = null;
        spec.originalListener = null;
        spec.showOriginal = false;
        spec.maxOriginalSize = Integer.MAX_VALUE;
        spec.toolbarEnabled = true;
        return spec;
    }

    public boolean valid() {
        return hasInited;
    }

    /**
     * Ignores countable, unlike Matisse, where a countable picker never counts as single
     * selection.
     */
    public boolean isSingleSelection() {
        return maxSelectable == 1;
    }

    public boolean hasOrientation() {
        return orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    public boolean onlyShowImages() {
        return showSingleMediaType && MimeType.ofImage().containsAll(mimeTypeSet);
    }

    public boolean onlyShowVideos() {
        return showSingleMediaType && MimeType.ofVideo().containsAll(mimeTypeSet);
    }
}
