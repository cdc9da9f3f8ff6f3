/*
 * Base screen for previewing media in a pager, choosing items and returning the choice to the
 * caller. onCreate reads the shared selection spec, restores the chosen items and the
 * original-size flag from the intent or saved state, and wires the pager, a horizontal thumbnail
 * strip and the toolbar controls. Subclasses fill the pager adapter and may register a
 * SelectCallBack. Page changes refresh the check view, size label, counter and strip from the
 * shared selection collection, and the top select control, the original toggle and the edit flow
 * change that collection or its items.
 */
package com.calsalia.app.maia.image.preview.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calsalia.app.maia.base.biz.service.ImageService;
import com.calsalia.app.maia.base.biz.service.PathService;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.image.R;
import com.calsalia.app.maia.image.preview.adapter.ImagePreviewRvAdapter;
import com.calsalia.app.maia.image.preview.adapter.PreviewEditPagerAdapter;
import com.calsalia.app.maia.image.preview.fragment.PreviewEditItemFragment;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.ui.widget.CheckRadioView;

import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.SelectionSpec;
import com.zhihu.matisse.internal.model.PreviewItemStore;
import com.zhihu.matisse.internal.model.SelectedItemCollection;
import com.zhihu.matisse.internal.ui.widget.IncapableDialog;
import com.zhihu.matisse.internal.utils.PhotoMetadataUtils;
import com.zhihu.matisse.listener.PreviewToolbarListener;

import java.io.File;

/**
 * Base activity for previewing and editing media items.
 */
