/*
 * Shows a full-screen, swipeable preview of image paths passed in through the launching Intent,
 * with an optional watermark, a page indicator, a close button and a save-to-gallery button.
 * onCreate reads the extras, binds the views, and builds one item model per path for the pager
 * adapter before wiring the listeners. The preview callback is taken from a shared container and
 * cleared there, so only this page receives it. With the finish transition enabled on Lollipop or
 * later, an overlay ImageView serves as the shared element on entry and again on exit, and the
 * pager is revealed 500 ms after creation.
 */
package com.calsalia.app.maia.image.preview;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.SharedElementCallback;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.calsalia.app.maia.base.biz.service.ImageService;
import com.calsalia.app.maia.base.ui.widget.statusbar.StatusBarColor;
import com.calsalia.app.maia.core.util.CollectionUtils;
import com.calsalia.app.maia.core.util.MainThreadPostUtils;
import com.calsalia.app.maia.image.R;
import com.calsalia.app.maia.image.common.ImageConfigManager;
import com.calsalia.app.maia.image.preview.entity.IMGLocationEvent;
import com.calsalia.app.maia.image.preview.manager.IMGLocationManager;
import com.calsalia.app.maia.image.preview.pager.IMGPreviewAdapter;
import com.calsalia.app.maia.image.preview.pager.IMGPreviewItemModel;
import com.calsalia.app.maia.image.preview.pager.IMGPreviewItemView;
import com.calsalia.app.maia.image.preview.transformation.IMGPreviewTransformation;
import com.calsalia.app.maia.image.preview.util.IMGPreviewUtils;
import com.calsalia.app.maia.image.preview.view.IMGPreviewPageNumIndicator;
import com.calsalia.app.maia.image.store.ImageBundleContainer;
import com.calsalia.app.maia.image.utils.ReClickHelper;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestFutureTarget;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * 图片预览页面
 */
@Route(path = "/maia_image/page/preview")
@NBSInstrumented
public class IMGPreviewActivity extends FragmentActivity {

    public NBSTraceUnit _nbs_trace;

    /** ViewPager指示器 */
    public IMGPreviewPageNumIndicator mPageIndicator;

    /** 图片ViewPager */
    public ViewPager mViewPager;

    /** 图片内容浮层View */
    public ImageView mContentOverlayPhotoView;

    /**
     * Close button; tapping it leaves the page the same way as the back key.
     */
    public ImageView imageClose;

    /**
     * Download button container; hidden when mDownHide is "1", shown otherwise.
     */
    public View viewDownLoad;


    /** 图片ViewPager页适配器 */
    public IMGPreviewAdapter mViewPagerAdapter;

    /** 接收的图片原地址列表 */
    public ArrayList<String> mPathList;

    /** 接收的图片原缩略图地址列表 */
    public ArrayList<String> mThumbList;

    /** 首次显示的图片Index */
    public int mStartPageIndex;

    /** 当前显示的图片Index */
    public int mCurrentPageIndex;

    /** 水印文本 */
    public String mWaterMark;

    /** 水印色值 */
    public int mWaterMarkColor;

    /** 加载网络图片的过程使用缓存结果 */
    public boolean mLoadNetworkImageUseCache;

    /**
     * Caller's request for the shared-element finish; isFinishTransition also requires Lollipop or
     * later before it takes effect.
     */
    public boolean mIsFinishTransition;

    /**
     * Key under which the start and current indexes are reported to IMGLocationManager on an
     * animated exit.
     */
    public String mTag;

    /**
     * "1" hides the download button; any other value, including null, shows it. It is also copied
     * into every item model.
     */
    public String mDownHide;

    /**
     * Taken once from ImageBundleContainer in initData; stays null when none was stored.
     */
    public ImageService.ImagePreviewCallback mImagePreviewCallback;

