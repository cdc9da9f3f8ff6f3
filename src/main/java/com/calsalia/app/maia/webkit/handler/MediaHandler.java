/*
 * Lets the page pick up to nine photos or videos and returns their encoded paths and thumbnails to
 * a JavaScript callback. handler saves the call's query map and quick-JS flag in fields, and
 * choosePhotoOrVideo makes sure camera and storage permissions are granted.
 * choosePhotoOrVideoAfterRequestPermissions then validates max and starts the picker with request
 * code 1410. The hosting fragment must pass the picker result in through onResultIntercept, which
 * reads the saved fields, so a later handler call replaces the callback that an earlier pick will
 * answer. Results are built only from files that have a matching "_thumb.png" beside them.
 */
package com.calsalia.app.maia.webkit.handler;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.util.ActivityUtils;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.base.util.PermissionUtils;
import com.calsalia.app.maia.core.common.MediaFileProvider;
import com.calsalia.app.maia.core.util.StringUtils;
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.model.ImageUrlModel;
import com.calsalia.app.maia.webkit.ui.fragment.JsBridgeFragment;
import com.calsalia.app.maia.webkit.util.BridgeUtil;

import com.tbruyelle.rxpermissions3.RxPermissions;

import io.reactivex.rxjava3.functions.Consumer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaHandler implements IBridgehandler {
    public static final String HANDLER_NAME = "media";
    /**
     * 调用成功返回过来的图片/视频必须为相同的类型，不能同时存在,否则可以照片即视频
     */
    public static final String CHOOSE_PHOTO_OR_VIDEO = "/choosePhotoOrVideo";
    /**
     * 选择多张照片或视频的请求码
     */
    public static final int CROP_SELECT_PHOTO_OR_VIDEO_REQUEST_CODE = 1410;
    /**
     * QueryMap max
     */
    public static final String MAX = "max";
    /**
     * Held weakly so a pending picker does not keep a closed fragment alive; every entry point
     * re-reads it and stops if it is gone.
     */
    public final WeakReference<JsBridgeFragment> fragmentReference;
    /**
     * Query of the most recent accepted call. onResultIntercept takes the callback name from here,
     * so it is null until handler has run once.
     */
    public Map<String, String> queryMap;
    public boolean isInvokeFromQuickJs;

    public MediaHandler(@NonNull JsBridgeFragment fragment) {
        this.fragmentReference = new WeakReference<>(fragment);
    }

    @Override
    public boolean handler(final Message message) {
        if (message == null) {
            return false;
        }

        String path = message.getPath();
        Map<String, String> param = message.getQueryMap();
        if (param == null) {
            return false;
        }

        final JsBridgeFragment jsBridgeFragment = fragmentReference.get();
        if (jsBridgeFragment == null || ActivityUtils.isActivityDestroyed(jsBridgeFragment.getActivity())) {
            return false;
        }

        // Saved before the path switch, so even a message with an unknown path replaces the saved
        // query and flag while returning false.
        this.queryMap = param;
        this.isInvokeFromQuickJs = message.isInvokeFromQuickJs();
        switch (path) {
            case CHOOSE_PHOTO_OR_VIDEO:
                choosePhotoOrVideo(jsBridgeFragment);
                break;
            default:
                return false;
        }

        return true;
    }

    public void choosePhotoOrVideo(@NonNull final JsBridgeFragment jsBridgeFragment) {
        // All three must be granted; either the check below or the runtime request covers them as
        // one group.
        String[] requestPermissionValue = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        if (PermissionUtils.checkPermissionAllGranted(GlobalConfig.getApplication(), requestPermissionValue)) {
            choosePhotoOrVideoAfterRequestPermissions(jsBridgeFragment);
        } else {
            // RxPermissions emits a single true only when every requested permission is granted,
            // and a refusal of any one reports code 1001 to the callback.
            new RxPermissions(jsBridgeFragment)
                    .request(requestPermissionValue)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) {
                            if (aBoolean) {
                                choosePhotoOrVideoAfterRequestPermissions(jsBridgeFragment);
                            } else {
                                BridgeUtil.requestJsMethod(jsBridgeFragment.getWebView(), queryMap.get("callback"), null, 1001, "获取权限失败", isInvokeFromQuickJs);
                            }
                        }
                    });
        }
    }

    public void choosePhotoOrVideoAfterRequestPermissions(JsBridgeFragment jsBridgeFragment) {
        // max must parse as an integer from 1 to 9. For example, "3" allows three picks, "0" or
        // "10" return code 1000 and stop, and a missing or empty value means one pick.
        String max_value = queryMap.get(MAX);
        if (!TextUtils.isEmpty(max_value)) {
            if (!StringUtils.isIntegerNumber(max_value)) {
                BridgeUtil.requestJsMethod(jsBridgeFragment.getWebView(), queryMap.get("callback"), null, 1000, "max传参非法", isInvokeFromQuickJs);
                return;
            }

            int max = Integer.parseInt(max_value);
            if (max <= 0 || max > 9) {
                BridgeUtil.requestJsMethod(jsBridgeFragment.getWebView(), queryMap.get("callback"), null, 1000, "max传参非法", isInvokeFromQuickJs);
                return;
            }
        } else {
            max_value = String.valueOf(1);
        }

        // Stored on BridgeUtil before the picker launches; the request code passed next is the one
        // onResultIntercept matches.
        BridgeUtil.setMaxPicNum(StringUtils.str2Int(max_value, 1));
        BridgeUtil.picPhotosOrVideos(jsBridgeFragment.getActivity(), CROP_SELECT_PHOTO_OR_VIDEO_REQUEST_CODE);
    }

    /**
     * Any result that is not RESULT_OK, whatever its request code, reports code 1002 to the saved
     * callback, while an OK result with another request code does nothing. If the fragment, its
     * activity, the web view or the saved query is missing, nothing is reported at all.
     */
    public void onResultIntercept(int requestCode, int resultCode, Intent data) {
        JsBridgeFragment jsBridgeFragment = fragmentReference.get();
        if (jsBridgeFragment == null || ActivityUtils.isActivityDestroyed(jsBridgeFragment.getActivity())) {
            return;
        }

        IMaiaWebView webView = jsBridgeFragment.getWebView();
        if (webView == null) {
            return;
        }

        if (queryMap == null) {
            return;
        }

        if (Activity.RESULT_OK != resultCode) {
            BridgeUtil.requestJsMethod(webView, queryMap.get("callback"), null, 1002, "用户取消", isInvokeFromQuickJs);
            return;
        }

        switch (requestCode) {
            case CROP_SELECT_PHOTO_OR_VIDEO_REQUEST_CODE: {
                LogUtils.e("选择多张图片或视频（只能二选一）...");
                List<Uri> uriPicPhotos = BridgeUtil.getUriPicPhotos(data);
                final List<ImageUrlModel> targetPhotoOrVideoUriList;
                final List<String> thirdLibPaths;

                // Checked again because the fragment or activity may have been torn down; these
                // breaks end the call without answering JavaScript.
                JsBridgeFragment jsFragment = fragmentReference.get();
                if (jsFragment == null) {
                    break;
                }

                FragmentActivity activity = jsFragment.getActivity();
                if (activity == null || ActivityUtils.isActivityDestroyed(activity)) {
                    break;
                }

                // Each Uri is resolved to a file path in the picker's order, and
                // ResourceHandler.VideoCreateThumb runs over that list before any result is built.
                if (uriPicPhotos != null) {
                    targetPhotoOrVideoUriList = new ArrayList<>();
                    thirdLibPaths = new ArrayList<>();

                    for (Uri uri : uriPicPhotos) {
                        String thirdLibPath = BridgeUtil.getPath(activity, uri);
                        thirdLibPaths.add(thirdLibPath);
                    }

                    new ResourceHandler.VideoCreateThumb(thirdLibPaths, new ResourceHandler.VideoCreateThumb.Callback() {

                        @Override
                        public void onSuccess() {
                            for (String path : thirdLibPaths) {
                                // The scheme is stripped so that a File can be tested. A path
                                // whose "_thumb.png" sibling does not exist is dropped from the
                                // result rather than failing the whole call.
                                String videoThumbnailPath = findVideoThumbnailPath(BridgeUtil.getFilePathWithoutScheme(path));
                                if (!TextUtils.isEmpty(videoThumbnailPath)) {
                                    targetPhotoOrVideoUriList.add(new ImageUrlModel(BridgeUtil.encodePhotoPath(path), BridgeUtil.encodePhotoPath(videoThumbnailPath)));
                                }
                            }

                            // An empty list, for example when no thumbnail exists for any pick,
                            // reports code 1000.
                            if (targetPhotoOrVideoUriList.size() > 0) {
                                Map<String, Object> result = new HashMap<>();
                                // Only the first item decides the kind: if it is a video file, the
                                // whole list goes under "videos" with type "1", otherwise under
                                // "photos" with type "0".
                                String pathStr = targetPhotoOrVideoUriList.get(0).getUrl();
                                if (MediaFileProvider.isVideoFile(pathStr)) {
                                    result.put("type", "1");
                                    result.put("videos", targetPhotoOrVideoUriList);
                                } else {
                                    result.put("type", "0");
                                    result.put("photos", targetPhotoOrVideoUriList);
                                }
                                BridgeUtil.requestJsMethod(webView, queryMap.get("callback"), result, isInvokeFromQuickJs);
                            } else {
                                BridgeUtil.requestJsMethod(webView, queryMap.get("callback"), null, 1000, "选择图片或视频失败，请重试", isInvokeFromQuickJs);
                            }
                        }
                    }).execute();
                } else {
                    // A null Uri list from the picker result gets the same 1000 failure as an
                    // empty thumbnail list.
                    BridgeUtil.requestJsMethod(
                            webView,
                            queryMap.get("callback"),
                            null,
                            1000,
                            "选择图片或视频失败，请重试",
                            isInvokeFromQuickJs);
                }
            }
        }
    }

    /**
     * 获取视频缩略图路径
     * 将缩略图 文件名+后缀 -> 文件名_thumb.png
     */
    public static String findVideoThumbnailPath(String videoPath) {
        // Returns the absolute thumbnail path only when that file exists as a regular file;
        // otherwise it returns null.
        File file = getVideoThumbnailFile(videoPath);

        if (file != null && file.exists() && file.isFile()) {
            return file.getAbsolutePath();
        } else {
            return null;
        }
    }

    /**
     * Builds the expected thumbnail File beside an existing video without checking that the
     * thumbnail itself exists, and returns null if the video is missing. Only the text after the
     * last dot is cut. For example, "/v/clip.v1.mp4" gives "/v/clip.v1_thumb.png" and "/v/.mp4"
     * gives "/v/_thumb.png". A name with no dot, or one ending in a dot such as "clip.", splits to
     * one part and returns null.
     */
    public static File getVideoThumbnailFile(String videoPath) {
        File file = new File(videoPath);
        if (!file.exists() || !file.isFile()) {
            return null;
        }

        String fileName = file.getName();
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }

        String[] r = fileName.split("\\.");
        if (r.length < 2) {
            return null;
        }

        String suffix = r[r.length - 1];
        fileName = fileName.substring(0, fileName.length() - suffix.length() - 1);
        String thumbnailFileName = fileName + "_thumb.png";

        File f = new File(file.getParent(), thumbnailFileName);

        return f;
    }

}