@NBSInstrumented
public abstract class BasePreviewEditActivity extends AppCompatActivity implements View.OnClickListener,
        ViewPager.OnPageChangeListener, PreviewToolbarListener {

    public static final String EXTRA_DEFAULT_BUNDLE = "extra_default_bundle";
    public static final String EXTRA_RESULT_BUNDLE = "extra_result_bundle";
    public static final String EXTRA_RESULT_APPLY = "extra_result_apply";
    public static final String EXTRA_RESULT_ORIGINAL_ENABLE = "extra_result_original_enable";
    public static final String CHECK_STATE = "checkState";
    /**
     * Holds the chosen items; restored in onCreate, saved in onSaveInstanceState and returned by
     * sendBackResult.
     */
    public final SelectedItemCollection mSelectedCollection = new SelectedItemCollection(this);
    public SelectionSpec mSpec;
    public ImageView mCheckView;
    public TextView mButtonBack;
    public TextView mButtonApply;
    public ViewPager mPager;
    public PreviewEditPagerAdapter mAdapter;
    public ImagePreviewRvAdapter rvAdapter;
    public FrameLayout mBottomToolbar;
    /**
     * -1 means no page has been shown yet, which makes onPageSelected skip its refresh once.
     */
    public int mPreviousPos = -1;
    public TextView mSize;
    public CheckRadioView mOriginal;
    public LinearLayout mOriginalLayout;
    public boolean mOriginalEnable;
    public PathService pathService = RouteProvider.getInstance().getService(PathService.class);
    public LinearLayout mTopSelect;
    public TextView tvIndex;
    public ImageView ivBack;
    public FrameLayout flBack;
    public RecyclerView rvList;
    /**
     * Told the new checked state after each tap on the top select control; subclasses set it
     * through setSelectCallBack.
     */
    public SelectCallBack callBack;
    /**
     * Tracks whether the title and bottom bars are slid off screen, so onClick() knows which way
     * to move them.
     */
    public boolean mIsToolbarHide = false;
    public RelativeLayout rlTitle;
    public String appKey;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies when the window is built.
        setTheme(SelectionSpec.getInstance().theme);
        super.onCreate(savedInstanceState);
        if (!SelectionSpec.getInstance().valid()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setContentView(R.layout.maia_image_album_preview_activity);

        mSpec = SelectionSpec.getInstance();
        if (mSpec.hasOrientation()) {
            setRequestedOrientation(mSpec.orientation);
        }
        // Forced on so the tap toggle in onClick() runs for this screen.
        mSpec.toolbarEnabled = true;
        appKey = getIntent().getStringExtra("image_preview_app_key");
        // A fresh start reads the selection and original flag from the intent; a re-creation reads
        // them from the state written in onSaveInstanceState.
        if (savedInstanceState == null) {
            mSelectedCollection.restore(getIntent().getBundleExtra(EXTRA_DEFAULT_BUNDLE));
            mOriginalEnable = getIntent().getBooleanExtra(EXTRA_RESULT_ORIGINAL_ENABLE, false);
        } else {
            mSelectedCollection.restore(savedInstanceState);
            mOriginalEnable = savedInstanceState.getBoolean(CHECK_STATE);
        }

        mButtonBack = (TextView) findViewById(R.id.button_back);
        mButtonApply = (TextView) findViewById(R.id.button_apply);
        tvIndex = (TextView) findViewById(R.id.tv_index);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        flBack = findViewById(R.id.fl_back);
        rvList = (RecyclerView) findViewById(R.id.rv_img_list);
        mSize = (TextView) findViewById(R.id.size);
        mButtonBack.setOnClickListener(this);
        mButtonApply.setOnClickListener(this);
        flBack.setOnClickListener(this);

        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.addOnPageChangeListener(this);
        // The adapter starts empty; the subclass adds the items later.
        mAdapter = new PreviewEditPagerAdapter(getSupportFragmentManager(), null);
        rvAdapter = new ImagePreviewRvAdapter();
        rvList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        rvList.setAdapter(rvAdapter);
        mPager.setAdapter(mAdapter);
        mCheckView = findViewById(R.id.check_view);
        mBottomToolbar = findViewById(R.id.bottom_toolbar);
        mTopSelect = findViewById(R.id.top_select);
        llBottom = findViewById(R.id.ll_bottom);
        rlTitle = findViewById(R.id.rl_title);
        mTopSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Toggles selection of the item on the current page; an add goes through
                // assertAddSelection, which may refuse it and leave the check view unchanged.
                Item item = mAdapter.getMediaItem(mPager.getCurrentItem());
                if (mSelectedCollection.contains(item)) {
                    mSelectedCollection.remove(item);

                    mCheckView.setSelected(false);
                } else {
                    if (assertAddSelection(item)) {
                        mSelectedCollection.add(item);

                        mCheckView.setSelected(true);
                    }
                }
                updateApplyButton();

                if (mSpec.selectionListener != null) {
                    mSpec.selectionListener.onSelectionChanged(
                            mSelectedCollection.getUris(),
                            mSelectedCollection.getPaths());
                }

                // The callback gets the state after the toggle, so a refused add reports false.
                if (callBack != null) {
                    callBack.onClick(mSelectedCollection.contains(item));
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        mOriginalLayout = findViewById(R.id.originalLayout);
        mOriginal = findViewById(R.id.original);
        mOriginalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Turning the original option on or off is blocked while any selected image is
                // larger than maxOriginalSize, and the dialog shows how many are.
                int count = countOverMaxSize();
                if (count > 0) {

                    IncapableDialog incapableDialog = IncapableDialog.newInstance("",
                            getString(R.string.error_over_original_count, count, mSpec.maxOriginalSize));
                    incapableDialog.show(getSupportFragmentManager(),
                            IncapableDialog.class.getName());

                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }

                mOriginalEnable = !mOriginalEnable;
                mOriginal.setChecked(mOriginalEnable);
                if (!mOriginalEnable) {
                    mOriginal.setColor(Color.WHITE);
                }

                if (mSpec.originalListener != null) {
                    mSpec.originalListener.onOriginalChanged(mOriginalEnable);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Sets the apply label, strip visibility and original state from the restored selection.
        updateApplyButton();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Uses the same CHECK_STATE key that onCreate reads on re-creation.
        mSelectedCollection.save(outState);
        outState.putBoolean(CHECK_STATE, mOriginalEnable);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // The result is set before finishing, with apply false so the caller can tell a back press
        // from an apply.
        sendBackResult(false);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v.getId() == R.id.fl_back) {
            onBackPressed();
        } else if (v.getId() == R.id.button_back) {
            // An image edited before is reopened from its edited copy, so a new edit builds on the
            // last one.
            Item item = mAdapter.getMediaItem(mPager.getCurrentItem());
            Uri uri = item.isEdited() && item.editUri != null ? item.editUri : item.uri;
            String path = pathService.getPath(this, uri);
            // The save path is read once per click and reused in the callback below, both for the
            // item's editUri and for the fragment update.
            final String saveCropPhotoPath = pathService.getOpenResourcesAbsolutePath(appKey);
            final ImageService imageService = RouteProvider.getInstance().getService(ImageService.class);

            Bundle bundle = new Bundle();
            bundle.putParcelable("image_uri", Uri.fromFile(new File(pathService.getFilePathWithoutScheme(path))));
            //裁剪过的图片保存的地址
            bundle.putString("image_save_path", pathService.getFilePathWithoutScheme(saveCropPhotoPath));

            // Registered before the edit page opens so onPageClosed can take in the result; the
            // mode callbacks only log.
            imageService.registerImageEditCallback(new ImageService.ImageEditCallback() {
                @Override
                public void onDoodleModeClick(View v) {
                    LogUtils.e("onDoodleModeClick...");
                }

                @Override
                public void onMosaicModeClick(View v) {
                    LogUtils.e("onMosaicModeClick...");
                }

                @Override
                public void onClipModeClick(View v) {
                    LogUtils.e("onClipModeClick...");
                }

                @Override
                public void onTextModeClick(View v) {
                    LogUtils.e("onTextModeClick...");
                }

                @Override
                public void onPageClosed(File editFile) {
                    // Only a closed page that produced an existing file counts. The item is taken
                    // from the current pager position at close time and marked edited with type 1.
                    if (editFile != null && editFile.exists()) {
                        Item item = mAdapter.getMediaItem(mPager.getCurrentItem());
                        if (item != null) {
                            item.edited = true;
                            item.editType = 1;
                            item.editUri = Uri.fromFile(new File(pathService.getFilePathWithoutScheme(saveCropPhotoPath)));
                        }


                        // The visible fragment is told to show the edited file at once.
                        Fragment fragment = mAdapter.getCurrentFragment(mPager.getCurrentItem());
                        if (fragment instanceof PreviewEditItemFragment) {
                            ((PreviewEditItemFragment) fragment).updateItem(true, Uri.fromFile(new File(pathService.getFilePathWithoutScheme(saveCropPhotoPath))));

                        }
                        // Updates the shared store by original uri, so a later album load shows
                        // the edit; an item with no matching uri is appended instead.
                        PreviewItemStore store = PreviewItemStore.getInstance();
                        boolean flag = true;
                        if (item.isEdited()) {
                            for (int i = 0; i < store.getItems().size(); i++) {
                                if (store.getItems().get(i).uri.equals(item.uri)) {
                                    store.getItems().set(i, item);
                                    flag = false;
                                    break;
                                }
                            }

                            if (flag) {
                                store.getItems().add(item);
                            }
                        }

                        // Copies the edit state onto the first selected item that shares its
                        // original uri or edit uri, since the selection may hold a different
                        // object for the same media.
                        for (Item itemSelected :
                                mSelectedCollection.selectedItems) {
                            if (item != null && item.isEdited() && item.editUri != null) {
                                if (itemSelected.uri.equals(item.uri) || item.editUri.equals(itemSelected.editUri)) {
                                    itemSelected.edited = item.edited;
                                    itemSelected.editType = item.editType;
                                    itemSelected.editUri = item.editUri;
                                    break;
                                }
                            }


                        }
                    // An edited item not yet selected is selected through the top control's click,
                    // which runs the same checks, listener and callback; otherwise only the strip
                    // is redrawn to show the new image.
                    if (!mSelectedCollection.selectedItems.contains(item)) {
                            mTopSelect.performClick();
                        } else {
                            rvAdapter.notifyDataSetChanged();
                        }
                    } else {
                        LogUtils.e("onPageClosed...失败了");
                    }
                    LogUtils.e("onPageClosed...");
                }
            });
            imageService.openImageEditPage(this, bundle);


        } else if (v.getId() == R.id.button_apply) {
            // Apply returns the selection with apply true and closes the screen.
            sendBackResult(true);
            finish();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onPageSelected(int position) {
        NBSActionInstrumentation.onPageSelectedEnter(position, this);
        PreviewEditPagerAdapter adapter = (PreviewEditPagerAdapter) mPager.getAdapter();
        // Skipped on the first call and when the same page is reselected; the page that was left
        // is reset before the new item's state is shown.
        if (mPreviousPos != -1 && mPreviousPos != position) {
            ((PreviewEditItemFragment) adapter.instantiateItem(mPager, mPreviousPos)).resetView();
            Item item = adapter.getMediaItem(position);
            // A positive index keeps the check view enabled; any other index, including
            // Integer.MIN_VALUE for an unselected item, enables it only while the maximum is not
            // reached.
            if (mSpec.countable) {
                int checkedNum = mSelectedCollection.indexOf(item);
                if (checkedNum == Integer.MIN_VALUE) {
                    mCheckView.setSelected(false);
                } else {
                    mCheckView.setSelected(true);
                }
                if (checkedNum > 0) {
                    mCheckView.setEnabled(true);
                } else {
                    mCheckView.setEnabled(!mSelectedCollection.isMaxReached());
                }
            } else {
                // Without numbering, a selected item stays enabled so it can be unchecked, and an
                // unselected one is disabled at the maximum, e.g. when 9 of 9 are chosen.
                if (mSelectedCollection.contains(item)) {
                    mCheckView.setSelected(true);
                    mCheckView.setEnabled(true);
                } else {
                    mCheckView.setSelected(false);
                    mCheckView.setEnabled(!mSelectedCollection.isMaxReached());
                }
            }
            updateSize(item);

            rvAdapter.setItemChecked(item);

            // The counter is 1-based, e.g. position 0 of 5 pages shows "1/5".
            tvIndex.setText((position + 1) + "/" + adapter.getCount());

        }


        // Stored even on the skipped first call, so the next change knows which page to reset.
        mPreviousPos = position;
        NBSActionInstrumentation.onPageSelectedExit();
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Counts selected images, not videos, whose size in MB exceeds maxOriginalSize; e.g. with a
     * limit of 10 and images of 12 and 5 MB the result is 1.
     */
    private int countOverMaxSize() {
        int count = 0;
        int selectedCount = mSelectedCollection.count();
        for (int i = 0; i < selectedCount; i++) {
            Item item = mSelectedCollection.asList().get(i);
            if (item.isImage() && PhotoMetadataUtils.getSizeInMB(item.size) > mSpec.maxOriginalSize) {
                count++;
            }
        }
        return count;
    }

    /**
     * The button is disabled at zero and otherwise shows the count against maxSelectable, e.g. 3
     * chosen of 9 appends "(3/9)" to the label. The thumbnail strip is hidden while nothing is
     * selected.
     */
    private void updateApplyButton() {
        int selectedCount = mSelectedCollection.count();
        if (selectedCount == 0) {
            mButtonApply.setText("完成");
            mButtonApply.setEnabled(false);
            mButtonApply.setSelected(false);
        } else if (selectedCount == 1 && mSpec.isSingleSelection()) {
            mButtonApply.setText("完成(" + selectedCount + "/" + mSpec.maxSelectable + ")");
            mButtonApply.setEnabled(true);
            mButtonApply.setSelected(true);
        } else {
            mButtonApply.setEnabled(true);
            mButtonApply.setSelected(true);
            mButtonApply.setText("完成(" + selectedCount + "/" + mSpec.maxSelectable + ")");
        }

        if (selectedCount == 0) {
            rvList.setVisibility(View.GONE);
        } else {

            rvList.setVisibility(View.VISIBLE);
        }
        if (mSpec.showOriginal) {
            mOriginalLayout.setVisibility(View.VISIBLE);
            updateOriginalState();
        } else {
            mOriginalLayout.setVisibility(View.GONE);
        }
    }

    /**
     * If the flag is on while an oversized image is selected, a dialog is shown and the flag is
     * switched off, so a restored or passed-in flag cannot stay on past the size limit.
     */
    private void updateOriginalState() {
        mOriginal.setChecked(mOriginalEnable);
        if (!mOriginalEnable) {
            mOriginal.setColor(Color.WHITE);
        }

        if (countOverMaxSize() > 0) {

            if (mOriginalEnable) {
                IncapableDialog incapableDialog = IncapableDialog.newInstance("",
                        getString(R.string.error_over_original_size, mSpec.maxOriginalSize));
                incapableDialog.show(getSupportFragmentManager(),
                        IncapableDialog.class.getName());

                mOriginal.setChecked(false);
                mOriginal.setColor(Color.WHITE);
                mOriginalEnable = false;
            }
        }
    }

    /**
     * Returns true only when the collection reports no cause; the cause is handed to handleCause
     * first.
     */
    private boolean assertAddSelection(Item item) {
        IncapableCause cause = mSelectedCollection.getIncapableCause(item);
        IncapableCause.handleCause(this, cause);
        return cause == null;
    }

    /**
     * The size label is shown only for GIFs. For videos the original option is hidden, and for
     * other items it comes back only if the spec allows it.
     */
    public void updateSize(Item item) {
        if (item.isGif()) {
            mSize.setVisibility(View.VISIBLE);
            mSize.setText(PhotoMetadataUtils.getSizeInMB(item.size) + "M");

        } else {
            mSize.setVisibility(View.GONE);
        }
        if (item.isVideo()) {
            mOriginalLayout.setVisibility(View.GONE);
        } else if (mSpec.showOriginal) {
            mOriginalLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Always RESULT_OK; the apply flag separates an apply from a back press.
     */
    public void sendBackResult(boolean apply) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_RESULT_BUNDLE, mSelectedCollection.asBundle());
        intent.putExtra(EXTRA_RESULT_APPLY, apply);
        intent.putExtra(EXTRA_RESULT_ORIGINAL_ENABLE, mOriginalEnable);
        setResult(RESULT_OK, intent);
    }


    public void setSelectCallBack(SelectCallBack callBack) {
        this.callBack = callBack;
    }


    /**
     * Implemented by subclasses to mirror selection changes, e.g. into the thumbnail strip.
     */
    public interface SelectCallBack {
        void onClick(boolean checked);
    }

    /**
     * Assigned in onCreate; it moves with rlTitle when the preview is tapped.
     */
    public LinearLayout llBottom;

    @Override
    public void onClick() {
        // Does nothing unless the spec enables the toolbar, which onCreate switches on.
        if (!mSpec.toolbarEnabled) {
            return;
        }
        // Moves each bar by its measured height relative to where it is, so each hide is undone by
        // the next show: the title goes up and the bottom bar down to hide, and back to show.
        if (mIsToolbarHide) {
            rlTitle.animate()
                    .setInterpolator(new FastOutSlowInInterpolator())
                    .translationYBy(rlTitle.getMeasuredHeight())
                    .start();

            llBottom
                    .animate()
                    .translationYBy(-llBottom.getMeasuredHeight())
                    .setInterpolator(new FastOutSlowInInterpolator())
                    .start();

        } else {
            rlTitle.animate()
                    .setInterpolator(new FastOutSlowInInterpolator())
                    .translationYBy(-rlTitle.getMeasuredHeight())
                    .start();

            llBottom
                    .animate()
                    .setInterpolator(new FastOutSlowInInterpolator())
                    .translationYBy(llBottom.getMeasuredHeight())
                    .start();
        }
        mIsToolbarHide = !mIsToolbarHide;
    }
}
