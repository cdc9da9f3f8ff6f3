/*
 * Implements the image service reached by the router path above. It sets up image configuration
 * and Fresco, then opens the edit, preview-edit and preview pages by building router postcards.
 * initImage sets a static flag that every open method checks, so initImage must run first or the
 * open calls return without doing anything. Both preview openers check the path list and start
 * index in the bundle. On failure they report to the preview callback registered in
 * ImageBundleContainer and then clear it. The view-based opener adds a shared-element transition
 * keyed by a timestamp tag, which its exit callback uses to look up the page reached in
 * IMGLocationManager.
 */
package com.calsalia.app.maia.image.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.app.SharedElementCallback;

import com.calsalia.app.maia.base.biz.service.ImageService;
import com.calsalia.app.maia.base.common.image.ImageConfig;
import com.calsalia.app.maia.base.util.ActivityUtils;
import com.calsalia.app.maia.image.common.ImageConfigManager;
import com.calsalia.app.maia.image.preview.entity.IMGLocationEvent;
import com.calsalia.app.maia.image.preview.manager.IMGLocationManager;
import com.calsalia.app.maia.image.store.ImageBundleContainer;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Route(path = "/maia_image/service/image")
public class ImageServiceImpl implements ImageService {

    /**
     * Set only by initImage and read by each open method. Because it is static, one initImage call
     * enables every instance.
     */
    public static boolean mServiceInit;

    /**
     * Left empty; all setup happens in initImage.
     */
    @Override
    public void init(Context context) {
    }

    /**
     * 初始化图片库配置
     */
    @Override
    public void initImage(Context context, ImageConfig imageConfig) {
        // Setting the flag here enables the open methods from this call on.
        mServiceInit = true;

        ImageConfigManager.getInstance().init(imageConfig);

        // Fresco must be initialised before its image views load anything.
        Fresco.initialize(context);
    }

    /**
     * 打开图片编辑页面
     */
    @Override
    public void openImageEditPage(Context context, Bundle bundle) {
        if (!mServiceInit) {
            return;
        }

        Postcard postcard = ARouter.getInstance().build("/maia_image/page/edit");

        // With a null bundle the edit page opens with no extras.
        if (bundle != null) {
            postcard.with(bundle);
        }

        // No navigation callback is passed, so the caller is not told whether routing succeeded.
        postcard.navigation(context, null);
    }

    /**
     * 启动图片预览编辑页面
     */
    @Override
    public void openImagePreviewEditPage(boolean selectImageMode, Activity activity,
                                         Bundle bundle, int requestCode) {
        if (!mServiceInit) {
            return;
        }

        // selectImageMode only picks which of the two routes to open; the bundle is handled the
        // same way for both.
        Postcard postcard = ARouter.getInstance().build(
                selectImageMode ? "/maia_image/page/select_preview_edit" :
                        "/maia_image/page/preview_edit");

        if (bundle != null) {
            postcard.with(bundle);
        }

        // Starts the page with requestCode so its result comes back to the given activity.
        postcard.navigation(activity, requestCode);
    }

    /**
     * 打开图片预览页面
     */
    @Override
    public void openImagePreviewPage(Context context, Bundle bundle) {
        if (!mServiceInit) {
            return;
        }

        // An empty bundle has no path list, so it fails the check below with error 1000.
        if (bundle == null) {
            bundle = new Bundle();
        }

        // The callback is fetched before validation so that each failure can be reported to it.
        ImagePreviewCallback imagePreviewCallback = ImageBundleContainer.getInstance().getImagePreviewCallback();

        ArrayList<String> photoPathList = bundle.getStringArrayList("image_preview_path_list");
        if (photoPathList == null || photoPathList.isEmpty()) {
            if (imagePreviewCallback != null) {
                imagePreviewCallback.onOpenPageFail(1000, "This photoPathList parameter cannot be empty");
            }
            // Cleared on every failure so the next open call does not report to the same callback
            // again.
            ImageBundleContainer.getInstance().clearImagePreviewCallback();
            return;
        }

        // getInt yields 0 when the key is absent, so the first image is the default. With 3 paths,
        // indices 0 to 2 pass and 3 fails.
        int startPageIndex = bundle.getInt("image_preview_start_page_index");
        if (startPageIndex < 0 || startPageIndex >= photoPathList.size()) {
            if (imagePreviewCallback != null) {
                imagePreviewCallback.onOpenPageFail(1000, "This startPageIndex " +
                        "parameter may throw indexoutofboundsexception");
            }
            ImageBundleContainer.getInstance().clearImagePreviewCallback();
            return;
        }

        Postcard postcard = ARouter.getInstance().build("/maia_image/page/preview");
        postcard.with(bundle);
        // false tells the preview page to skip a finish transition, because this path starts with
        // no shared element.
        bundle.putBoolean("image_use_finish_transition", false);

        // Zero resource ids turn off the enter and exit animations.
        postcard.withTransition(0, 0);

        postcard.navigation(context, null);
    }