    /**
     * When the Intent is null, every field keeps its default: the lists stay null, which leaves
     * the pager empty, and the start index stays 0.
     */
    private void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            mPathList = intent.getStringArrayListExtra("image_preview_path_list");
            mThumbList = intent.getStringArrayListExtra("image_preview_thumb_list");
            mStartPageIndex = intent.getIntExtra("image_preview_start_page_index", 0);
            mWaterMark = intent.getStringExtra("image_water_mark");
            mWaterMarkColor = intent.getIntExtra("image_water_mark_color", IMGPreviewTransformation.DEFAULT_WATER_MARK_COLOR);
            // Without this extra, the flag falls back to the global image config.
            mLoadNetworkImageUseCache = intent.getBooleanExtra("image_preview_load_network_image_use_cache", ImageConfigManager.getInstance().getImageConfig().loadNetworkImageUseCache);
            mIsFinishTransition = intent.getBooleanExtra("image_use_finish_transition", false);
            mTag = intent.getStringExtra("image_preview_tag");
            mDownHide = intent.getStringExtra("image_preview_down_visible");
        }
    }

    private void initView() {
        mPageIndicator = (IMGPreviewPageNumIndicator) findViewById(R.id.pager_indicator);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mContentOverlayPhotoView = (ImageView) findViewById(R.id.iv_content_overlay_photo);
        imageClose = findViewById(R.id.image_close);
        viewDownLoad = findViewById(R.id.fl_download);

        // TextUtils.equals is null-safe, so a missing extra leaves the button visible.
        if (TextUtils.equals(mDownHide, "1")) {
            viewDownLoad.setVisibility(View.GONE);
        } else {
            viewDownLoad.setVisibility(View.VISIBLE);
        }
    }

    /**
     * ViewPager 数据绑定
     */
    private void initData() {
        // Seeding the current index from the start index keeps it valid even if no page-selected
        // event ever fires.
        mCurrentPageIndex = mStartPageIndex;

        mImagePreviewCallback = ImageBundleContainer.getInstance().getImagePreviewCallback();
        // Clearing after reading means the callback is used by one page only; a later preview
        // opened without storing a new one gets null.
        ImageBundleContainer.getInstance().clearImagePreviewCallback();

        // The overlay is visible from the start only when the transition is on, so it can act as
        // the shared element before the pager is shown.
        mContentOverlayPhotoView.setVisibility(isFinishTransition() ? View.VISIBLE : View.GONE);
        mViewPagerAdapter = new IMGPreviewAdapter();
        mViewPagerAdapter.setData(getPathList());
        mViewPager.addOnPageChangeListener(onPageChangeListener);
        // The adapter must be set before setCurrentItem so the start index refers to loaded pages.
        // Passing false jumps to that page without scrolling.
        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPager.setCurrentItem(mStartPageIndex, false);
        mPageIndicator.setViewPager(mViewPager);
    }

    /**
     * ViewPager 切换事件
     */
    public ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            NBSActionInstrumentation.onPageSelectedEnter(position, this);
            // The recorded position is what exitActivity reports and what showContentOverlayView
            // loads.
            mCurrentPageIndex = position;
            NBSActionInstrumentation.onPageSelectedExit();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * 初始化事件监听
     */
    private void initListener() {

        // Tapping an image leaves the page, just like the close button and the back key.
        mViewPagerAdapter.setOnItemClickListener(new IMGPreviewAdapter.OnItemClickListener() {
            @Override
            public void onClickItem(IMGPreviewItemView previewItemView) {
                exitActivity();
            }
        });


        imageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                exitActivity();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // The click is registered through ReClickHelper rather than a plain listener.
        ReClickHelper.viewClick(viewDownLoad, view -> {
            if (mViewPagerAdapter != null && mViewPager != null) {
                // The item is resolved from the pager's current page at click time, before the
                // worker thread starts.
                final IMGPreviewItemModel item = (IMGPreviewItemModel) mViewPagerAdapter.getItem(mViewPager.getCurrentItem());
                // The Glide future's get() blocks, so loading and writing run on a new thread
                // rather than the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = null;
                        // The request is sized to the adapter's item view. An empty thumbnail path
                        // is passed because only the full image is saved.
                        FutureTarget submit = IMGPreviewUtils.buildGlideRequestBuilder(
                                item.getPath(),
                                "",
                                item.getWaterMark(),
                                item.getWaterMarkColor(),
                                item.isUseCache())
                                .submit(mViewPagerAdapter.getItemView().getWidth(), mViewPagerAdapter.getItemView().getHeight());
                        try {
                            // If the load fails or is interrupted, bitmap stays null and the tip
                            // stays at failure.
                            bitmap = (Bitmap) ((RequestFutureTarget) submit).get();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The tip stays as failure unless a bitmap was loaded, written in full and
                        // the file exists after writing.
                        String tip = "保存失败";
                        if (bitmap != null){
                            File file = IMGPreviewUtils.getImageFileSavePath();
                            boolean written = false;
                            FileOutputStream fileOutputStream = null;
                            try {
                                fileOutputStream = new FileOutputStream(file);
                                // Writes JPEG at quality 90; compress returns false when the
                                // bitmap could not be written.
                                written = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                                fileOutputStream.flush();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                // A failed flush marks the save as failed even if compress
                                // reported success.
                                written = false;
                                e.printStackTrace();
                            } finally {
                                if (fileOutputStream != null) {
                                    try {
                                        fileOutputStream.close();
                                    } catch (IOException e) {
                                        // A failed close also counts as a failed save.
                                        written = false;
                                        e.printStackTrace();
                                    }
                                }
                            }
                            if (written) {
                                // The gallery is refreshed only after a successful write, so only
                                // complete files are announced.
                                IMGPreviewUtils.refreshGallery(file.getAbsolutePath());
                                tip = file.exists() ? "保存成功":tip;
                            }
                        }
                        final String finalTip = tip;
                        // This runs on the worker thread, so the toast goes through
                        // MainThreadPostUtils.
                        MainThreadPostUtils.toast(finalTip);
                    }
                }).start();
            }

        });
    }

    /**
     * Pairs each original path with the thumbnail at the same index when the thumbnail list is
     * long enough; otherwise it uses "". For example, 3 paths and 2 thumbnails give the third item
     * "". A null or empty path list yields an empty list.
     */
    public List<IMGPreviewItemModel> getPathList() {
        List<IMGPreviewItemModel> list = new ArrayList<>();

        if (mPathList != null && !mPathList.isEmpty()) {
            for (int i = 0; i < mPathList.size(); i++) {

                String thumbPath = "";
                if (!CollectionUtils.isEmpty(mThumbList) && i <= mThumbList.size() - 1) {
                    thumbPath = mThumbList.get(i);
                }

                list.add(new IMGPreviewItemModel(mPathList.get(i), thumbPath, mWaterMark, mWaterMarkColor, mLoadNetworkImageUseCache,mDownHide));
            }
        }
        return list;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Order matters here. initIntent must run before initView, because mDownHide decides the
        // button's visibility. initData must run before initListener, which uses
        // mViewPagerAdapter. Both come before the callback notification, because initData fetches
        // the callback.
        NBSTraceEngine.startTracing(IMGPreviewActivity.class.getName());
        super.onCreate(savedInstanceState);
        StatusBarColor.setStatusBarColor(this, R.color.maia_base_black);
        setContentView(R.layout.maia_image_preview);
        initIntent();
        initView();
        initData();
        initListener();
        //设置通过共享元素形式打开本Activity
        setEnterSharedElementCallback();
        //设置共享元素打开动画
        setEnterSharedElementEnd();
        if (mImagePreviewCallback != null) {
            mImagePreviewCallback.onOpenPageSuccess();
        }

        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * 是否开启图片动画
     */
    private boolean isFinishTransition() {
        // Below Lollipop the extra is ignored and exits take the plain finish path.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mIsFinishTransition;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // IMGPreviewUtils state is cleared when the page is destroyed.
        IMGPreviewUtils.clear();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(IMGPreviewActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(IMGPreviewActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(IMGPreviewActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();

    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(IMGPreviewActivity.class.getName());
        super.onStop();
    }

    /**
     * 退出当前页面
     */
    private void exitActivity() {
        if (isFinishTransition()) {
            // Records the start and current indexes under mTag before the reverse shared-element
            // transition runs; the callback is not notified on this path.
            IMGLocationManager.getInstance().updateLocation(mTag, new IMGLocationEvent(mStartPageIndex, mCurrentPageIndex));
            finishAfterTransition();

        } else {
            if (mImagePreviewCallback != null) {
                // On the plain path the callback receives the index of the page being viewed.
                mImagePreviewCallback.onSelectImage(mCurrentPageIndex);
            }
            finish();
            // Zero animations suppress the default window exit animation.
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through exitActivity so it reports the same way as the other exits;
        // returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reverses showContentOverlayView once the entry animation has had time to finish.
     */
    private void hideContentOverlayView() {
        mContentOverlayPhotoView.setVisibility(View.GONE);
        mViewPager.setVisibility(View.VISIBLE);
        mPageIndicator.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the current page's image into the overlay so the transition shows what the user is
     * viewing. An out-of-range index or an empty list passes "" as the path.
     */
    private void showContentOverlayView() {
        String path = null;
        if (mPathList != null && !mPathList.isEmpty() && mCurrentPageIndex >= 0 && mCurrentPageIndex <= mPathList.size() - 1) {
            path = mPathList.get(mCurrentPageIndex);
        }
        String thumbPath = "";
        if (!CollectionUtils.isEmpty(mThumbList) && mCurrentPageIndex < mThumbList.size()) {
            thumbPath = mThumbList.get(mCurrentPageIndex);
        }
        IMGPreviewUtils.buildGlideRequestBuilder(TextUtils.isEmpty(path) ? "" : path,
                thumbPath,
                mWaterMark,
                mWaterMarkColor,
                mLoadNetworkImageUseCache,
                mContentOverlayPhotoView,
                mViewPagerAdapter.getItemView());
        mContentOverlayPhotoView.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the pager laid out while the overlay covers it.
        mViewPager.setVisibility(View.INVISIBLE);
        mPageIndicator.setVisibility(View.INVISIBLE);
    }

    private void setEnterSharedElementCallback() {
        //若不支持共享元素动画则直接退出
        if (!isFinishTransition()) {
            return;
        }

        // Each mapping reloads the current image into the overlay. It then replaces the
        // framework's mapping with the single name "IMG_PREVIEW" bound to the overlay, so the
        // shared element with that name on the other screen pairs with it.
        ActivityCompat.setEnterSharedElementCallback(this, new SharedElementCallback() {
            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                showContentOverlayView();
                names.clear();
                names.add("IMG_PREVIEW");
                sharedElements.clear();
                sharedElements.put("IMG_PREVIEW", mContentOverlayPhotoView);
            }
        });
    }

    private void setEnterSharedElementEnd() {
        if (!isFinishTransition()) {
            return;
        }

        // After a fixed 500 ms, the overlay gives way to the pager. The delay is not tied to when
        // the transition actually ends.
        MainThreadPostUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideContentOverlayView();
            }
        }, 500L);
    }
}
