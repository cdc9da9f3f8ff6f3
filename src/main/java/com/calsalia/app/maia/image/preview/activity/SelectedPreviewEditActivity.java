/*
 * Opens the preview editor on the items already picked, read from the base class's selection
 * collection. onCreate fills the page adapter and the thumbnail strip from the same list in the
 * same order, so a pager position and a list index name the same item. Two callbacks tie the views
 * together: a thumbnail tap moves the pager to that item, and the check toggle shows or clears the
 * overlay on the current page's thumbnail. The other lifecycle overrides only wrap the superclass
 * calls with tracing.
 */
package com.calsalia.app.maia.image.preview.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.Nullable;

import com.calsalia.app.maia.image.preview.adapter.ImagePreviewRvAdapter;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.zhihu.matisse.internal.entity.Item;

import com.zhihu.matisse.internal.entity.SelectionSpec;

import java.util.List;

@Route(path = "/maia_image/page/select_preview_edit")
@NBSInstrumented
public class SelectedPreviewEditActivity extends BasePreviewEditActivity {
    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super so the base setup is timed; each of the three exits from
        // onCreate calls activityCreateEndIns to close it.
        NBSTraceEngine.startTracing(SelectedPreviewEditActivity.class.getName());
        super.onCreate(savedInstanceState);
        // Without an initialised selection spec there is nothing to edit, so the screen closes and
        // reports RESULT_CANCELED to the caller.
        if(!SelectionSpec.getInstance().hasInited) {
            setResult(RESULT_CANCELED);
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        List<Item> selected=mSelectedCollection.asList();
        // On an empty selection both adapters stay empty and the later steps, which read
        // selected.get(0), are skipped.
        if(selected.isEmpty()){
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        mAdapter.addAll(selected);
        mAdapter.notifyDataSetChanged();
        if (mSpec.countable) {
            mCheckView.setSelected(true);
        } else {
            mCheckView.setSelected(true);
        }
        mPreviousPos = 0;
        updateSize(selected.get(0));

        // Integer addition runs before concatenation, so page 0 of 3 shows "1/3".
        tvIndex.setText(mPager.getCurrentItem() + 1 + "/" + mAdapter.getCount());
        rvAdapter.setData(true,selected.get(mPager.getCurrentItem()),mSelectedCollection);

        rvAdapter.setRvImageClickCallBack(new ImagePreviewRvAdapter.RvImageClickCallBack() {
            @Override
            public void onClick(Item item) {
                // The strip keeps its own list from asList, so the tapped item is matched by
                // equals and its index is looked up in selected; the page jump is not animated.
                for (Item tmp:selected) {
                    if(tmp.equals(item)){
                        mPager.setCurrentItem(selected.indexOf(tmp),false);
                        break;
                    }
                }
            }
        });

        setSelectCallBack(new SelectCallBack() {
            @Override
            public void onClick(boolean isChecked) {
                // The pager adapter was filled from selected, so the pager position indexes this
                // same list.
                int position = mPager.getCurrentItem();
                Item item = selected.get(position);
                if (isChecked) {
                    rvAdapter.removeItemWithFloat(item);
                } else {
                    rvAdapter.addItemWithFloat(item);
                }
            }
        });
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(SelectedPreviewEditActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(SelectedPreviewEditActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(SelectedPreviewEditActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(SelectedPreviewEditActivity.class.getName());
        super.onStop();
    }
}