    /**
     * 注册图片编辑回调
     */
    @Override
    public void registerImageEditCallback(ImageEditCallback callback) {
        ImageBundleContainer.getInstance().registerImageEditCallback(callback);
    }

    /**
     * 注册图片预览回调
     */
    @Override
    public void registerImagePreviewCallback(ImagePreviewCallback callback) {
        ImageBundleContainer.getInstance().registerImagePreviewCallback(callback);
    }

    /**
     * 打开图片预览页面
     */
    @Override
    public void openImagePreviewPage(View view, Bundle bundle, ImagePreviewSharedElementCallback sharedElementCallback) {
        if (!mServiceInit) {
            return;
        }

        // Scene transitions need API 21. Below that, the plain opener runs with the view's
        // context.
        int version = Build.VERSION.SDK_INT;
        if (version < Build.VERSION_CODES.LOLLIPOP) {
            openImagePreviewPage(view.getContext(), bundle);
            return;
        }

        if (bundle == null) {
            bundle = new Bundle();
        }

        // The timestamp tag identifies this preview session. It is sent to the page as
        // image_preview_tag and read back in the exit callback.
        final String imgTag = String.valueOf(System.currentTimeMillis());

        ImagePreviewCallback imagePreviewCallback = ImageBundleContainer.getInstance().getImagePreviewCallback();
        ArrayList<String> photoPathList = bundle.getStringArrayList("image_preview_path_list");
        if (photoPathList == null || photoPathList.isEmpty()) {
            if (imagePreviewCallback != null) {
                imagePreviewCallback.onOpenPageFail(1000, "This photoPathList parameter cannot be empty");
            }
            ImageBundleContainer.getInstance().clearImagePreviewCallback();
            return;
        }

        int startPageIndex = bundle.getInt("image_preview_start_page_index");
        if (startPageIndex < 0 || startPageIndex >= photoPathList.size()) {
            if (imagePreviewCallback != null) {
                imagePreviewCallback.onOpenPageFail(1001, "This startPageIndex parameter may throw indexoutofboundsexception");
            }
            ImageBundleContainer.getInstance().clearImagePreviewCallback();
            return;
        }

        // If no activity is found for the view, there is nothing to animate from, so failure -1 is
        // reported.
        Activity activity = ActivityUtils.findActivity(view);
        if (activity == null) {
            if (imagePreviewCallback != null) {
                imagePreviewCallback.onOpenPageFail(-1, "This activity has destroy");
            }
            ImageBundleContainer.getInstance().clearImagePreviewCallback();
            return;
        }

        // On return, map the shared element to the source view of the currently shown image
        ActivityCompat.setExitSharedElementCallback(activity, new SharedElementCallback() {
            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                // If there is no event, or the position is unchanged, the default mapping to the
                // original view is kept. Every exit path deletes the tag so the manager drops this
                // session. For example, with start 2 and current 5, the source view for position 5
                // is requested.
                IMGLocationEvent locationEvent = IMGLocationManager.getInstance().getLocationEvent(imgTag);
                if (locationEvent == null || locationEvent.getStartPosition() == locationEvent.getCurrentPosition()) {
                    IMGLocationManager.getInstance().deletedTag(imgTag);
                    return;
                }

                if (sharedElementCallback == null) {
                    IMGLocationManager.getInstance().deletedTag(imgTag);
                    return;
                }

                // The caller maps a preview position to a view in its own layout. A null view
                // keeps the default mapping.
                View sharedElementView = sharedElementCallback.findSourceView(locationEvent.getCurrentPosition());
                if (sharedElementView == null) {
                    IMGLocationManager.getInstance().deletedTag(imgTag);
                    return;
                }

                // Both collections are replaced so the only shared element is the "IMG_PREVIEW"
                // name, bound to the newly found view.
                names.clear();
                names.add("IMG_PREVIEW");

                sharedElements.clear();
                sharedElements.put("IMG_PREVIEW", sharedElementView);

                IMGLocationManager.getInstance().deletedTag(imgTag);
            }
        });

        Postcard postcard = ARouter.getInstance().build("/maia_image/page/preview");
        postcard.with(bundle);
        // The tag and the true flag let the preview page record its position and run the return
        // transition.
        bundle.putString("image_preview_tag", imgTag);
        bundle.putBoolean("image_use_finish_transition", true);

        // "IMG_PREVIEW" must match the name used in onMapSharedElements, or the return transition
        // finds no element to map.
        ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, view, "IMG_PREVIEW");
        if (optionsCompat != null) {
            // ARouter 1.5.2 only takes the support-library options type, so the page is started here with the options bundle.
            LogisticsCenter.completion(postcard);
            // completion resolves the route to its destination class, which the explicit Intent
            // needs. The postcard extras are copied in with the options bundle.
            ActivityCompat.startActivity(activity, new Intent(activity, postcard.getDestination()).putExtras(postcard.getExtras()), optionsCompat.toBundle());
            return;
        }

        // If the options are null, the page opens without the transition.
        postcard.navigation(activity, null);
    }
}
