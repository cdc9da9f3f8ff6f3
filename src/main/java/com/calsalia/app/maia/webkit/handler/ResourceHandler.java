/*
 * Bridges JavaScript requests from a web view to native media features: taking photos, picking one
 * or many album images with optional cropping and editing, continuous shooting, image preview,
 * saving a base64 image to the gallery, and picking audio or video. handler() validates the query
 * map, requestPermission() obtains runtime permissions, and getResource() dispatches on the
 * message path to start a picker, camera or service. Most results come back later through
 * onResultIntercept(), keyed by request code. There, photos pass through editPicture() and then
 * resizePicture(), and getLoadUrl() or getVideoLoadUrl() builds the JSON answer for the page. The
 * fields message, imageUri and imageUriCrop are shared across these steps, so result handling
 * reads whatever the most recent request stored in them.
 */
package com.calsalia.app.maia.webkit.handler;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsalia.app.maia.base.biz.service.ImageService;
import com.calsalia.app.maia.base.biz.service.VideoService;
import com.calsalia.app.maia.base.common.provider.PictureProvider;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.entity.ResultMessage;
import com.calsalia.app.maia.base.util.ActivityUtils;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.core.common.MediaFileProvider;
import com.calsalia.app.maia.core.util.CollectionUtils;
import com.calsalia.app.maia.core.util.FileUtils;
import com.calsalia.app.maia.core.util.MainThreadPostUtils;
import com.calsalia.app.maia.core.util.RomUtils;
import com.calsalia.app.maia.core.util.StringUtils;
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.IBridgehandlerRefresh;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.R;
import com.calsalia.app.maia.webkit.common.SingleMediaScanner;
import com.calsalia.app.maia.webkit.directory.DirectoryTypeOfBridge;
import com.calsalia.app.maia.webkit.handler.ResourceStatus.Album;
import com.calsalia.app.maia.webkit.handler.ResourceStatus.Camera;
import com.calsalia.app.maia.webkit.handler.ResourceStatus.Common;
import com.calsalia.app.maia.webkit.util.BridgeUtil;
import com.calsalia.app.maia.webkit.view.dialog.ActionSheet;
import com.calsalia.app.maia.webkit.view.dialog.LongForDialog;
import com.calsalia.app.maia.webkit.view.dialog.listener.OnClickListener;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import com.alibaba.fastjson.JSON;
import com.tbruyelle.rxpermissions3.RxPermissions;

import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import io.reactivex.rxjava3.internal.operators.observable.ObservableCreate;
import io.reactivex.rxjava3.internal.operators.observable.ObservableObserveOn;
import io.reactivex.rxjava3.internal.operators.observable.ObservableSubscribeOn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * @Description: 多媒体资源业务处理器
 */
@NBSInstrumented
public class ResourceHandler implements IBridgehandler, IBridgehandlerRefresh {

    /**
     * Identifier of this handler. The path constants that follow are compared with
     * Message.getPath() in requestPermission() and getResource() to choose the permission set and
     * the action.
     */
    public static final String HANDLER_NAME = "photo";
    public static final String CAMERA = "/camera";
    public static final String ALBUM = "/album";
    public static final String PREVIEW = "/preview";
    public static final String MULTI_PHOTO = "/multiPhoto";
    public static final String SAVE_IMAGE = "/saveImageToAlbum";
    public static final String CHOOSE_IMAGE = "/chooseImage";
    /**
     * Keys read from the request's query map. PHOTOS and CONTINUOUS_COUNT feed continuous
     * shooting, ADVANCED turns on the editor and advanced multi-pick, and MAX and MAX_SIZE limit
     * album and video selection.
     */
    public static final String PHOTOS = "photos";
    public static final String CONTINUOUS_COUNT = "continuousCount";
    public static final String ADVANCED = "advanced";
    public static final String MAX = "max";
    public static final String MAX_SIZE = "maxSize";
    public static final String AUDIO = "/audio";
    public static final String VIDEO = "/video";
    public static final String CAMERA_CONTINUOUSLY = "/cameraContinuously";
    /**
     * Values accepted inside the sourceType JSON array of a chooseImage request.
     * getChooseImageItemText() turns each one into the label below it.
     */
    public static final String ACTION_SHEET_ALBUM = "album";
    public static final String ACTION_SHEET_CAMERA = "camera";
    /**
     * Labels shown in the action sheet. chooseImageByType() also matches on these labels rather
     * than on the raw source types, so changing a label changes both what is displayed and what is
     * dispatched.
     */
    public static final String ACTION_SHEET_ALBUM_TEXT = "从相册选择";
    public static final String ACTION_SHEET_CAMERA_TEXT = "拍摄";
    public static final String PARAM_SOURCE_TYPE = "sourceType";
    public static final String EDIT = "edit";
    public static final int REQUEST_CODE = 131;
    /**
     * Request codes 132 to 140 are contiguous. onResultIntercept() treats the whole range
     * TAKE_PHOTO_REQUEST_CODE..CROP_SELECT_PHOTO_REQUEST_CODE as this handler's own when it
     * reports a cancel, so a new code must stay inside or outside that range on purpose.
     */
    public static final int TAKE_PHOTO_REQUEST_CODE = 132;
    public static final int SELECT_PHOTO_REQUEST_CODE = 133;
    public static final int SELECT_AUDIO_REQUEST_CODE = 134;
    public static final int SELECT_VIDEO_REQUEST_CODE = 135;
    public static final int TAKE_CROP_PHOTO_REQUEST_CODE = 136;
    public static final int SELECT_CROP_PHOTO_REQUEST_CODE = 137;
    public static final int CROP_PHOTO_REQUEST_CODE = 138;
    public static final int THIRD_LIB_PHOTO_REQUEST_CODE = 139;
    public static final int CROP_SELECT_PHOTO_REQUEST_CODE = 140;

    /**
     * Selects the per-app photo directory through BridgeUtil.getOpenResourcesAbsolutePath() and is
     * passed to the camera and multi-picker. notifyDataSetChanged() can replace it between a
     * request and its result.
     */
    public String appKey;
    /**
     * Uri of the current capture target or of the picked image. The camera result and cropPhoto()
     * read it back, so it must be set before the matching request code returns.
     */
    public Uri imageUri;
    /**
     * Output Uri of the last crop request, read by the CROP_PHOTO and CROP_SELECT_PHOTO branches
     * of onResultIntercept().
     */
    public Uri imageUriCrop;
    /**
     * The request now in progress. Callbacks that arrive later take the JS callback name and
     * parameters from here, so a newer request redirects any result still pending.
     */
    public Message message;
    /**
     * Weak references keep this handler from holding the web view or fragment alive. Each use
     * calls get() and usually stops when it returns null.
     */
    public WeakReference<IMaiaWebView> webViewReference;
    public WeakReference<Fragment> fragmentReference;

    public ResourceHandler(@NonNull Fragment fragment, IMaiaWebView webView, String appKey) {
        // The fragment is needed for RxPermissions and as the source of the activity that launches
        // pickers.
        fragmentReference = new WeakReference<>(fragment);
        webViewReference = new WeakReference<>(webView);
        this.appKey = appKey;
    }

    @Override
    public boolean handler(Message message) {
        // Returns false when the web view or its activity is gone, or when the message or its
        // query map is null. It returns true after reporting invalid parameters, and otherwise
        // passes on what requestPermission() returns.
        if (null == webViewReference) {
            return false;
        }
        IMaiaWebView webView = webViewReference.get();
        if (webView == null) {
            return false;
        }
        // The IMaiaWebView is cast to View here, so a web view that is not also a View would throw
        // ClassCastException.
        FragmentActivity activity = ActivityUtils.findActivity((View) webView, FragmentActivity.class);
        if (activity == null || ActivityUtils.isActivityDestroyed(activity)) {
            return false;
        }
        // The message is stored before it is checked for null, so a null message also clears the
        // request that earlier results would read.
        this.message = message;
        if (message == null || message.getQueryMap() == null) {
            return false;
        }
        // Validation runs before any permission prompt, so bad parameters are answered at once
        // with the failing status and no dialog appears.
        Common dataStatus = getValidDataStatus(message.getQueryMap());
        if (dataStatus != Common.SUCCESS) {
            jsCallBack(webView, dataStatus);
            return true;
        }
        return requestPermission(message.getQueryMap());
    }

    @Override
    public void notifyDataSetChanged(String appKey) {
        // Later directory lookups and picker launches use the new key, including results of
        // requests that started under the old one.
        LogUtils.i("appKey : " + this.appKey + " => " + appKey);
        this.appKey = appKey;
    }

