/*
 * Shows the media of one album in a swipeable pager for preview and editing, on top of the base
 * preview activity. onCreate gives the album from the intent to an album loader and marks the
 * check view for the starting item. The loader later calls onAlbumMediaLoad with a cursor. The
 * first load turns the cursor into items, swaps in stored edited versions that share a uri, fills
 * the pager adapter and jumps to the starting item. The loader is released in onDestroy, and the
 * remaining lifecycle overrides only wrap the base calls with tracing instrumentation.
 */
package com.calsalia.app.maia.image.preview.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.Nullable;

import com.calsalia.app.maia.image.preview.adapter.ImagePreviewRvAdapter;
import com.calsalia.app.maia.image.preview.adapter.PreviewEditPagerAdapter;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.zhihu.matisse.internal.entity.Album;
import com.zhihu.matisse.internal.entity.Item;

import com.zhihu.matisse.internal.entity.SelectionSpec;
import com.zhihu.matisse.internal.model.AlbumCollection;
import com.zhihu.matisse.internal.model.PreviewItemStore;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/maia_image/page/preview_edit")
@NBSInstrumented
public class AlbumPreviewEditActivity extends BasePreviewEditActivity
        implements AlbumCollection.AlbumCallbacks {

    public static final String EXTRA_ALBUM = "extra_album";
    public static final String EXTRA_ITEM = "extra_item";

    public NBSTraceUnit _nbs_trace;
    /**
     * Loader for the album's media; it calls onAlbumMediaLoad and onAlbumMediaReset on this
     * activity.
     */
    public AlbumCollection mCollection = new AlbumCollection();
    /**
     * Set on the first non-empty load so later loads neither refill the adapter nor move the
     * pager.
     */
    public boolean mIsAlreadySetPosition;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(AlbumPreviewEditActivity.class.getName());
        super.onCreate(savedInstanceState);
        // The base onCreate makes the same check and finishes, returning before its views are
        // looked up, so returning here keeps the code below off views that were never assigned.
        if (!SelectionSpec.getInstance().valid()) {
            setResult(RESULT_CANCELED);
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }

        mCollection.onCreate(this, this);
        Album album = getIntent().getParcelableExtra(EXTRA_ALBUM);
        mCollection.setAlbum(album);
        Item item = getIntent().getParcelableExtra(EXTRA_ITEM);
        // In countable mode indexOf returns Integer.MIN_VALUE for an item outside the selection,
        // so any other value means selected.
        if (mSpec.countable) {
            mCheckView.setSelected(mSelectedCollection.indexOf(item) != Integer.MIN_VALUE);
        } else {
            mCheckView.setSelected(mSelectedCollection.contains(item));
        }
        updateSize(item);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mCollection.onDestroy();
    }

    @Override
    public void onAlbumMediaLoad(Cursor cursor) {
        List<Item> items = new ArrayList<>();
        // Each cursor row becomes an Item; an empty album stops here and leaves the pager
        // untouched.
        while (cursor.moveToNext()) {
            items.add(Item.valueOf(cursor));
        }

        if (items.isEmpty()) {
            return;
        }

        PreviewEditPagerAdapter adapter = (PreviewEditPagerAdapter) mPager.getAdapter();
        if (!mIsAlreadySetPosition) {
            // Set up the pager only on the first load.
            mIsAlreadySetPosition = true;
            List<Item> selected = PreviewItemStore.getInstance().getItems();


            // Replaces loaded items with the stored versions that share their uri, so earlier
            // edits show in the pager. The scan counts matches and stops at the count of stored
            // items; e.g. with 2 stored items it ends at the second match instead of running to
            // the end.
            if (selected.isEmpty() == false) {
                int count = selected.size();
                int flagNum = 0;
                outer:
                for (int i = 0; i < items.size(); i++) {
                    for (int j = 0; j < count; j++) {
                        if (items.get(i).uri.equals(
                                selected.get(j).uri)) {
                            items.set(i, selected.get(j));
                            flagNum++;
                            if (flagNum >= count) {
                                break outer;
                            }
                        }
                    }
                }

            }
            // The starting item is found by Item equality, and its index drives the pager,
            // mPreviousPos and the counter; e.g. index 2 of 10 items shows "3/10".
            Item item = getIntent().getParcelableExtra(EXTRA_ITEM);
            int selectedIndex = items.indexOf(item);
            adapter.addAll(items);
            adapter.notifyDataSetChanged();
            mPager.setCurrentItem(selectedIndex, false);
            // Setting mPreviousPos here lets the base onPageSelected reset the page that is left
            // on the first swipe.
            mPreviousPos = selectedIndex;
            tvIndex.setText(selectedIndex + 1 + "/" + adapter.getCount());
            rvAdapter.setData(false, item, mSelectedCollection);
            rvAdapter.setRvImageClickCallBack(new ImagePreviewRvAdapter.RvImageClickCallBack() {
                @Override
                public void onClick(Item item) {
                    // A thumbnail tap moves the pager only when that item is in this album's list.
                    if (items.contains(item)) {

                        mPager.setCurrentItem(items.indexOf(item), false);
                    }

                }
            });

        }

        // The callback is replaced on every load. It reads the item the pager shows, from the
        // adapter filled on the first load.
        setSelectCallBack(new SelectCallBack() {
            @Override
            public void onClick(boolean checked) {
                int clickPosition = mPager.getCurrentItem();
                Item clickItem = adapter.getMediaItem(clickPosition);
                if (checked) {
                    rvAdapter.addItem(clickItem);
                } else {
                    rvAdapter.removeItem(clickItem);
                }
            }
        });
    }

    @Override
    public void onAlbumMediaReset() {
        // do nothing
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(AlbumPreviewEditActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(AlbumPreviewEditActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(AlbumPreviewEditActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(AlbumPreviewEditActivity.class.getName());
        super.onStop();
    }
}