    private boolean requestPermission(@NonNull Map<String, String> queryMap) {
        // Below API 23 permissions are granted at install time, so the resource is opened directly
        // and its return value is passed back.
        if (Build.VERSION.SDK_INT < 23) {
            return getResource(queryMap);
        }
        Fragment fragment = fragmentReference.get();
        if (fragment == null || !fragment.isAdded()) {
            return false;
        }
        String[] permissions;
        // Paths that may use the camera (CAMERA, CAMERA_CONTINUOUSLY, MULTI_PHOTO, CHOOSE_IMAGE)
        // add CAMERA to the storage permissions. Every other path, PREVIEW included through
        // default, asks only for storage.
        switch (message.getPath()) {
            case CAMERA:
                permissions = new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE};
                break;
            case CAMERA_CONTINUOUSLY:
                permissions = new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE};
                break;
            case ALBUM:
                permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE};
                break;
            case MULTI_PHOTO:
                permissions = new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE};
                break;
            case AUDIO:
                permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE};
                break;
            case VIDEO:
                permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE};
                break;
            case CHOOSE_IMAGE:
                permissions = new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE};
                break;
            case SAVE_IMAGE:
                permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE};
                break;
            default:
                permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        // RxPermissions emits a single true only when every requested permission is granted. The
        // outcome is delivered asynchronously, so the true returned below only means the request
        // was started.
        new RxPermissions(fragment)
                .request(permissions)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Throwable {
                        if (aBoolean) {
                            getResource(queryMap);
                        } else {
                            // On denial the page receives NO_PERMISSION through the callback named
                            // in the query map, and the user is told to enable the permission in
                            // settings.
                            BridgeUtil.requestJsMethod(
                                    webViewReference.get(),
                                    queryMap.get("callback"),
                                    null,
                                    Common.NO_PERMISSION.status(),
                                    Common.NO_PERMISSION.message(),
                                    message.isInvokeFromQuickJs()
                            );
                            MainThreadPostUtils.toast("请前往设置中开启权限");
                        }
                    }
                });
        return true;
    }

    private boolean getResource(@NonNull Map<String, String> queryMap) {
        // The fragment and activity are checked again because this can run after the permission
        // dialog, by which time either may have been detached or destroyed.
        Fragment fragment = fragmentReference.get();
        if (fragment == null || !fragment.isAdded()) {
            return false;
        }
        FragmentActivity activity = fragment.getActivity();
        if (activity == null || ActivityUtils.isActivityDestroyed(activity)) {
            return false;
        }
        // Known paths return true even when their action only logs or posts an error. Only an
        // unknown path makes this method return false.
        switch (this.message.getPath()) {
            case CAMERA:
                goToTakePhoto(activity);
                break;

            case CAMERA_CONTINUOUSLY:
                // Continuous shooting depends on a VideoService found through RouteProvider. When
                // none is registered, the method logs and breaks, so no JS callback is sent for
                // this request.
                VideoService service = RouteProvider.getInstance().getService(VideoService.class);
                if (service == null) {
                    LogUtils.e("Can not find \"com.calsalia.app.maia.videokit:maia-videokit: ${xxx}\" in your build.gradle");
                    break;
                }
                ArrayList<Uri> uriList = new ArrayList<>();
                int continuousCount = 0;
                if (null != message && null != message.getQueryMap()) {
                    String strContinuousCount = message.getQueryMap().get(CONTINUOUS_COUNT);
                    if (!TextUtils.isEmpty(strContinuousCount)) {
                        // getValidDataStatus() has already limited continuousCount to an integer
                        // from 1 to 9 when present, so parseInt gets validated text. An absent
                        // value leaves the count at 0.
                        continuousCount = Integer.parseInt(strContinuousCount);
                    }

                    final String strPhotos = message.getQueryMap().get(PHOTOS);
                    if (!TextUtils.isEmpty(strPhotos)) {
                        // The photos value is handled as text rather than parsed as JSON: brackets
                        // and quotes are stripped and the rest is split on commas. For example
                        // ["/a/1.jpg","/a/2.jpg"] becomes /a/1.jpg,/a/2.jpg, which yields two
                        // entries; empty pieces are skipped.
                        String imgsStr = strPhotos.replace("[", "").replace("]", "").replace("\"", "");
                        String[] assetImgsArray = imgsStr.split(",");
                        for (String assetImg : assetImgsArray) {
                            if (TextUtils.isEmpty(assetImg)) {
                                continue;
                            }
                            uriList.add(Uri.fromFile(new File(BridgeUtil.getFilePathWithoutScheme(assetImg))));
                        }
                    }
                }
                // The service reports the shot images as Uris. onSuccess turns them into paths,
                // runs them through resizePicture(), and replies in the multi-photo format, or
                // with SELECT_PHOTO_FAIL when the list is null.
                service.openCameraContinuously(uriList, continuousCount, new VideoService.MaiaCameraContinuouslyCallback() {
                    @Override
                    public void onFailPermission() {

                    }

                    @Override
                    public void onSuccess(List<Uri> list) {
                        // The web view and activity are looked up again because the camera screen
                        // may have outlived them.
                        if (null == webViewReference) {
                            return;
                        }
                        IMaiaWebView webView = webViewReference.get();
                        if (webView == null) {
                            return;
                        }
                        FragmentActivity activity = ActivityUtils.findActivity((View) webView, FragmentActivity.class);
                        if (ActivityUtils.isActivityDestroyed(activity)) {
                            return;
                        }
                        if (list != null) {
                            ArrayList<String> videoPathList = new ArrayList<>();
                            for (Uri uri : list) {
                                String videoPath = BridgeUtil.getPath(activity, uri);
                                videoPathList.add(videoPath);
                            }
                            resizePicture(activity, videoPathList, new ResizeCallback() {
                                @Override
                                public void complete(List<String> newPhotos) {
                                    jsCallBack(webView, getLoadUrl(newPhotos), Common.SUCCESS);
                                }
                            });
                        } else {
                            jsCallBack(webView, Album.SELECT_PHOTO_FAIL);
                            MainThreadPostUtils.toast(Album.SELECT_PHOTO_FAIL.message());
                        }
                    }
                });
                break;

            case ALBUM:
                openAlbum(activity);
                break;

            case MULTI_PHOTO:
                // The multi-picker opens without the advanced flag here. Its result comes back
                // under THIRD_LIB_PHOTO_REQUEST_CODE.
                BridgeUtil.picPhotos(activity, THIRD_LIB_PHOTO_REQUEST_CODE, false, appKey);
                break;

            case PREVIEW:
                previewPhoto(activity);
                break;

            case SAVE_IMAGE:
                savePhotoToAlbum(activity, queryMap);
                break;

            case CHOOSE_IMAGE:
                chooseImage(activity);
                break;

            case AUDIO:
                BridgeUtil.picAudio(activity, SELECT_AUDIO_REQUEST_CODE);
                break;

            case VIDEO:
                // The limits are stored in BridgeUtil's shared settings before the picker opens,
                // and they are reset when absent so values from an earlier request do not carry
                // over. A max value selects the multi-video picker; without it a single video is
                // picked.
                if (null != message
                        && null != message.getQueryMap()) {
                    String max = message.getQueryMap().get(MAX);
                    String maxSize = message.getQueryMap().get(MAX_SIZE);
                    if (!TextUtils.isEmpty(maxSize)) {
                        // maxSize was limited by validation to 1..20480 and is passed on unchanged
                        // as the video size limit.
                        BridgeUtil.setMaxFileVideoSize(Integer.parseInt(maxSize));
                    } else {
                        BridgeUtil.resetMaxFileSize();
                    }
                    if (!TextUtils.isEmpty(max)) {
                        BridgeUtil.setMaxPicNum(Integer.parseInt(max));
                        // 选择多个视频
                        BridgeUtil.picVideos(activity, SELECT_VIDEO_REQUEST_CODE);
                    } else {
                        BridgeUtil.resetMaxPicNum();
                        // 选择单个视频
                        BridgeUtil.picVideo(activity, SELECT_VIDEO_REQUEST_CODE);
                    }
                } else {
                    BridgeUtil.resetMaxPicNum();
                    BridgeUtil.resetMaxFileSize();
                    BridgeUtil.picVideo(activity, SELECT_VIDEO_REQUEST_CODE);
                }
                break;

            default:
                return false;
        }
        return true;
    }

    /**
     * 校验传入参数是否合法
     *
     * @param queryMap
     * @return
     */
    private Common getValidDataStatus(@NonNull Map<String, String> queryMap) {
        // Each optional parameter is checked in a fixed order, and the status of the first failure
        // is returned. Parameters that are null or empty are skipped, so an empty query map yields
        // SUCCESS.
        String max = queryMap.get(MAX);
        if (!TextUtils.isEmpty(max)) {
            if (!StringUtils.isIntegerNumber(max)) {
                return Common.PARAM_MAX_ERROR;
            }
            int maxInt = Integer.valueOf(max);
            // max must be an integer from 1 to 9. For example "3" passes, while "0", "10" and
            // "2.5" give PARAM_MAX_ERROR.
            if (maxInt <= 0 || maxInt > 9) {
                return Common.PARAM_MAX_ERROR;
            }
        }

        String edit = queryMap.get(EDIT);
        if (!TextUtils.isEmpty(edit)) {
            // edit accepts only the exact strings "0" and "1". A value such as "true" is rejected.
            if (!TextUtils.equals(edit, String.valueOf(0))
                    && !TextUtils.equals(edit, String.valueOf(1))) {
                return Common.PARAM_EDIT_ERROR;
            }
        }

        String quality = queryMap.get("quality");
        if (!TextUtils.isEmpty(quality)) {
            if (!StringUtils.isFloatNumber(quality)) {
                return Common.PARAM_QUALITY_ERROR;
            }
            // quality is parsed as a float and compared as a double, so it must lie in (0, 1]. For
            // example "0.8" and "1" pass, while "0" and "1.5" fail.
            double qualityDouble = Float.valueOf(quality);
            if (StringUtils.compareTo(qualityDouble, 0.0) <= 0
                    || StringUtils.compareTo(qualityDouble, 1.0) > 0) {
                return Common.PARAM_QUALITY_ERROR;
            }
        }

        String threshold = queryMap.get("threshold");
        if (!TextUtils.isEmpty(threshold)) {
            if (!StringUtils.isLongNumber(threshold)) {
                return Common.PARAM_THRESHOLD_ERROR;
            }
            // threshold must parse as a long that is not negative. Zero is allowed.
            if (Long.valueOf(threshold) < 0) {
                return Common.PARAM_THRESHOLD_ERROR;
            }
        }

        String width = queryMap.get("width");
        String height = queryMap.get("height");
        // width and height must come together as positive integers. Because width is checked
        // first, width="abc" with no height reports PARAM_HEIGHT_ERROR for the missing partner
        // rather than a width error.
        if (!TextUtils.isEmpty(width)) {
            if (TextUtils.isEmpty(height)) {
                return Common.PARAM_HEIGHT_ERROR;
            } else {
                if (!StringUtils.isIntegerNumber(width)) {
                    return Common.PARAM_WIDTH_ERROR;
                } else {
                    if (Integer.valueOf(width) <= 0) {
                        return Common.PARAM_WIDTH_ERROR;
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(height)) {
            if (TextUtils.isEmpty(width)) {
                return Common.PARAM_WIDTH_ERROR;
            } else {
                if (!StringUtils.isIntegerNumber(height)) {
                    return Common.PARAM_HEIGHT_ERROR;
                } else {
                    if (Integer.valueOf(height) <= 0) {
                        return Common.PARAM_HEIGHT_ERROR;
                    }
                }
            }
        }

        // details is checked only for the album path, and with a null test rather than an
        // emptiness test. An empty string is therefore rejected, since it is neither "0" nor "1".
        if (TextUtils.equals(message.getPath(), ALBUM)) {
            String details = queryMap.get("details");
            if (null != details) {
                if (!TextUtils.equals(details, String.valueOf(0))
                        && !TextUtils.equals(details, String.valueOf(1))) {
                    return Common.PARAM_DETAILS_ERROR;
                }
            }
        }

        String createThumb = queryMap.get("createThumb");
        if (!TextUtils.isEmpty(createThumb)) {
            if (!TextUtils.equals(createThumb, String.valueOf(0))
                    && !TextUtils.equals(createThumb, String.valueOf(1))) {
                return Common.PARAM_IS_GET_THUMBNAIL_ERROR;
            }
        }

        String thumbWidth = queryMap.get("thumbWidth");
        String thumbHeight = queryMap.get("thumbHeight");
        // The thumbnail size pair follows the same pairing rules as width and height, and reports
        // the missing partner first.
        if (!TextUtils.isEmpty(thumbWidth)) {
            if (TextUtils.isEmpty(thumbHeight)) {
                return Common.PARAM_THUMB_HEIGHT_ERROR;
            } else {
                if (!StringUtils.isIntegerNumber(thumbWidth)) {
                    return Common.PARAM_THUMB_WIDTH_ERROR;
                } else {
                    if (Integer.valueOf(thumbWidth) <= 0) {
                        return Common.PARAM_THUMB_WIDTH_ERROR;
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(thumbHeight)) {
            if (TextUtils.isEmpty(thumbWidth)) {
                return Common.PARAM_THUMB_WIDTH_ERROR;
            } else {
                if (!StringUtils.isIntegerNumber(thumbHeight)) {
                    return Common.PARAM_THUMB_HEIGHT_ERROR;
                } else {
                    if (Integer.valueOf(thumbHeight) <= 0) {
                        return Common.PARAM_THUMB_HEIGHT_ERROR;
                    }
                }
            }
        }

        String maxSize = queryMap.get(MAX_SIZE);
        if (!TextUtils.isEmpty(maxSize)) {
            if (!StringUtils.isIntegerNumber(maxSize)) {
                return Common.PARAM_MAX_SIZE_ERROR;
            }
            Integer chooseMaxSizeInt = Integer.valueOf(maxSize);
            // maxSize accepts integers from 1 to 20480. For example "20480" passes and "20481"
            // fails.
            if (chooseMaxSizeInt <= 0 || chooseMaxSizeInt > 20480) {
                return Common.PARAM_MAX_SIZE_ERROR;
            }
        }

        String continuousCount = queryMap.get(CONTINUOUS_COUNT);
        if (!TextUtils.isEmpty(continuousCount)) {
            if (!StringUtils.isIntegerNumber(continuousCount)) {
                return Common.PARAM_CONTINUOUS_COUNT_ERROR;
            } else {
                int continuousCountInt = Integer.valueOf(continuousCount);
                // continuousCount accepts integers from 1 to 9, the same range as max.
                if (continuousCountInt <= 0 || continuousCountInt > 9) {
                    return Common.PARAM_CONTINUOUS_COUNT_ERROR;
                }
            }
        }
        return Common.SUCCESS;
    }

    private void jsCallBack(@NonNull IMaiaWebView webView, TypeStatus status) {
        // This sends nothing when the current message or its query map is null, because no
        // callback name can be found.
        if (null != message
                && null != message.getQueryMap()) {
            jsCallBack(webView,
                    message.getQueryMap().get("callback"),
                    status);
        }
    }

    private void jsCallBack(@NonNull IMaiaWebView webView, String callbackName, TypeStatus status) {
        // No data map is sent, only the status code and message. Result paths pass the full
        // javascript: string from getLoadUrl() as callbackName, together with SUCCESS.
        BridgeUtil.requestJsMethod(
                webView,
                callbackName,
                null,
                status.status(),
                status.message(),
                message.isInvokeFromQuickJs()
        );
    }

    private void openAlbum(@NonNull FragmentActivity activity) {
        // With no message or query map the single-photo picker opens with the default count.
        if (null != message
                && null != message.getQueryMap()) {
            String max = message.getQueryMap().get(MAX);
            String edit = message.getQueryMap().get(EDIT);
            String advanced = message.getQueryMap().get(ADVANCED);
            if (!TextUtils.isEmpty(max)) {
                // max was already validated as 1..9, so valueOf gets an integer string. A value of
                // 1 opens the single picker; edit=1 then routes the result through cropping via
                // SELECT_CROP_PHOTO_REQUEST_CODE.
                int maxInt = Integer.valueOf(max);
                if (maxInt == 1) {
                    BridgeUtil.setMaxPicNum(1);
                    if (TextUtils.equals(edit, String.valueOf(1))) {
                        BridgeUtil.picPhoto(activity, SELECT_CROP_PHOTO_REQUEST_CODE);
                    } else {
                        BridgeUtil.picPhoto(activity, SELECT_PHOTO_REQUEST_CODE);
                    }
                } else {
                    // For max above 1 the multi-picker is used, and advanced=1 enables its
                    // advanced mode. For example max=3 with advanced=1 calls setMaxPicNum(3) and
                    // then picPhotos(..., true, appKey). The edit flag is ignored on this branch.
                    BridgeUtil.setMaxPicNum(maxInt);
                    BridgeUtil.picPhotos(activity, THIRD_LIB_PHOTO_REQUEST_CODE,
                            TextUtils.equals(advanced, String.valueOf(1)), appKey);
                }
            } else {
                // Without max the pick count is reset before the single picker opens, so a limit
                // from an earlier request does not remain.
                BridgeUtil.resetMaxPicNum();
                if (TextUtils.equals(edit, String.valueOf(1))) {
                    BridgeUtil.picPhoto(activity, SELECT_CROP_PHOTO_REQUEST_CODE);
                } else {
                    BridgeUtil.picPhoto(activity, SELECT_PHOTO_REQUEST_CODE);
                }
            }
        } else {
            BridgeUtil.resetMaxPicNum();
            BridgeUtil.picPhoto(activity, SELECT_PHOTO_REQUEST_CODE);
        }
    }

    /**
     * 打开相机拍照
     *
     * @param activity
     */
    private void goToTakePhoto(@NonNull FragmentActivity activity) {
        // takePhoto() returns the Uri the camera writes to, and it is kept in imageUri because the
        // camera result is read back from that field. edit=1 selects TAKE_CROP_PHOTO_REQUEST_CODE,
        // so onResultIntercept() crops the image before replying.
        try {
            if (null != message
                    && null != message.getQueryMap()) {
                String edit = message.getQueryMap().get(EDIT);
                if (!TextUtils.isEmpty(edit)) {
                    if (TextUtils.equals(edit, String.valueOf(1))) {
                        imageUri = BridgeUtil.takePhoto(activity, appKey, TAKE_CROP_PHOTO_REQUEST_CODE);
                    } else {
                        imageUri = BridgeUtil.takePhoto(activity, appKey, TAKE_PHOTO_REQUEST_CODE);
                    }
                } else {
                    imageUri = BridgeUtil.takePhoto(activity, appKey, TAKE_PHOTO_REQUEST_CODE);
                }
            } else {
                imageUri = BridgeUtil.takePhoto(activity, appKey, TAKE_PHOTO_REQUEST_CODE);
            }
        } catch (IOException e) {
            // An IOException while preparing the capture reports TAKE_PHOTO_FAIL, provided the web
            // view still exists.
            LogUtils.e(e);
            IMaiaWebView webView = webViewReference.get();
            if (webView != null) {
                jsCallBack(webView, Camera.TAKE_PHOTO_FAIL);
            }
        }
    }

    /**
     * 相册选择时是否返回图片详情
     *
     * @return
     */
    private boolean isDecodeDetailsPaths() {
        // Returns true only for an album request whose details parameter is exactly "1".
        // getLoadUrl() then switches to per-photo detail objects.
        if (null == message) {
            return false;
        }
        if (!TextUtils.equals(message.getPath(), ALBUM)) {
            return false;
        }

        Map<String, String> queryMap = message.getQueryMap();
        if (null == queryMap || queryMap.isEmpty()) {
            return false;
        }

        String details = queryMap.get("details");
        if (!TextUtils.equals(details, String.valueOf(1))) {
            return false;
        }

        return true;
    }

    /**
     * 判断两个路径是否指向同一文件
     *
     * @param sourcePath
     * @param targetFilePath
     * @return
     */
    private boolean isSameFilePath(@NonNull String sourcePath, @NonNull String targetFilePath) {
        // Both paths go through the same scheme stripping and Uri.fromFile(), so the same file
        // written with and without a scheme prefix compares equal. The comparison is textual and
        // does not resolve links or "..".
        sourcePath = BridgeUtil.getFilePathWithoutScheme(sourcePath);
        targetFilePath = BridgeUtil.getFilePathWithoutScheme(targetFilePath);

        File sourceFile = new File(sourcePath);
        File destFile = new File(targetFilePath);

        String sourceUri = Uri.fromFile(sourceFile).toString();
        String destUri = Uri.fromFile(destFile).toString();

        return TextUtils.equals(sourceUri, destUri);
    }

    private String getLoadUrl(String newPhoto) {
        return getLoadUrl(newPhoto, null);
    }

    private String getLoadUrl(List<String> newPhotos) {
        return getLoadUrl(null, newPhotos);
    }

    /**
     * Builds the result JSON and wraps it as a javascript: call. If both arguments are null the
     * status is GET_FAIL. Otherwise the status is SUCCESS, even when no file passed the size check
     * below.
     */
    private String getLoadUrl(String newPhoto, List<String> newPhotos) {
        SimpleArrayMap<String, Object> dataMap = new ArrayMap<>();
        if (newPhoto == null && newPhotos == null) {
            dataMap.put("status", String.valueOf(Common.GET_FAIL.status()));
            dataMap.put("message", String.valueOf(Common.GET_FAIL.message()));
        } else {
            // A single path is included only if the file has a positive size. It goes under
            // "photo" with "fileSize", plus "thumb" when PictureProvider finds a thumbnail. Camera
            // captures and audio picks use this form.
            if (!TextUtils.isEmpty(newPhoto)) {
                long fileSize = FileUtils.getFileSize(BridgeUtil.getFilePathWithoutScheme(newPhoto));
                if (fileSize > 0) {
                    String newPhotoThumb = PictureProvider.findThumbnailPath(BridgeUtil.getFilePathWithoutScheme(newPhoto));
                    if (!TextUtils.isEmpty(newPhotoThumb)) {
                        dataMap.put("thumb", BridgeUtil.encodePhotoPath(newPhotoThumb));
                    }
                    dataMap.put("photo", BridgeUtil.encodePhotoPath(newPhoto));
                    dataMap.put("fileSize", fileSize);
                }
            }

            if (newPhotos != null) {
                List<Object> photos = new ArrayList<>(newPhotos.size());
                if (isDecodeDetailsPaths()) {
                    // In details mode each photo becomes an object with url, fileSize, created
                    // (from getTakePhotoTime()) and an optional thumbUrl. Files of size zero or
                    // less are left out.
                    for (String photo : newPhotos) {
                        long fileSize = FileUtils.getFileSize(photo);
                        if (fileSize > 0) {
                            Map<String, Object> photoDetail = new HashMap<>();
                            photoDetail.put("url", BridgeUtil.encodePhotoPath(photo));
                            photoDetail.put("fileSize", fileSize);
                            long takePhotoTime = getTakePhotoTime(photo, appKey);
                            photoDetail.put("created", String.valueOf(takePhotoTime));
                            String photoThumb = PictureProvider.findThumbnailPath(BridgeUtil.getFilePathWithoutScheme(photo));
                            if (!TextUtils.isEmpty(photoThumb)) {
                                photoDetail.put("thumbUrl", BridgeUtil.encodePhotoPath(photoThumb));
                            }
                            photos.add(photoDetail);
                        }
                    }
                    dataMap.put("details", photos);
                } else {
                    // photos and fileSizes are filled together, so they line up by index. thumbs
                    // receives only the thumbnails that were found, so it can be shorter than
                    // photos and is omitted when empty.
                    List<Object> fileSizes = new ArrayList<>(newPhotos.size());
                    List<Object> thumbnailPaths = new ArrayList<>();
                    for (String photo : newPhotos) {
                        long fileSize = FileUtils.getFileSize(BridgeUtil.getFilePathWithoutScheme(photo));
                        if (fileSize > 0) {
                            photos.add(BridgeUtil.encodePhotoPath(photo));
                            fileSizes.add(fileSize);
                            String photoThumb = PictureProvider.findThumbnailPath(BridgeUtil.getFilePathWithoutScheme(photo));
                            if (!TextUtils.isEmpty(photoThumb)) {
                                thumbnailPaths.add(BridgeUtil.encodePhotoPath(photoThumb));
                            }
                        }
                    }
                    dataMap.put("photos", photos);
                    dataMap.put("fileSizes", fileSizes);

                    if (thumbnailPaths.size() > 0) {
                        dataMap.put("thumbs", thumbnailPaths);
                    }
                }
            }

            dataMap.put("status", String.valueOf(Common.SUCCESS.status()));
            dataMap.put("message", String.valueOf(Common.SUCCESS.message()));
        }
        // The JSON is placed inside single quotes as the call argument. For example
        // callback=onPick gives javascript:onPick('{"photos":[...],"status":...}'). An empty
        // callback name returns "" instead.
        String jsonString = JSON.toJSONString(dataMap);
        String callbackFunc = null != message
                && null != message.getQueryMap() ? message.getQueryMap().get("callback") : "";
        if (TextUtils.isEmpty(callbackFunc)) {
            return "";
        }
        return "javascript:" + callbackFunc + "(\'" + jsonString + "\')";
    }

    private String getVideoLoadUrl(List<String> newPhotos) {
        SimpleArrayMap<String, Object> dataMap = new ArrayMap<>();
        // For video every path is kept whatever its size, and a missing thumbnail becomes "". The
        // videos, thumbs and fileSizes lists therefore stay aligned by index.
        if (newPhotos != null) {
            List<Object> photos = new ArrayList<>(newPhotos.size());
            List<Object> thumbnailPaths = new ArrayList<>(newPhotos.size());
            List<Object> fileSizes = new ArrayList<>(newPhotos.size());
            for (String photoPath : newPhotos) {
                photos.add(BridgeUtil.encodePhotoPath(photoPath));
                String videoThumbnailPath = findVideoThumbnailPath(BridgeUtil.getFilePathWithoutScheme(photoPath));
                if (!TextUtils.isEmpty(videoThumbnailPath)) {
                    thumbnailPaths.add(BridgeUtil.encodePhotoPath(videoThumbnailPath));
                } else {
                    thumbnailPaths.add("");
                }
                long fileSize = FileUtils.getFileSize(BridgeUtil.getFilePathWithoutScheme(photoPath));
                fileSizes.add(fileSize);
            }
            if (!photos.isEmpty()) {
                dataMap.put("videos", photos);
            }
            if (!thumbnailPaths.isEmpty()) {
                dataMap.put("thumbs", thumbnailPaths);
            }
            if (!fileSizes.isEmpty()) {
                dataMap.put("fileSizes", fileSizes);
            }
            dataMap.put("status", String.valueOf(Common.SUCCESS.status()));
            dataMap.put("message", String.valueOf(Common.SUCCESS.message()));
        } else {
            dataMap.put("status", String.valueOf(Common.GET_FAIL.status()));
            dataMap.put("message", String.valueOf(Common.GET_FAIL.message()));
        }
        String jsonString = JSON.toJSONString(dataMap);
        String callbackFunc = null != message
                && null != message.getQueryMap() ? message.getQueryMap().get("callback") : "";
        if (TextUtils.isEmpty(callbackFunc)) {
            return "";
        }
        return "javascript:" + callbackFunc + "(\'" + jsonString + "\')";
    }

    /**
     * 打开图片预览页
     *
     * @param activity
     */
    private void previewPhoto(@NonNull FragmentActivity activity) {
        // The method returns without any callback when there is no message or the query map is
        // empty. Otherwise the parameters are checked in order with codes 1001 (paths), 1002 (more
        // than 9), 1003 (thumbPaths) and 1000 (startPageIndex) before the preview service is
        // opened.
        if (null == message) {
            return;
        }
        Map<String, String> queryMap = message.getQueryMap();
        if (null == queryMap || queryMap.isEmpty()) {
            return;
        }

        final String paths = queryMap.get("paths");
        final String thumbPaths = queryMap.get("thumbPaths");
        if (TextUtils.isEmpty(paths)) {
            BridgeUtil.requestJsMethod(
                    webViewReference.get(),
                    queryMap.get("callback"),
                    null,
                    1001,
                    "paths传参非法",
                    message.isInvokeFromQuickJs()
            );
            return;
        }

        ArrayList<String> pathList = null;
        try {
            // paths must be a JSON array of strings. A parse failure is swallowed and treated like
            // an empty list, so it is answered with 1001 just below.
            pathList = (ArrayList<String>) NBSGsonInstrumentation.fromJson(new Gson(), paths, new TypeToken<ArrayList<String>>() {
            }.getType());
        } catch (Exception e) {
        }

        if (pathList == null || pathList.isEmpty()) {
            BridgeUtil.requestJsMethod(
                    webViewReference.get(),
                    queryMap.get("callback"),
                    null,
                    1001,
                    "paths传参非法",
                    message.isInvokeFromQuickJs()
            );
            return;
        }

        if (pathList.size() > 9) {
            BridgeUtil.requestJsMethod(
                    webViewReference.get(),
                    queryMap.get("callback"),
                    null,
                    1002,
                    "超过支持的最大图片个数",
                    message.isInvokeFromQuickJs()
            );
            return;
        }

        // 只支持 iceassets、https、http 路径，本地路径需解码
        boolean isPathInValid = false;
        for (int i = 0; i < pathList.size(); i++) {
            String path = pathList.get(i);
            if (TextUtils.isEmpty(path)
                    || (!path.startsWith("iceassets://") && !path.startsWith("https://") && !path.startsWith("http://"))) {
                isPathInValid = true;
                break;
            }
            if (path.startsWith("iceassets://")) {
                pathList.set(i, BridgeUtil.decodePhotoPath(path));
            }
        }
        if (isPathInValid) {
            BridgeUtil.requestJsMethod(
                    webViewReference.get(),
                    queryMap.get("callback"),
                    null,
                    1001,
                    "paths传参非法",
                    message.isInvokeFromQuickJs()
            );
            return;
        }

        ArrayList<String> thumbPathList = null;
        // thumbPaths is optional. When given, it must parse to a non-empty array, and the size
        // check below requires one thumbnail per image.
        if (!TextUtils.isEmpty(thumbPaths)) {
            try {
                thumbPathList = (ArrayList<String>) NBSGsonInstrumentation.fromJson(new Gson(), thumbPaths, new TypeToken<ArrayList<String>>() {
                }.getType());
                if (CollectionUtils.isEmpty(thumbPathList)) {
                    BridgeUtil.requestJsMethod(
                            webViewReference.get(),
                            queryMap.get("callback"),
                            null,
                            1003,
                            "thumbPaths传参非法",
                            message.isInvokeFromQuickJs()
                    );
                    return;
                }
            } catch (Exception e) {
                BridgeUtil.requestJsMethod(
                        webViewReference.get(),
                        queryMap.get("callback"),
                        null,
                        1003,
                        "thumbPaths传参非法",
                        message.isInvokeFromQuickJs()
                );
                return;
            }
        }

        // 缩略图个数须与原图一致
        if (!CollectionUtils.isEmpty(thumbPathList)
                && pathList.size() != thumbPathList.size()) {
            BridgeUtil.requestJsMethod(
                    webViewReference.get(),
                    queryMap.get("callback"),
                    null,
                    1003,
                    "thumbPaths传参非法",
                    message.isInvokeFromQuickJs()
            );
            return;
        }

        String startPageIndexString = queryMap.get("startPageIndex");
        // An absent startPageIndex means page 0. A given value must be an integer inside the list,
        // so with 3 paths only 0, 1 or 2 are accepted.
        if (startPageIndexString != null) {
            if (!StringUtils.isIntegerNumber(startPageIndexString)) {
                BridgeUtil.requestJsMethod(
                        webViewReference.get(),
                        queryMap.get("callback"),
                        null,
                        1000,
                        "startPageIndex传参非法",
                        message.isInvokeFromQuickJs()
                );
                return;
            } else {
                int startPageIndexInt = StringUtils.str2Int(startPageIndexString, 0);
                if (startPageIndexInt < 0 || startPageIndexInt >= pathList.size()) {
                    BridgeUtil.requestJsMethod(
                            webViewReference.get(),
                            queryMap.get("callback"),
                            null,
                            1000,
                            "startPageIndex传参非法",
                            message.isInvokeFromQuickJs()
                    );
                    return;
                }
            }
        }

        String waterMark = queryMap.get("waterMark");
        if (TextUtils.isEmpty(waterMark)) {
            waterMark = "";
        }

        String waterMarkColor = queryMap.get("waterMarkColor");
        // Watermark colour defaults to a fixed ARGB value. An unparsable colour string makes
        // Color.parseColor() throw, and the code then falls back to that default.
        int waterMarkColorInt = Color.parseColor("#80E9E9E9");
        if (!TextUtils.isEmpty(waterMarkColor)) {
            try {
                waterMarkColorInt = Color.parseColor(waterMarkColor);
            } catch (Exception e) {
                waterMarkColorInt = Color.parseColor("#80E9E9E9");
            }
        }

        // The callbacks are registered before the page opens. Open success or failure goes to the
        // callback parameter: failure codes 1000 and 1002 reuse the messages above and any other
        // code becomes 404. A selected image index is reported separately to closeCallback.
        ImageService service = RouteProvider.getInstance().getService(ImageService.class);
        service.registerImagePreviewCallback(new ImageService.ImagePreviewCallback() {
            @Override
            public void onOpenPageSuccess() {
                BridgeUtil.requestJsMethod(
                        webViewReference.get(),
                        queryMap.get("callback"),
                        null,
                        0,
                        "成功",
                        message.isInvokeFromQuickJs()
                );
            }

            @Override
            public void onOpenPageFail(int code, String failMessage) {
                if (code == 1000) {
                    BridgeUtil.requestJsMethod(
                            webViewReference.get(),
                            queryMap.get("callback"),
                            null,
                            1000,
                            "startPageIndex传参非法",
                            message.isInvokeFromQuickJs()
                    );
                } else if (code == 1002) {
                    BridgeUtil.requestJsMethod(
                            webViewReference.get(),
                            queryMap.get("callback"),
                            null,
                            1002,
                            "超过支持的最大图片个数",
                            message.isInvokeFromQuickJs()
                    );
                } else {
                    BridgeUtil.requestJsMethod(
                            webViewReference.get(),
                            queryMap.get("callback"),
                            null,
                            404,
                            "未知错误",
                            message.isInvokeFromQuickJs()
                    );
                }
            }

            @Override
            public void onSelectImage(int index) {
                HashMap<String, Object> bundleParam = new HashMap<>();
                bundleParam.put("index", String.valueOf(index));
                BridgeUtil.requestJsMethod(
                        webViewReference.get(),
                        queryMap.get("closeCallback"),
                        bundleParam,
                        0,
                        "成功",
                        message.isInvokeFromQuickJs()
                );
            }
        });
        // The bundle carries the decoded path list, the thumbnail list (null when not given), the
        // start index (0 when absent), the watermark text and colour, and the raw downHide value.
        Bundle params = new Bundle();
        params.putStringArrayList("image_preview_path_list", pathList);
        params.putStringArrayList("image_preview_thumb_list", thumbPathList);
        params.putInt("image_preview_start_page_index", StringUtils.str2Int(startPageIndexString, 0));
        params.putString("image_water_mark", waterMark);
        params.putInt("image_water_mark_color", waterMarkColorInt);
        params.putString("image_preview_down_visible", queryMap.get("downHide"));

        service.openImagePreviewPage(activity, params);
    }

    private void savePhotoToAlbum(@NonNull FragmentActivity activity, @NonNull Map<String, String> queryMap) {
        // source holds base64 image data, either bare or as a data URL. A bare value gets a
        // data-URL prefix so that the split on "," below always finds the payload in part 1. For
        // example "iVBOR..." becomes "data:image/jpg;base64,iVBOR...".
        if (!TextUtils.isEmpty(queryMap.get("source"))) {
            String imgPhotoBase64 = queryMap.get("source");
            if (!imgPhotoBase64.contains(",")) {
                imgPhotoBase64 = "data:image/jpg;base64," + imgPhotoBase64;
            }

            final String finalImgPhotoBase64 = imgPhotoBase64;
            ObservableOnSubscribe<Object> objectObservable = emitter -> {
                try {
                    //文件名称
                    String fileName = "img" + System.currentTimeMillis();
                    String base64Data = finalImgPhotoBase64.split(",")[1];
                    byte[] bitmapArray;
                    bitmapArray = Base64.decode(base64Data, Base64.DEFAULT);
                    Bitmap bmp = NBSBitmapFactoryInstrumentation.decodeByteArray(bitmapArray, 0, bitmapArray.length);

                    //存储目录
                    String storeDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "Camera").getPath();
                    File file = new File(storeDirectory);
                    if (!file.exists()) {
                        file.mkdirs();
                    }

                    String picPath = storeDirectory + "/" + fileName + ".jpg";

                    File imgFile = new File(picPath);

                    if (imgFile.exists()) {
                        imgFile.delete();
                    }
                    imgFile.createNewFile();
                    try (FileOutputStream fos = new FileOutputStream(imgFile)) {
                        // The decoded bitmap is always written as JPEG at quality 100, whatever
                        // format the base64 source had.
                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                    }

                    //通知相册更新
                    Uri uri = Uri.fromFile(imgFile);
                    // The media-scanner broadcast makes the new file appear in gallery apps. The
                    // activity is emitted only as a success signal, and onNext ignores the value.
                    GlobalConfig.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    emitter.onNext(activity);
                } catch (IOException e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            };

            // 在 IO 线程保存，主线程回调
            Objects.requireNonNull(objectObservable, "source is null");
            // Same effect as
            // Observable.create(source).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            // with delayError false and the default buffer size. Decoding and file writing run on
            // an IO thread, while the JS callback and toast run on the main thread.
            ObservableCreate<Object> create = new ObservableCreate<>(objectObservable);
            Scheduler ioScheduler = io.reactivex.rxjava3.schedulers.Schedulers.io();
            Objects.requireNonNull(ioScheduler, "scheduler is null");
            ObservableSubscribeOn<Object> subscribeOn = new ObservableSubscribeOn<>(create, ioScheduler);
            Scheduler mainScheduler = io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread();
            int bufferSize = io.reactivex.rxjava3.core.Flowable.bufferSize();
            Objects.requireNonNull(mainScheduler, "scheduler is null");
            io.reactivex.rxjava3.internal.functions.ObjectHelper.verifyPositive(bufferSize, "bufferSize");
            new ObservableObserveOn<>(subscribeOn, mainScheduler, false, bufferSize).subscribe(new Observer<Object>() {
                @Override
                public void onSubscribe(@NonNull Disposable d) {
                }

                @Override
                public void onNext(Object o) {
                    BridgeUtil.requestJsMethod(
                            webViewReference.get(),
                            queryMap.get("callback"),
                            null,
                            0,
                            "保存成功",
                            message.isInvokeFromQuickJs()
                    );
                    MainThreadPostUtils.toast("保存成功，请到相册中查看");
                }

                @Override
                public void onError(@NonNull Throwable e) {
                    // Every error that reaches here is reported to the page with code 1002 and a
                    // base64 failure message, whatever the underlying exception. The toast shows
                    // the real cause.
                    BridgeUtil.requestJsMethod(
                            webViewReference.get(),
                            queryMap.get("callback"),
                            null,
                            1002,
                            "base64转码失败",
                            message.isInvokeFromQuickJs()
                    );
                    MainThreadPostUtils.toast("保存失败：" + e.getLocalizedMessage());
                }

                @Override
                public void onComplete() {
                }
            });
        } else {
            // A missing or empty source is answered with 1003 and nothing is written.
            BridgeUtil.requestJsMethod(
                    webViewReference.get(),
                    queryMap.get("callback"),
                    null,
                    1003,
                    "参数错误",
                    message.isInvokeFromQuickJs()
            );
        }
    }

    private void editPicture(@NonNull FragmentActivity activity, @Nullable String filePath, @NonNull String savePath, @Nullable EditCallback callback) {
        // The editor opens only when filePath is set, a message with parameters exists and
        // advanced is "1". In every other case the callback gets success(false) straight away, so
        // callers go on with the unedited file.
        if (TextUtils.isEmpty(filePath) || null == message) {
            if (null != callback) {
                callback.success(false);
            }
            return;
        }

        Map<String, String> queryMap = message.getQueryMap();
        if (null == queryMap || queryMap.isEmpty()) {
            if (null != callback) {
                callback.success(false);
            }
            return;
        }

        String advanced = queryMap.get(ADVANCED);
        if (!TextUtils.equals(advanced, String.valueOf(1))) {
            if (null != callback) {
                callback.success(false);
            }
            return;
        }

        ImageService imageService = RouteProvider.getInstance().getService(ImageService.class);
        Bundle params = new Bundle();
        // The editor reads the source as a file Uri and writes to savePath with any scheme
        // removed. Callers then treat savePath as the edited result.
        params.putParcelable("image_uri", Uri.fromFile(new File(BridgeUtil.getFilePathWithoutScheme(filePath))));
        params.putString("image_save_path", BridgeUtil.getFilePathWithoutScheme(savePath));
        // When the editor page closes, success(true) is sent only if the returned file exists.
        // Otherwise failed() is sent, which every caller reports to the page as CANCEL. The
        // mode-click hooks only log.
        imageService.registerImageEditCallback(new ImageService.ImageEditCallback() {
            @Override
            public void onPageClosed(File imageFile) {
                if (null != callback) {
                    if (null != imageFile && imageFile.exists()) {
                        callback.success(true);
                    } else {
                        callback.failed();
                    }
                }
                LogUtils.e("onPageClosed...");
            }

            @Override
            public void onTextModeClick(View v) {
                LogUtils.e("onTextModeClick...");
            }

            @Override
            public void onClipModeClick(View v) {
                LogUtils.e("onClipModeClick...");
            }

            @Override
            public void onDoodleModeClick(View v) {
                LogUtils.e("onDoodleModeClick...");
            }

            @Override
            public void onMosaicModeClick(View v) {
                LogUtils.e("onMosaicModeClick...");
            }
        });
        imageService.openImageEditPage(activity, params);
    }

    private String getChooseImageItemText(String sourceType) {
        // Unknown source types map to "", which chooseImage() skips.
        if (TextUtils.equals(ACTION_SHEET_CAMERA, sourceType)) {
            return ACTION_SHEET_CAMERA_TEXT;
        } else if (TextUtils.equals(ACTION_SHEET_ALBUM, sourceType)) {
            return ACTION_SHEET_ALBUM_TEXT;
        }
        return "";
    }

    private void chooseImageByType(FragmentActivity activity, String type) {
        // Dispatch is by display label, so the values passed in must be the labels produced by
        // getChooseImageItemText().
        if (TextUtils.equals(ACTION_SHEET_CAMERA_TEXT, type)) {
            goToTakePhoto(activity);
        } else if (TextUtils.equals(ACTION_SHEET_ALBUM_TEXT, type)) {
            openAlbum(activity);
        }
    }

    private void chooseImage(FragmentActivity activity) {
        // Builds the list of labels to offer. A missing sourceType, an array with 0 or 3 or more
        // entries, a JSON parse error, or an array whose entries are all unknown each fall back to
        // both options. For example ["camera"] yields one label, and ["album","x"] yields only the
        // album label.
        Map<String, String> queryMap = message.getQueryMap();
        JSONArray jsonArray = new JSONArray();
        if (CollectionUtils.isEmpty(queryMap)
                || TextUtils.isEmpty(queryMap.get(PARAM_SOURCE_TYPE))) {
            // 未指定来源时，默认提供拍摄和相册两项
            jsonArray.put(ACTION_SHEET_CAMERA_TEXT);
            jsonArray.put(ACTION_SHEET_ALBUM_TEXT);
        } else {
            try {
                JSONArray sourceJsonArray = new JSONArray(queryMap.get(PARAM_SOURCE_TYPE));
                if (sourceJsonArray.length() < 1 || sourceJsonArray.length() >= 3) {
                    // 来源个数不合法时使用默认选项
                    jsonArray.put(ACTION_SHEET_CAMERA_TEXT);
                    jsonArray.put(ACTION_SHEET_ALBUM_TEXT);
                } else {
                    // Duplicates are kept. ["camera","camera"] gives two camera labels and
                    // therefore a two-item sheet.
                    for (int i = 0; i < sourceJsonArray.length(); i++) {
                        String item = getChooseImageItemText(sourceJsonArray.getString(i));
                        if (TextUtils.isEmpty(item)) {
                            continue;
                        }
                        jsonArray.put(item);
                    }
                }
            } catch (JSONException e) {
                LogUtils.e(e);
            } finally {
                // The finally block runs after a JSONException as well, so a malformed sourceType
                // still ends with both default options.
                if (jsonArray.length() == 0) {
                    // 未解析出有效来源时使用默认选项
                    jsonArray.put(ACTION_SHEET_CAMERA_TEXT);
                    jsonArray.put(ACTION_SHEET_ALBUM_TEXT);
                }
            }
        }

        // With two labels the user chooses from an action sheet. With one label the action starts
        // directly.
        if (jsonArray.length() == 2) {
            ActionSheet.ActionSheetBuilder sheetBuilder = new ActionSheet.ActionSheetBuilder(webViewReference.get().getContext());
            sheetBuilder.setItems(jsonArray);
            sheetBuilder.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(@NonNull @NotNull LongForDialog dialog, @NonNull @NotNull View view) {
                    // Item views carry their position as a tag, which indexes jsonArray. A click
                    // on a view without that tag reports CANCEL. The dialog is dismissed in both
                    // cases unless the web view is already gone.
                    if (null != view.getTag(R.id.maia_webkit_item_tag)) {
                        int pos = (int) view.getTag(R.id.maia_webkit_item_tag);
                        try {
                            String typeLabel = jsonArray.getString(pos);
                            chooseImageByType(activity, typeLabel);
                        } catch (JSONException e) {
                            LogUtils.e(e);
                        }
                    } else {
                        IMaiaWebView webView = webViewReference.get();
                        if (webView == null) {
                            return;
                        }
                        jsCallBack(webView, Common.CANCEL);
                    }
                    dialog.dismiss();
                }
            });
            sheetBuilder.create()
                    .show();
        } else if (jsonArray.length() == 1) {
            try {
                String typeLabel = jsonArray.getString(0);
                chooseImageByType(activity, typeLabel);
            } catch (JSONException e) {
                // This branch runs if reading the single label throws a JSONException, and answers
                // with code 1200.
                BridgeUtil.requestJsMethod(
                        webViewReference.get(),
                        queryMap.get("callback"),
                        null,
                        1200,
                        "请使用数组对象",
                        message.isInvokeFromQuickJs()
                );
            }
        }
    }

    /**
     * 裁剪图片
     *
     * @param activity
     * @param isSelectPhoto
     */
    private void cropPhoto(@NonNull FragmentActivity activity, boolean isSelectPhoto) {
        // The aspect ratio defaults to 1:1. When RomUtils.isEmui() is true, 9998 by 9999 is passed
        // instead. Output is 500 by 500.
        int aspectX = 1;
        int aspectY = 1;
        if (RomUtils.isEmui()) {
            aspectX = 9998;
            aspectY = 9999;
        }

        // The crop source is imageUri, which must already hold the captured or picked image.
        // isSelectPhoto selects the request code, so onResultIntercept() knows which intermediate
        // files belong to the flow.
        imageUriCrop = BridgeUtil.cropImageUri(
                activity,
                appKey,
                imageUri,
                getTakePhotoTime(BridgeUtil.getPath(activity, imageUri), appKey),
                System.currentTimeMillis(), aspectX, aspectY, 500, 500,
                isSelectPhoto ? CROP_SELECT_PHOTO_REQUEST_CODE : CROP_PHOTO_REQUEST_CODE
        );
    }

    private long getTakePhotoTime(String filePath, String appKey) {
        // Returns 0 for an empty path or a missing file. Otherwise it starts from lastModified,
        // using 0 if that is not positive.
        filePath = BridgeUtil.getFilePathWithoutScheme(filePath);
        if (TextUtils.isEmpty(filePath)) {
            return 0;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return 0;
        }
        long lastModified = file.lastModified();
        long time = lastModified > 0 ? lastModified : 0;
        // 非本模块拍摄的图片，直接使用最后修改时间
        if (!file.getAbsolutePath().startsWith(BridgeUtil.getOpenResourcesAbsolutePath(appKey, DirectoryTypeOfBridge.PHOTO))) {
            return time;
        }

        String fileName = file.getName();
        if (TextUtils.isEmpty(fileName)) {
            return time;
        }

        // 从 JPEG_yyyyMMdd_HHmmss_xxx.jpg 格式的文件名中解析拍摄时间
        if (fileName.startsWith("JPEG_")
                && fileName.endsWith(".jpg")) {
            // Every occurrence of "JPEG_" and ".jpg" is removed, not just the prefix and suffix.
            // The first two underscore-separated parts are then joined as yyyyMMdd_HHmmss.
            fileName = fileName.replace("JPEG_", "")
                    .replace(".jpg", "");
            String[] split = fileName.split("_");
            if (split.length < 2) {
                return time;
            }
            String photoTime = split[0] + "_" + split[1];
            try {
                // Locale.CHINA affects only the format symbols; the time zone is the device
                // default. A parse failure is logged and the modification time is kept.
                Date date = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).parse(photoTime);
                time = date.getTime();
            } catch (Exception e) {
                LogUtils.e(e.getMessage());
            }
        }

        return time;
    }

    public void onResultIntercept(int requestCode, int resultCode, @Nullable Intent data) {
        // Entry point for activity results. It stops early when the web view or its activity is
        // gone, and in that case nothing is posted to EventBus either.
        if (null == webViewReference) {
            return;
        }
        IMaiaWebView webView = webViewReference.get();
        if (webView == null) {
            return;
        }
        FragmentActivity activity = ActivityUtils.findActivity(webView.getWebView(), FragmentActivity.class);
        if (activity == null || ActivityUtils.isActivityDestroyed(activity)) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            // A result that is not RESULT_OK is always posted to EventBus. For this handler's own
            // codes, 132 to 140 inclusive, the page also receives CANCEL.
            EventBus.getDefault().post(ResultMessage.create(requestCode, resultCode, data));
            if (requestCode >= TAKE_PHOTO_REQUEST_CODE && requestCode <= CROP_SELECT_PHOTO_REQUEST_CODE) {
                jsCallBack(webView, Common.CANCEL);
            }
            return;
        }

        switch (requestCode) {
            case TAKE_PHOTO_REQUEST_CODE: {
                LogUtils.e("点击了拍照...");

                // The captured file path is read back from imageUri, which goToTakePhoto() set.
                final String takePhotoPath = BridgeUtil.getPath(activity, imageUri);
                final String takePhotoFilePath = BridgeUtil.getFilePathWithoutScheme(takePhotoPath);

                // getLoadUrl() returns "" only when the message has no callback name. This test
                // therefore checks that a callback exists, and the built string is not used
                // afterwards.
                String photo = getLoadUrl(takePhotoPath);
                // Target path for the editor's output, named from the current time. It exists only
                // if the user actually saves an edit.
                final String savePath = BridgeUtil.getOpenResourcesAbsolutePath(appKey, DirectoryTypeOfBridge.PHOTO)
                        + File.separator
                        + BridgeUtil.getImageFileName(System.currentTimeMillis(), System.currentTimeMillis());

                if (!TextUtils.isEmpty(photo)) {
                    editPicture(activity, takePhotoPath, savePath, new EditCallback() {
                        @Override
                        public void success(boolean isEdited) {
                            List<String> newPhotos = new ArrayList<>();
                            if (isEdited) {
                                newPhotos.add(savePath);
                            } else {
                                newPhotos.add(takePhotoPath);
                            }
                            resizePicture(activity, newPhotos, new ResizeCallback() {
                                @Override
                                public void complete(List<String> newPhotos) {
                                    // 删除中间文件并刷新相册
                                    String filePath = newPhotos.get(0);
                                    String newFilePath = BridgeUtil.getFilePathWithoutScheme(filePath);
                                    if (FileUtils.isFileExist(newFilePath)) {
                                        if (!isSameFilePath(takePhotoFilePath, newFilePath)) {
                                            FileUtils.deleteFile(takePhotoFilePath);
                                        }
                                        if (!isSameFilePath(savePath, newFilePath)) {
                                            FileUtils.deleteFile(savePath);
                                        }
                                        SingleMediaScanner.refreshGallery(newFilePath, takePhotoFilePath, savePath);
                                    }
                                    jsCallBack(webView, getLoadUrl(filePath), Common.SUCCESS);
                                }
                            });
                        }

                        @Override
                        public void failed() {
                            jsCallBack(webView, Common.CANCEL);
                        }
                    });
                } else {
                    jsCallBack(webView, Camera.TAKE_PHOTO_FAIL);
                    MainThreadPostUtils.toast(Camera.TAKE_PHOTO_FAIL.message());
                }
            }
            break;

            case CROP_PHOTO_REQUEST_CODE: {
                LogUtils.e("拍照且可裁剪...");

                // Up to three intermediates belong to this flow: the raw capture, the crop output
                // and the editor output. The crop output, not the raw capture, is what gets
                // edited.
                final String srcOfPhotoPath = BridgeUtil.getPath(activity, imageUri);
                final String srcOfPhotoFilePath = BridgeUtil.getFilePathWithoutScheme(srcOfPhotoPath);
                final String cropPhotoPath = BridgeUtil.getPath(activity, imageUriCrop);
                final String cropPhotoFilePath = BridgeUtil.getFilePathWithoutScheme(cropPhotoPath);
                final String savePath = BridgeUtil.getOpenResourcesAbsolutePath(appKey, DirectoryTypeOfBridge.PHOTO)
                        + File.separator
                        + BridgeUtil.getImageFileName(System.currentTimeMillis(), System.currentTimeMillis());

                editPicture(activity, cropPhotoPath, savePath, new EditCallback() {
                    @Override
                    public void success(boolean isEdited) {
                        List<String> newPhotos = new ArrayList<>();
                        if (isEdited) {
                            newPhotos.add(savePath);
                        } else {
                            newPhotos.add(cropPhotoPath);
                        }
                        resizePicture(activity, newPhotos, new ResizeCallback() {
                            @Override
                            public void complete(List<String> newPhotos) {
                                String filePath = newPhotos.get(0);
                                String newFilePath = BridgeUtil.getFilePathWithoutScheme(filePath);
                                // Each intermediate that is not the final file is deleted. The
                                // reply is sent even when the final file does not exist.
                                if (FileUtils.isFileExist(newFilePath)) {
                                    if (!isSameFilePath(srcOfPhotoFilePath, newFilePath)) {
                                        FileUtils.deleteFile(srcOfPhotoFilePath);
                                    }
                                    if (!isSameFilePath(cropPhotoFilePath, newFilePath)) {
                                        FileUtils.deleteFile(cropPhotoFilePath);
                                    }
                                    if (!isSameFilePath(savePath, newFilePath)) {
                                        FileUtils.deleteFile(savePath);
                                    }
                                    SingleMediaScanner.refreshGallery(newFilePath, savePath, cropPhotoFilePath, srcOfPhotoFilePath);
                                }
                                jsCallBack(webView, getLoadUrl(filePath), Common.SUCCESS);
                            }
                        });
                    }

                    @Override
                    public void failed() {
                        jsCallBack(webView, Common.CANCEL);
                    }
                });
            }
            break;

            case THIRD_LIB_PHOTO_REQUEST_CODE: {
                LogUtils.e("选择多张图片...");
                // Each picked Uri becomes a path, the list is resized, and the reply uses the
                // multi-photo format. A null Uri list is reported as SELECT_PHOTO_FAIL with a
                // toast.
                List<Uri> uriList = BridgeUtil.getUriPicPhotos(data);
                if (uriList != null) {
                    ArrayList<String> photos = new ArrayList<>();
                    for (Uri uri : uriList) {
                        String photoPath = BridgeUtil.getPath(activity, uri);
                        photos.add(photoPath);
                    }
                    resizePicture(activity, photos, new ResizeCallback() {
                        @Override
                        public void complete(List<String> newPhotos) {
                            jsCallBack(webView, getLoadUrl(newPhotos), Common.SUCCESS);
                        }
                    });
                } else {
                    jsCallBack(webView, Album.SELECT_PHOTO_FAIL);
                    MainThreadPostUtils.toast(Album.SELECT_PHOTO_FAIL.message());
                }
            }
            break;

            case SELECT_AUDIO_REQUEST_CODE:
                if (null != data && null != data.getData()) {
                    // The audio Uri is stored in imageUri and replied in the single-photo format
                    // under "photo". fileSize is included only when the resolved file has a
                    // positive size.
                    imageUri = data.getData();
                    jsCallBack(webView, getLoadUrl(BridgeUtil.getPath(activity, imageUri)), Common.SUCCESS);
                } else {
                    jsCallBack(webView, Common.GET_FAIL);
                }
                break;

            case SELECT_VIDEO_REQUEST_CODE: {
                LogUtils.e("选择多个视频...");
                List<Uri> uriList = BridgeUtil.getUriPicPhotos(data);
                if (uriList != null) {
                    ArrayList<String> videPath = new ArrayList<>();
                    for (Uri uri : uriList) {
                        String photoPath = BridgeUtil.getPath(activity, uri);
                        videPath.add(photoPath);
                    }
                    // Thumbnails are written on a background thread before the reply, so that
                    // getVideoLoadUrl() can find the _thumb.png files beside each video.
                    VideoCreateThumb videoCreateThumb = new VideoCreateThumb(videPath, new VideoCreateThumb.Callback() {
                        @Override
                        public void onSuccess() {
                            jsCallBack(webView, getVideoLoadUrl(videPath), Common.SUCCESS);
                        }
                    });
                    videoCreateThumb.execute();
                } else {
                    jsCallBack(webView, Album.SELECT_PHOTO_FAIL);
                    MainThreadPostUtils.toast(Album.SELECT_PHOTO_FAIL.message());
                }
            }
            break;

            case SELECT_PHOTO_REQUEST_CODE: {
                LogUtils.e("选择了一张图片...");
                List<Uri> uriList = BridgeUtil.getUriPicPhotos(data);
                if (uriList != null && uriList.size() > 0) {
                    // Only the first picked image is used. The original album file is never
                    // deleted here; only an unused editor output at savePath is removed.
                    imageUri = uriList.get(0);
                    String photoPath = BridgeUtil.getPath(activity, imageUri);

                    final String savePath = BridgeUtil.getOpenResourcesAbsolutePath(appKey, DirectoryTypeOfBridge.PHOTO)
                            + File.separator
                            + BridgeUtil.getImageFileName(System.currentTimeMillis(), System.currentTimeMillis());

                    editPicture(activity, photoPath, savePath, new EditCallback() {
                        @Override
                        public void success(boolean isEdited) {
                            List<String> newPhotos = new ArrayList<>();
                            if (isEdited) {
                                newPhotos.add(savePath);
                            } else {
                                newPhotos.add(photoPath);
                            }
                            resizePicture(activity, newPhotos, new ResizeCallback() {
                                @Override
                                public void complete(List<String> newPhotos) {
                                    String newFilePath = BridgeUtil.getFilePathWithoutScheme(newPhotos.get(0));
                                    if (!isSameFilePath(savePath, newFilePath)) {
                                        FileUtils.deleteFile(savePath);
                                    }
                                    // The gallery is refreshed only after an edit, since that is
                                    // the only case that wrote a new file under savePath.
                                    if (isEdited) {
                                        SingleMediaScanner.refreshGallery(savePath, newFilePath);
                                    }
                                    jsCallBack(webView, getLoadUrl(newPhotos), Common.SUCCESS);
                                }
                            });
                        }

                        @Override
                        public void failed() {
                            jsCallBack(webView, Common.CANCEL);
                        }
                    });
                } else {
                    jsCallBack(webView, Album.SELECT_PHOTO_FAIL);
                    MainThreadPostUtils.toast(Album.SELECT_PHOTO_FAIL.message());
                }
            }
            break;

            case TAKE_CROP_PHOTO_REQUEST_CODE:
                // The camera has finished writing to imageUri. That file is now sent to the
                // cropper, and the result returns as CROP_PHOTO_REQUEST_CODE.
                cropPhoto(activity, false);
                break;

            case SELECT_CROP_PHOTO_REQUEST_CODE: {
                List<Uri> uriList = BridgeUtil.getUriPicPhotos(data);
                if (uriList != null && uriList.size() > 0) {
                    // The picked image becomes the crop source, and the result returns as
                    // CROP_SELECT_PHOTO_REQUEST_CODE.
                    imageUri = uriList.get(0);
                    cropPhoto(activity, true);
                } else {
                    jsCallBack(webView, Album.SELECT_PHOTO_FAIL);
                    MainThreadPostUtils.toast(Album.SELECT_PHOTO_FAIL.message());
                }
            }
            break;

            case CROP_SELECT_PHOTO_REQUEST_CODE: {
                LogUtils.e("选择一张图片且可裁剪...");

                // The cropped output is the input to the editor. The album original is left
                // untouched.
                final String tailorPhotoPath = BridgeUtil.getPath(activity, imageUriCrop);

                final String savePath = BridgeUtil.getOpenResourcesAbsolutePath(appKey, DirectoryTypeOfBridge.PHOTO)
                        + File.separator
                        + BridgeUtil.getImageFileName(System.currentTimeMillis(), System.currentTimeMillis());

                editPicture(activity, tailorPhotoPath, savePath, new EditCallback() {
                    @Override
                    public void success(boolean isEdited) {
                        List<String> newPhotos = new ArrayList<>();
                        if (isEdited) {
                            newPhotos.add(savePath);
                        } else {
                            newPhotos.add(tailorPhotoPath);
                        }
                        resizePicture(activity, newPhotos, new ResizeCallback() {
                            @Override
                            public void complete(List<String> newPhotos) {
                                String newFilePath = BridgeUtil.getFilePathWithoutScheme(newPhotos.get(0));
                                if (!isSameFilePath(savePath, newFilePath)) {
                                    FileUtils.deleteFile(savePath);
                                }
                                // Unlike the single-pick branch, the gallery is refreshed here
                                // whether or not an edit was saved.
                                SingleMediaScanner.refreshGallery(savePath, newFilePath);
                                jsCallBack(webView, getLoadUrl(newPhotos), Common.SUCCESS);
                            }
                        });
                    }

                    @Override
                    public void failed() {
                        jsCallBack(webView, Common.CANCEL);
                    }
                });
            }
            break;

            default:
                // 其余请求结果通过 EventBus 分发
                LogUtils.d("EventBus.getDefault().post|" + requestCode);
                EventBus.getDefault().post(ResultMessage.create(requestCode, resultCode, data));
                break;
        }
    }

    private void resizePicture(@NonNull FragmentActivity activity, List<String> newPhotos, @Nullable ResizeCallback callback) {
        // The input list is passed back unchanged when there is nothing to process: an empty or
        // null list, no message, or an empty query map.
        if (null == newPhotos || newPhotos.isEmpty()) {
            if (null != callback) {
                callback.complete(newPhotos);
            }
            return;
        }
        if (null == message) {
            if (null != callback) {
                callback.complete(newPhotos);
            }
            return;
        }
        Map<String, String> queryMap = message.getQueryMap();
        if (null == queryMap || queryMap.isEmpty()) {
            if (null != callback) {
                callback.complete(newPhotos);
            }
            return;
        }

        // Only entries that resolve to existing files become compression tasks. flagMap records,
        // per absolute path, whether each task has finished.
        List<File> inputFiles = new ArrayList<>();
        Map<String, Boolean> flagMap = new ArrayMap<>();
        for (String filePath : newPhotos) {
            if (TextUtils.isEmpty(filePath)) {
                continue;
            }
            filePath = BridgeUtil.getFilePathWithoutScheme(filePath);
            if (TextUtils.isEmpty(filePath)) {
                continue;
            }
            File file = new File(filePath);
            if (!file.exists()) {
                continue;
            }
            inputFiles.add(file);
            flagMap.put(file.getAbsolutePath(), false);
        }
        if (inputFiles.isEmpty()) {
            if (null != callback) {
                callback.complete(newPhotos);
            }
            return;
        }

        String quality = queryMap.get("quality");
        String threshold = queryMap.get("threshold");
        String width = queryMap.get("width");
        String height = queryMap.get("height");
        String createThumb = queryMap.get("createThumb");
        String thumbWidth = queryMap.get("thumbWidth");
        String thumbHeight = queryMap.get("thumbHeight");

        // Java precedence groups this as (createThumb set and not "0") || quality || width ||
        // height. threshold or thumbnail size alone does not start compression. For example, only
        // thumbWidth=80 returns the original list.
        if (!TextUtils.isEmpty(createThumb)
                && !TextUtils.equals(createThumb, String.valueOf(0))
                || !TextUtils.isEmpty(quality)
                || !TextUtils.isEmpty(width)
                || !TextUtils.isEmpty(height)) {
            Map<String, String> targetPathMap = new HashMap<>();
            for (int i = 0; i < inputFiles.size(); i++) {
                File file = inputFiles.get(i);
                int[] imageOptions = FileUtils.getImageOptions(file);
                String w = String.valueOf(imageOptions[0]);
                String h = String.valueOf(imageOptions[1]);
                String filePath = file.getAbsolutePath();
                String fileSize = FileUtils.getFileSize(filePath, 2, "K");
                String fileName = file.getName();
                String sourcePath = file.getAbsolutePath();
                long takePhotoTime = getTakePhotoTime(sourcePath, appKey);
                // A take time of 0 or less (unreadable or missing) is replaced with the current
                // time for the output file name.
                if (takePhotoTime <= 0) {
                    takePhotoTime = System.currentTimeMillis();
                }
                LogUtils.e("(" + fileName + ")压缩前：" + fileSize + ", 宽高：" + w + " x " + h);
                final int index = i;
                // Defaults: quality 1.0, target size 0 by 0 when width and height are absent,
                // threshold 0, and thumbnails 60 by 60. Adding index to the time gives each file
                // in one batch a distinct output name.
                PictureProvider
                        .get(activity, file)
                        .setTargetQuality(StringUtils.str2Float(quality, 1.0F))
                        .setTargetSavePath(BridgeUtil
                                .getOpenResourcesAbsolutePath(appKey, DirectoryTypeOfBridge.PHOTO) + File.separator
                                + BridgeUtil.getImageFileName(takePhotoTime, System.currentTimeMillis() + index))
                        .resize(StringUtils.str2Int(width, 0), StringUtils.str2Int(height, 0))
                        .setCreateThumbnail(createThumb)
                        .setThreshold(StringUtils.str2Long(threshold, 0L))
                        .resizeThumbnail(StringUtils.str2Int(thumbWidth, 60), StringUtils.str2Int(thumbHeight, 60))
                        .setBitmapLoadWatcher(new PictureProvider.BitmapLoadCallback(file.getAbsolutePath()) {
                            @Override
                            public void onSuccess(@NonNull String targetPath) {
                                int[] op = FileUtils.getImageOptions(new File(targetPath));
                                String w = String.valueOf(op[0]);
                                String h = String.valueOf(op[1]);
                                String fileSize = FileUtils.getFileSize(targetPath, 2, "K");
                                LogUtils.e("(" + new File(targetPath).getName() + ")压缩后：" + fileSize + ", 宽高：" + w + " x " + h);
                                // Both maps are keyed by String.valueOf(getFlag()), while
                                // notifyCompleted() looks entries up by each input's absolute
                                // path, the value this callback was constructed with.
                                flagMap.put(String.valueOf(getFlag()), true);
                                targetPathMap.put(String.valueOf(getFlag()), targetPath);
                                if (isComplete()) {
                                    notifyCompleted();
                                }
                            }

                            @Override
                            public void onFail(Exception e) {
                                LogUtils.e("(" + fileName + ")压缩后：压缩失败" + ", " + e.getMessage());
                                flagMap.put(String.valueOf(getFlag()), true);
                                // On failure the flag itself is stored as the result path, so the
                                // output list keeps an entry at that file's index.
                                targetPathMap.put(String.valueOf(getFlag()), String.valueOf(getFlag()));
                                if (isComplete()) {
                                    notifyCompleted();
                                }
                            }

                            // True once every input's flag is set. Tasks can finish in any order,
                            // and the one that finishes last triggers notifyCompleted().
                            private boolean isComplete() {
                                boolean tmp = true;
                                for (Map.Entry<String, Boolean> entry : flagMap.entrySet()) {
                                    if (!entry.getValue()) {
                                        tmp = false;
                                        break;
                                    }
                                }
                                return tmp;
                            }

                            private void notifyCompleted() {
                                // 按输入顺序返回压缩后的路径
                                List<String> finalFilePathList = new ArrayList<>();
                                // The output follows the order of inputFiles, not the order of
                                // completion. Input paths that were skipped because the file was
                                // missing do not appear in the output.
                                for (File inputFile : inputFiles) {
                                    finalFilePathList.add(targetPathMap.get(inputFile.getAbsolutePath()));
                                }
                                if (null != callback) {
                                    callback.complete(finalFilePathList);
                                }
                            }
                        })
                        .startTask();
            }
        } else {
            // With no compression options the original list is returned as given.
            if (null != callback) {
                callback.complete(newPhotos);
            }
        }
    }

    /**
     * Receives the final paths of one batch, in input order when compression ran.
     */
    public interface ResizeCallback {

        void complete(List<String> newPhotos);

    }

    /**
     * success(false) means use the unedited file, and success(true) means the edit was saved to
     * the caller's savePath. failed() means the editor closed without a file; callers answer that
     * with CANCEL.
     */
    public interface EditCallback {

        void success(boolean isEdited);

        void failed();

    }

    public static String findVideoThumbnailPath(String videoFilePath) {
        // Returns the thumbnail path only when the derived file already exists as a regular file,
        // otherwise null. getVideoLoadUrl() turns that null into "".
        File imageFile = getVideoThumbnailFile(videoFilePath);
        if (imageFile != null) {
            if (imageFile.exists() && imageFile.isFile()) {
                return imageFile.getAbsolutePath();
            }
        }
        return null;
    }

    public static File getVideoThumbnailFile(String videoFilePath) {
        // The thumbnail sits next to the video with the last extension replaced. For example
        // clip.mp4 becomes clip_thumb.png and a.b.mov becomes a.b_thumb.png. A missing video or a
        // name with no dot gives null.
        File videoFile = new File(videoFilePath);
        if (videoFile.exists() && videoFile.isFile()) {
            String fileName = videoFile.getName();
            if (TextUtils.isEmpty(fileName)) {
                return null;
            }
            String[] split = fileName.split("\\.");
            if (split.length < 2) {
                return null;
            }
            String suffix = split[split.length - 1];
            String fileNameTmp = fileName.substring(0, (fileName.length() - suffix.length() - 1));
            String fileNameTmp2 = fileNameTmp + "_thumb.png";
            File imageFile = new File(videoFile.getParent(), fileNameTmp2);
            return imageFile;
        }
        return null;
    }

    /**
     * 生成缩略图并返回其路径
     *
     * @param videoFilePath
     * @return
     */
    public static String getVideoThumbnailPath(String videoFilePath) {
        // Writes the thumbnail file derived from the source path and returns its absolute path, or
        // "" if no file exists afterwards.
        File imageFile = getVideoThumbnailFile(videoFilePath);
        LogUtils.d(videoFilePath + imageFile);
        if (imageFile != null) {
            try (FileOutputStream out = new FileOutputStream(imageFile)) {
                if (MediaFileProvider.isVideoFile(videoFilePath)) {
                    // Recognised video files get a frame at FULL_SCREEN_KIND size. Other files are
                    // decoded as images instead.
                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoFilePath, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } else {
                    int defaultWidth = 60;
                    int defaultHeight = 60;
                    Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeFile(videoFilePath);
                    if (bitmap.getWidth() > bitmap.getHeight()) {
                        // The image is scaled to fit a 60-pixel box while keeping its aspect
                        // ratio. For example 120x80 gives 60x40 and 80x120 gives 40x60; integer
                        // division rounds down.
                        defaultHeight = defaultWidth * bitmap.getHeight() / bitmap.getWidth();
                    } else {
                        defaultWidth = defaultHeight * bitmap.getWidth() / bitmap.getHeight();
                    }
                    bitmap = ThumbnailUtils.extractThumbnail(bitmap, defaultWidth, defaultHeight);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception deletes the partial file, so the exists() check below returns ""
                // in that case.
                imageFile.delete();
            }
            LogUtils.d(imageFile.getAbsolutePath());
            if (imageFile.exists()) {
                return imageFile.getAbsolutePath();
            }
        }
        return "";
    }

    /**
     * Generates video thumbnails on a background thread and then calls the callback on the main
     * thread. The callback fires even if some thumbnails failed.
     */
    public static class VideoCreateThumb extends AsyncTask<Void, Void, Object> {

        public List<String> videoPaths;
        public Callback callback;

        public VideoCreateThumb(List<String> videoPaths, Callback callback) {
            this.videoPaths = videoPaths;
            this.callback = callback;
        }

        @Override
        public void onPostExecute(Object o) {
            if (callback != null) {
                callback.onSuccess();
            }
            super.onPostExecute(o);
        }

        @Override
        public Object doInBackground(Void... voids) {
            // Each path has its scheme removed before generation, because getVideoThumbnailFile()
            // works with plain file paths.
            if (videoPaths != null) {
                for (String videoPath : videoPaths) {
                    getVideoThumbnailPath(BridgeUtil.getFilePathWithoutScheme(videoPath));
                }
            }
            return null;
        }

        public interface Callback {

            void onSuccess();

        }

    }

}
