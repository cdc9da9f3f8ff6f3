/*
 * Bridges JavaScript requests from a web view to native media actions: taking a photo, picking one
 * or more images, picking audio or video, and previewing images. A request enters through handler,
 * which stores the message and validates its query parameters. It then asks for runtime
 * permissions and launches the matching camera, picker, crop or preview screen under a request
 * code. The host forwards activity results to onResultIntercept, which, by request code, chains
 * optional cropping, the optional image editor (editPicture) and optional compression
 * (resizePicture), then builds a JSON reply for the callback named in the query. The stored
 * message, imageUri and imageUriCrop are shared between these calls, so each result is handled
 * with the settings of the most recent request.
 */
package com.calsalia.app.maia.webkit;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsalia.app.maia.base.biz.service.ImageService;
import com.calsalia.app.maia.base.common.provider.PictureProvider;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.entity.ResultMessage;
import com.calsalia.app.maia.base.util.ActivityUtils;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.core.util.FileUtils;
import com.calsalia.app.maia.core.util.MainThreadPostUtils;
import com.calsalia.app.maia.core.util.RomUtils;
import com.calsalia.app.maia.core.util.StringUtils;
import com.calsalia.app.maia.webkit.common.TypeStatus;
import com.tbruyelle.rxpermissions3.RxPermissions;

import io.reactivex.rxjava3.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * @Describe 系统-处理系统操作的handler
 */
public class ResourceHandler implements IBridgehandler, IBridgehandlerRefresh {
    // 拍照
    public static final String CAMERA = "/camera";
    // 选照片，一张
    public static final String ALBUM = "/album";
    // 选照片，多张
    public static final String MULTI_PHOTO = "/multiPhoto";
    // 选语音
    public static final String AUDIO = "/audio";
    // 选视频
    public static final String VIDEO = "/video";
    // 图片预览
    public static final String PREVIEW = "/preview";
    public static final String HANDLER_NAME = "photo";
    /**
     * Query parameter keys read from the stored message; getValidDataStatus checks their formats
     * before anything is launched, and resizePicture turns them into compression and thumbnail
     * settings.
     */
    public static final String MAX = "max";
    private static final String QUALITY = "quality";
    public static final String EDIT = "edit";
    private static final String THRESHOLD = "threshold";
    private static final String WIDTH = "width";
    private static final String HEIGHT = "height";
    private static final String DETAILS = "details";
    private static final String IS_GET_THUMBNAIL = "createThumb";
    private static final String THUMB_WIDTH = "thumbWidth";
    private static final String THUMB_HEIGHT = "thumbHeight";

    // 请求码
    public static final int REQUEST_CODE = 131;
    /**
     * Codes 132 to 140 form the range that onResultIntercept treats as its own when a result is
     * not OK: each of them then sends CANCEL to JavaScript. REQUEST_CODE 131 lies outside that
     * range.
     */
    public static final int TAKE_PHOTO_REQUEST_CODE = 132;
    public static final int SELECT_PHOTO_REQUEST_CODE = 133;
    public static final int SELECT_AUDIO_REQUEST_CODE = 134;
    public static final int SELECT_VIDEO_REQUEST_CODE = 135;
    /**
     * A camera shot started with this code is not returned directly; its result starts
     * cropPhoto(false), and the reply comes later under CROP_PHOTO_REQUEST_CODE.
     */
    public static final int TAKE_CROP_PHOTO_REQUEST_CODE = 136;
    public static final int SELECT_CROP_PHOTO_REQUEST_CODE = 137;
    public static final int CROP_PHOTO_REQUEST_CODE = 138;
    public static final int CROP_SELECT_PHOTO_REQUEST_CODE = 140;

    /**
     * Used for the multi-image picker. Although declared apart, 139 falls inside the 132 to 140
     * range, so a cancelled multi-pick is also answered with CANCEL.
     */
    public static final int THIRD_LIB_PHOTO_REQUEST_CODE = 139;

    // 软引用-fragment
    public SoftReference<Fragment> fragmentReference;
    // 软引用-activity
    public SoftReference<FragmentActivity> activityReference;
    // 软引用-webview
    public SoftReference<IMaiaWebView> webViewReference;
    // 消息Message
    public Message message;
    // appKey
    public String appKey;
    // 图片uri - 拍照-相册选取
    public Uri imageUri;
    // 裁剪图片uri
    public Uri imageUriCrop;

    /**
     * Fragment-hosted handler: activityReference stays null, so every later target lookup falls
     * through to fragmentReference, and permissions are requested and screens are started through
     * the fragment.
     */
    public ResourceHandler(@NonNull Fragment fragment, IMaiaWebView webView, String appKey) {
        this.fragmentReference = new SoftReference<>(fragment);
        this.webViewReference = new SoftReference<>(webView);
        this.appKey = appKey;
    }

    /**
     * Activity-hosted handler; activityReference is checked first wherever a launch target is
     * resolved, and fragmentReference stays null.
     */
    public ResourceHandler(FragmentActivity activity, IMaiaWebView webView, String appKey) {
        this.activityReference = new SoftReference<>(activity);
        this.webViewReference = new SoftReference<>(webView);
        this.appKey = appKey;
    }

    /**
     * Entry point for one bridge call. It proceeds only while the web view is reachable, is an
     * Android View and sits in a FragmentActivity that is not destroyed; if any of these checks
     * fails, it returns silently with no reply. The message is stored before its query map is
     * checked, because the permission, result, edit and resize steps all read it later.
     */
    @Override
    public void handler(Message message) {
        if (webViewReference == null) {
            return;
        }

        IMaiaWebView webView = webViewReference.get();
        if (webView == null) {
            return;
        }

        if (webView instanceof View) {
            FragmentActivity activity = ActivityUtils.findActivity(((View) webView), FragmentActivity.class);
            if (activity != null && !ActivityUtils.isActivityDestroyed(activity)) {
                this.message = message;
                if (message == null || message.getQueryMap() == null) {
                    return;
                }

                // Validation runs before any permission prompt, so a malformed parameter is
                // answered at once with its error status and nothing is launched.
                ResourceStatus.Common status = getValidDataStatus(message.getQueryMap());
                if (status != ResourceStatus.Common.SUCCESS) {
                    jsCallBack(webView, status);
                    return;
                }

                // The activity is tried before the fragment. Whichever is still reachable becomes
                // the object that requests permissions and starts the next screen; if neither is
                // reachable, no reply is sent.
                Object target = null;
                if (activityReference != null) {
                    target = activityReference.get();
                }
                if (target == null && fragmentReference != null) {
                    target = fragmentReference.get();
                }
                if (target == null) {
                    return;
                }

                requestPermission(target, webView, message.getQueryMap());
            }
        }
    }

    /**
     * On API 23 and above, permissions are requested through RxPermissions bound to the target;
     * below that, the resource is fetched at once. CAMERA and MULTI_PHOTO also ask for the camera,
     * while every other path, PREVIEW included, asks only for storage read and write.
     */
    @SuppressLint("CheckResult")
    private void requestPermission(Object target, IMaiaWebView webView, Map<String, String> queryMap) {
        if (Build.VERSION.SDK_INT >= 23) {
            RxPermissions rxPermissions = target instanceof FragmentActivity ? new RxPermissions((FragmentActivity) target) : new RxPermissions((Fragment) target);
            String path = message.getPath();
            String[] permissions;
            switch (path) {
                case CAMERA:
                    permissions = new String[] {
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE};
                    break;
                case ALBUM:
                    permissions = new String[] {
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE};
                    break;
                case MULTI_PHOTO:
                    permissions = new String[] {
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE};
                    break;
                case AUDIO:
                case VIDEO:
                    permissions = new String[] {
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE};
                    break;
                default:
                    permissions = new String[] {
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE};
                    break;
            }
            rxPermissions.request(permissions).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Throwable {
                    // The flag is true only when every requested permission is granted. A single
                    // denial answers the callback with NO_PERMISSION and shows a toast asking the
                    // user to enable the permission in settings.
                    if (aBoolean) {
                        getResource(target);
                    } else {
                        // 请求js方法
                        BridgeUtil.requestJsMethod(webViewReference.get(), queryMap.get("callback"), null, ResourceStatus.Common.NO_PERMISSION.status(), ResourceStatus.Common.NO_PERMISSION.message());
                        MainThreadPostUtils.toast("请前往设置中开启权限");
                    }
                }
            });
        } else {
            getResource(target);
        }
    }

    // 有权限
    private void getResource(@NonNull Object _obj) {
        // Starts the screen for the message path. The request code chosen here decides which
        // branch of onResultIntercept handles the result; a path not listed launches nothing and
        // sends no reply.
        String path = message.getPath();
        switch (path) {
            case CAMERA:
                // edit=1 routes the shot to TAKE_CROP_PHOTO_REQUEST_CODE, which leads to the
                // cropper; edit=0 or no edit takes a plain photo. The returned Uri is kept in
                // imageUri because the result branches locate the capture through it, not through
                // the result intent.
                try {
                    if (message != null && message.getQueryMap() != null) {
                        String edit = message.getQueryMap().get(EDIT);
                        if (!TextUtils.isEmpty(edit)) {
                            if (TextUtils.equals(edit, String.valueOf(1))) {
                                imageUri = BridgeUtil.takePhoto(_obj, appKey, TAKE_CROP_PHOTO_REQUEST_CODE);
                            } else {
                                imageUri = BridgeUtil.takePhoto(_obj, appKey, TAKE_PHOTO_REQUEST_CODE);
                            }
                        } else {
                            imageUri = BridgeUtil.takePhoto(_obj, appKey, TAKE_PHOTO_REQUEST_CODE);
                        }
                    } else {
                        imageUri = BridgeUtil.takePhoto(_obj, appKey, TAKE_PHOTO_REQUEST_CODE);
                    }
                } catch (IOException e) {
                    // If the capture cannot be prepared, the reply is TAKE_PHOTO_FAIL and no
                    // camera is opened.
                    Logger.e(e);
                    jsCallBack(webViewReference.get(), ResourceStatus.Camera.TAKE_PHOTO_FAIL);
                }
                break;
            case ALBUM:
                if (message != null && message.getQueryMap() != null) {
                    String max = message.getQueryMap().get(MAX);
                    String edit = message.getQueryMap().get(EDIT);
                    // 选照片
                    if (!TextUtils.isEmpty(max)) {
                        // max has already been checked to be an integer from 1 to 9. Example:
                        // max=1 with edit=1 opens the single picker with
                        // SELECT_CROP_PHOTO_REQUEST_CODE; max=3 sets the limit to 3 and opens the
                        // multi-picker, ignoring edit.
                        int maxNum = Integer.valueOf(max);
                        if (maxNum == 1) {
                            BridgeUtil.setMaxPicNum(1);
                            if (TextUtils.equals(edit, String.valueOf(1))) {
                                BridgeUtil.picPhoto(_obj, SELECT_CROP_PHOTO_REQUEST_CODE);
                            } else {
                                BridgeUtil.picPhoto(_obj, SELECT_PHOTO_REQUEST_CODE);
                            }
                        } else {
                            BridgeUtil.setMaxPicNum(maxNum);
                            BridgeUtil.picPhotos(_obj, THIRD_LIB_PHOTO_REQUEST_CODE);
                        }
                    } else {
                        // Without max, the limit is reset and the single picker is used, with
                        // cropping only when edit=1.
                        BridgeUtil.resetMaxPicNum();
                        if (TextUtils.equals(edit, String.valueOf(1))) {
                            BridgeUtil.picPhoto(_obj, SELECT_CROP_PHOTO_REQUEST_CODE);
                        } else {
                            BridgeUtil.picPhoto(_obj, SELECT_PHOTO_REQUEST_CODE);
                        }
                    }
                } else {
                    BridgeUtil.resetMaxPicNum();
                    BridgeUtil.picPhoto(_obj, SELECT_PHOTO_REQUEST_CODE);
                }
                break;
            case MULTI_PHOTO:
                // Unlike ALBUM with max above 1, this path neither sets nor resets the picker
                // limit before opening the multi-picker.
                BridgeUtil.picPhotos(_obj, THIRD_LIB_PHOTO_REQUEST_CODE);
                break;
            case AUDIO:
                BridgeUtil.picAudio(_obj, SELECT_AUDIO_REQUEST_CODE);
                break;
            case VIDEO:
                BridgeUtil.picVideo(_obj, SELECT_VIDEO_REQUEST_CODE);
                break;
            case PREVIEW:
                previewPhoto(_obj);
                break;
        }
    }

    /**
     * 图片预览
     * @param _obj
     */
    private void previewPhoto(@NonNull Object _obj) {
        // Each validation failure below replies through the callback and returns without opening
        // anything. A missing message, or a missing or empty query map, returns with no reply at
        // all.
        if (message == null) {
            return;
        }
        Map<String, String> queryMap = message.getQueryMap();
        if (queryMap == null || queryMap.isEmpty()) {
            return;
        }

        String paths = queryMap.get("paths");
        if (TextUtils.isEmpty(paths)) {
            // 请求js方法
            BridgeUtil.requestJsMethod(webViewReference.get(), queryMap.get("callback"), null, 1001, "paths传参非法");
            return;
        }
        ArrayList<String> pathList = null;
        try {
            // paths must be a JSON array of strings. A parse error is swallowed and treated like
            // an empty list, so it also gets code 1001.
            pathList = new Gson().fromJson(paths, new TypeToken<ArrayList<String>>() {}.getType());
        }catch (Exception e) {}
        if (pathList == null || pathList.isEmpty()) {
            // 请求js方法
            BridgeUtil.requestJsMethod(webViewReference.get(), queryMap.get("callback"), null, 1001, "paths传参非法");
            return;
        }
        boolean someMyError = false;
        for (String path : pathList) {
            if (TextUtils.isEmpty(path) || !path.startsWith("iceassets://") && !path.startsWith("https://") && !path.startsWith("http://")) {
                someMyError = true;
                break;
            }
        }
        if (someMyError) {
            // 请求js方法
            BridgeUtil.requestJsMethod(webViewReference.get(), queryMap.get("callback"), null, 1001, "paths传参非法");
            return;
        }

        String startPageIndex = queryMap.get("startPageIndex");
        if (startPageIndex != null) {
            // 不能转换为整型
            if (!StringUtils.isIntegerNumber(startPageIndex)) {
                // 请求js方法
                BridgeUtil.requestJsMethod(webViewReference.get(), queryMap.get("callback"), null, 1000, "startPageIndex传参非法");
                return;
            }
            // 集合中没有
            int index = StringUtils.str2Int(startPageIndex, 0);
            // startPageIndex is optional, but when present it must be an integer index into the
            // list. Example: with three paths, 0 to 2 pass, while 3, -1 or a non-integer reply
            // 1000.
            if (index < 0 || index >= pathList.size()) {
                // 请求js方法
                BridgeUtil.requestJsMethod(webViewReference.get(), queryMap.get("callback"), null, 1000, "startPageIndex传参非法");
                return;
            }
        }

        // A missing or empty waterMark is passed to the preview page as an empty string.
        String waterMark = queryMap.get("waterMark");
        if (TextUtils.isEmpty(waterMark)) waterMark = "";

        ImageService imageService = RouteProvider.getInstance().getService(ImageService.class);
        // The callback is registered before the page is opened so the service can report the
        // outcome. A service failure code of 1000 reaches JavaScript as 1001 with the paths
        // message, 1001 as 1000 with the startPageIndex message, and any other code as 404.
        imageService.registerImagePreviewCallback(new ImageService.ImagePreviewCallback() {
            @Override
            public void onOpenPageSuccess() {
                // 请求js方法
                BridgeUtil.requestJsMethod(webViewReference.get(), queryMap.get("callback"), null, 0, "成功");
            }

            @Override
            public void onOpenPageFail(int code, String msg) {
                switch (code) {
                    case 1000:
                        // 请求js方法
                        BridgeUtil.requestJsMethod(webViewReference.get(), queryMap.get("callback"), null, 1001, "paths传参非法");
                        break;
                    case 1001:
                        // 请求js方法
                        BridgeUtil.requestJsMethod(webViewReference.get(), queryMap.get("callback"), null, 1000, "startPageIndex传参非法");
                        break;
                    default:
                        // 请求js方法
                        BridgeUtil.requestJsMethod(webViewReference.get(), queryMap.get("callback"), null, 404, "未知错误");
                        break;
                }
            }
        });

        Bundle bundle = new Bundle();
        bundle.putStringArrayList("image_preview_path_list", pathList);
        // The index falls back to 0 when startPageIndex is absent; when present, it has already
        // been range-checked above. Network images are loaded with caching enabled.
        bundle.putInt("image_preview_start_page_index", StringUtils.str2Int(startPageIndex, 0));
        // 图片预览,加载网络图片时使用缓存
        bundle.putBoolean("image_preview_load_network_image_use_cache", true);
        bundle.putString("image_water_mark", waterMark);

        // A fragment target opens the page from its host activity; any other target is cast to
        // FragmentActivity.
        if (_obj instanceof Fragment) {
            imageService.openImagePreviewPage(((Fragment) _obj).getActivity(), bundle);
        } else {
            imageService.openImagePreviewPage((FragmentActivity) _obj, bundle);
        }
    }

    /**
     * Single-file form, used by the camera, crop and audio/video branches; its reply carries a
     * photo key and, when a thumbnail is found, a thumb key.
     */
    private String getLoadUrl(String url) {
        return getLoadUrl(url, null);
    }

    /**
     * List form, used by the album, crop-select and multi-picker branches; its reply carries
     * photos and thumbs, or details.
     */
    private String getLoadUrl(List<String> urls) {
        return getLoadUrl(null, urls);
    }

    /**
     * Builds the reply script. When both arguments are null, the map holds only the GET_FAIL
     * status; otherwise SUCCESS is added after any file keys. Each path goes through
     * BridgeUtil.encodePhotoPath, and a thumbnail is looked up per file through PictureProvider.
     */
    private String getLoadUrl(String url, List<String> urls) {
        SimpleArrayMap<String, Object> map = new ArrayMap<>();
        if (url != null || urls != null) {
            // An empty but non-null url still yields SUCCESS, only without a photo key.
            if (!TextUtils.isEmpty(url)) {
                String thumbnailPath = PictureProvider.findThumbnailPath(BridgeUtil.getFilePathWithoutScheme(url));
                if (!TextUtils.isEmpty(thumbnailPath)) {
                    map.put("thumb", BridgeUtil.encodePhotoPath(thumbnailPath));
                }

                map.put("photo", BridgeUtil.encodePhotoPath(url));
            }
            if (urls != null) {
                // With details=1 on ALBUM, each item carries url, created (from getTakePhotoTime,
                // which is 0 for a missing file) and thumbUrl when a thumbnail exists.
                if (isDecodeDetailsPaths()) {
                    List<Map<String, String>> detailList = new ArrayList<>();
                    HashMap<String, String> item;
                    for (String path : urls) {
                        item = new HashMap<>();
                        item.put("url", BridgeUtil.encodePhotoPath(path));
                        item.put("created", String.valueOf(getTakePhotoTime(path, appKey)));
                        String thumbnailPath = PictureProvider.findThumbnailPath(BridgeUtil.getFilePathWithoutScheme(path));
                        if (!TextUtils.isEmpty(thumbnailPath)) {
                            item.put("thumbUrl", BridgeUtil.encodePhotoPath(thumbnailPath));
                        }
                        detailList.add(item);
                    }
                    map.put("details", detailList);
                } else {
                    List<String> urlList = new ArrayList<>();
                    for (String path : urls) {
                        urlList.add(BridgeUtil.encodePhotoPath(path));
                    }
                    map.put("photos", urlList);
                    // thumbs holds only the thumbnails found, so its indexes need not line up with
                    // photos. With three photos and a thumbnail for only the second, photos has
                    // three entries and thumbs has one; with none, the key is left out.
                    List<String> thumbList = new ArrayList<>();
                    for (String path : urls) {
                        String thumbnailPath = PictureProvider.findThumbnailPath(BridgeUtil.getFilePathWithoutScheme(path));
                        if (!TextUtils.isEmpty(thumbnailPath)) {
                            thumbList.add(BridgeUtil.encodePhotoPath(thumbnailPath));
                        }
                    }
                    if (thumbList.size() > 0) {
                        map.put("thumbs", thumbList);
                    }
                }
            }

            map.put("status", String.valueOf(ResourceStatus.Common.SUCCESS.status()));
            map.put("message", String.valueOf(ResourceStatus.Common.SUCCESS.message()));
        } else {
            map.put("status", String.valueOf(ResourceStatus.Common.GET_FAIL.status()));
            map.put("message", String.valueOf(ResourceStatus.Common.GET_FAIL.message()));
        }

        // The JSON goes inside single quotes in a call expression: callback cb gives
        // javascript:cb('{...}'). With no callback in the query, the result is an empty string,
        // which the TAKE_PHOTO branch checks for.
        String json = JSONObject.toJSONString(map);
        String callback = "";
        if (message != null && message.getQueryMap() != null) {
            callback = message.getQueryMap().get("callback");
        }
        if (TextUtils.isEmpty(callback)) return "";
        return "javascript:" + callback + "('" + json + "')";
    }

    /**
     * True only for ALBUM requests whose details value is exactly "1"; this picks the details list
     * format in getLoadUrl.
     */
    private boolean isDecodeDetailsPaths() {
        if (message == null) return false;
        if (!TextUtils.equals(message.getPath(), ALBUM)) return false;
        Map<String, String> queryMap = message.getQueryMap();
        if (queryMap == null || queryMap.isEmpty()) return false;
        String details = queryMap.get(DETAILS);
        if (!TextUtils.equals(details, String.valueOf(1))) return false;
        return true;
    }

    // 获取图片拍照时间
    private long getTakePhotoTime(String path, String appKey) {
        // Returns 0 for an empty path or a missing file. Otherwise the result is the file's
        // last-modified time, unless the file lies under this appKey's photo directory and is
        // named JPEG_..._....jpg; in that case, the capture time is parsed from the name.
        String pictureFilePath = BridgeUtil.getFilePathWithoutScheme(path);
        if (TextUtils.isEmpty(pictureFilePath)) return 0;
        File file = new File(pictureFilePath);
        if (!file.exists()) return 0;
        long lastModified = file.lastModified();
        if (lastModified <= 0) lastModified = 0;
        if (!file.getAbsolutePath().startsWith(BridgeUtil.getOpenResourcesAbsolutePath(appKey, BridgeDirectoryType.PHOTO))) return lastModified;
        String fileName = file.getName();
        if (TextUtils.isEmpty(fileName)) return lastModified;
        if (!fileName.startsWith("JPEG_") || !fileName.endsWith(".jpg")) return lastModified;
        // Removing the prefix and extension and splitting on underscores leaves the date part
        // first and the time part second; later parts are ignored. Example:
        // JPEG_<yyyyMMdd>_<HHmmss>_<n>.jpg gives three parts, and the first two are rejoined as
        // yyyyMMdd_HHmmss. With fewer than two parts, the last-modified time is kept.
        String[] split = fileName.replace("JPEG_", "").replace(".jpg", "").split("_");
        if (split.length < 2) return lastModified;
        try {
            // Parsing uses the device's default time zone. A name that does not match the pattern
            // is logged, and the last-modified time is returned instead.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
            Date parse = sdf.parse(split[0] + "_" + split[1]);
            lastModified = parse.getTime();
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
        }
        return lastModified;
    }

    /**
     * 校验数据合法性
     * @param queryMap 参数
     * @return 校验结果值
     */
    private ResourceStatus.Common getValidDataStatus(@NonNull Map<String, String> queryMap) {
        // max
        String max = queryMap.get(MAX);
        // Every field treats an empty value as absent, except details. max must be an integer from
        // 1 to 9: 0, 10 or 2.5 give PARAM_MAX_ERROR.
        if (!TextUtils.isEmpty(max)) {
            if (!StringUtils.isIntegerNumber(max)) {
                return ResourceStatus.Common.PARAM_MAX_ERROR;
            }
            int maxValue = Integer.valueOf(max);
            if (maxValue <= 0 || maxValue > 9) {
                return ResourceStatus.Common.PARAM_MAX_ERROR;
            }
        }

        // edit
        String edit = queryMap.get(EDIT);
        if (!TextUtils.isEmpty(edit)) {
            // edit, when given, must be exactly "0" or "1"; values such as "true" or "2" are
            // rejected.
            if (!TextUtils.equals(edit, String.valueOf(0)) && !TextUtils.equals(edit, String.valueOf(1))) {
                return ResourceStatus.Common.PARAM_EDIT_ERROR;
            }
        }

        // quality
        String quality = queryMap.get(QUALITY);
        if (!TextUtils.isEmpty(quality)) {
            if (!StringUtils.isFloatNumber(quality)) {
                return ResourceStatus.Common.PARAM_QUALITY_ERROR;
            }
            // 不在 (0, 1] 区间
            double qualityValue = Float.valueOf(quality);
            // The value is parsed as a float and widened before comparison. Examples: 0.5 and 1
            // pass; 0 and 1.2 give PARAM_QUALITY_ERROR.
            if (StringUtils.compareTo(qualityValue, 0) <= 0 || StringUtils.compareTo(qualityValue, 1) > 0) {
                return ResourceStatus.Common.PARAM_QUALITY_ERROR;
            }
        }

        // threshold
        String threshold = queryMap.get(THRESHOLD);
        if (!TextUtils.isEmpty(threshold)) {
            if (!StringUtils.isLongNumber(threshold)) {
                return ResourceStatus.Common.PARAM_THRESHOLD_ERROR;
            }
            // 小于0
            long thresholdValue = Long.valueOf(threshold);
            // threshold must parse as a long; zero is allowed and negatives are rejected.
            if (thresholdValue < 0) {
                return ResourceStatus.Common.PARAM_THRESHOLD_ERROR;
            }
        }

        // width，height
        String width = queryMap.get(WIDTH);
        String height = queryMap.get(HEIGHT);
        // width and height must be given together, each as a positive integer. When one is
        // missing, the error names the missing one: width=100 alone gives PARAM_HEIGHT_ERROR, and
        // width=0 with height=10 gives PARAM_WIDTH_ERROR.
        if (!TextUtils.isEmpty(width)){
            if (TextUtils.isEmpty(height)) {
                return ResourceStatus.Common.PARAM_HEIGHT_ERROR;
            }
            if (!StringUtils.isIntegerNumber(width)) {
                return ResourceStatus.Common.PARAM_WIDTH_ERROR;
            }
            int widthValue = Integer.valueOf(width);
            if (widthValue <= 0) {
                return ResourceStatus.Common.PARAM_WIDTH_ERROR;
            }
        }
        if (!TextUtils.isEmpty(height)){
            if (TextUtils.isEmpty(width)) {
                return ResourceStatus.Common.PARAM_WIDTH_ERROR;
            }
            if (!StringUtils.isIntegerNumber(height)) {
                return ResourceStatus.Common.PARAM_HEIGHT_ERROR;
            }
            int heightValue = Integer.valueOf(height);
            if (heightValue <= 0) {
                return ResourceStatus.Common.PARAM_HEIGHT_ERROR;
            }
        }

        // details
        if (TextUtils.equals(message.getPath(), ALBUM)) {
            String details = queryMap.get(DETAILS);
            // details is checked only for ALBUM, and unlike the other fields an empty string is
            // not treated as absent, so an empty details value is rejected.
            if (details != null) {
                if (!TextUtils.equals(details, String.valueOf(0)) && !TextUtils.equals(details, String.valueOf(1))) {
                    return ResourceStatus.Common.PARAM_DETAILS_ERROR;
                }
            }
        }

        // createThumb
        String isGetThumbnail = queryMap.get(IS_GET_THUMBNAIL);
        // createThumb, when given, must be exactly "0" or "1".
        if (!TextUtils.isEmpty(isGetThumbnail)) {
            if (!TextUtils.equals(isGetThumbnail, String.valueOf(0)) && !TextUtils.equals(isGetThumbnail, String.valueOf(1))) {
                return ResourceStatus.Common.PARAM_IS_GET_THUMBNAIL_ERROR;
            }
        }

        // thumbWidth，thumbHeight
        String thumbWidth = queryMap.get(THUMB_WIDTH);
        String thumbHeight = queryMap.get(THUMB_HEIGHT);
        // thumbWidth and thumbHeight follow the same pairing rule as width and height; when both
        // are absent, resizePicture uses 60 by 60.
        if (!TextUtils.isEmpty(thumbWidth)){
            if (TextUtils.isEmpty(thumbHeight)) {
                return ResourceStatus.Common.PARAM_THUMB_HEIGHT_ERROR;
            }
            if (!StringUtils.isIntegerNumber(thumbWidth)) {
                return ResourceStatus.Common.PARAM_THUMB_WIDTH_ERROR;
            }
            int widthValue = Integer.valueOf(thumbWidth);
            if (widthValue <= 0) {
                return ResourceStatus.Common.PARAM_THUMB_WIDTH_ERROR;
            }
        }
        if (!TextUtils.isEmpty(thumbHeight)){
            if (TextUtils.isEmpty(thumbWidth)) {
                return ResourceStatus.Common.PARAM_THUMB_WIDTH_ERROR;
            }
            if (!StringUtils.isIntegerNumber(thumbHeight)) {
                return ResourceStatus.Common.PARAM_THUMB_HEIGHT_ERROR;
            }
            int heightValue = Integer.valueOf(thumbHeight);
            if (heightValue <= 0) {
                return ResourceStatus.Common.PARAM_THUMB_HEIGHT_ERROR;
            }
        }

        return ResourceStatus.Common.SUCCESS;
    }

    /**
     * Opens the cropper on the image held in imageUri and stores the crop output Uri in
     * imageUriCrop, which the CROP_PHOTO and CROP_SELECT_PHOTO branches read next. Nothing
     * happens, and no reply is sent, when neither target is still reachable.
     */
    private void cropPhoto(boolean isFromAlbum) {
        Object _obj = null;
        if (activityReference != null) {
            _obj = activityReference.get();
        }
        if (_obj == null && fragmentReference != null) {
            _obj = fragmentReference.get();
        }
        if (_obj == null) {
            return;
        }

        // The context is used only to resolve imageUri to a file path for getTakePhotoTime.
        Context context = null;
        if (_obj instanceof Fragment) {
            context = ((Fragment )_obj).getContext();
        }
        if (_obj instanceof FragmentActivity) {
            context = (FragmentActivity) _obj;
        }

        int aspectX;
        int aspectY;
        // EMUI 上使用特殊的裁剪比例
        if (RomUtils.isEmui()) {
            aspectX = 9998;
            aspectY = 9999;
        } else {
            aspectX = 1;
            aspectY = 1;
        }
        // The source's capture time and the current time are both passed on. The request code
        // records whether the source came from the album, which decides which result branch runs
        // after cropping.
        imageUriCrop = BridgeUtil.cropImageUri(
                _obj, appKey,
                imageUri,
                getTakePhotoTime(BridgeUtil.getPath(context, imageUri), appKey), System.currentTimeMillis(),
                aspectX, aspectY, 500, 500,
                (isFromAlbum ? CROP_SELECT_PHOTO_REQUEST_CODE : CROP_PHOTO_REQUEST_CODE)
        );
    }

    /**
     * The host must forward every activity result here. Results are handled only while the web
     * view is reachable and its activity is not destroyed. OK results for this handler's codes are
     * processed below, while OK results with other codes and every non-OK result are posted on
     * EventBus as a ResultMessage.
     */
    public void onResultIntercept(int requestCode, int resultCode, @Nullable Intent data) {
        if (webViewReference == null) {
            return;
        }

        IMaiaWebView webView = webViewReference.get();
        if (webView == null) {
            return;
        }

        if (webView instanceof View) {
            FragmentActivity fragmentActivity = ActivityUtils.findActivity(((View) webView), FragmentActivity.class);
            if (ActivityUtils.isActivityDestroyed(fragmentActivity)) {
                return;
            }

            if (resultCode == Activity.RESULT_OK) {
                switch (requestCode) {
                    case TAKE_PHOTO_REQUEST_CODE: {
                        LogUtils.e("点击了拍照...");
                        // The capture is found through the imageUri saved by getResource, not
                        // through data. takePhotoPath is the scheme-free capture file, and
                        // internalPath is a fresh name in the appKey photo directory where the
                        // editor may save.
                        String path = BridgeUtil.getPath(fragmentActivity, imageUri);
                        String takePhotoPath = BridgeUtil.getFilePathWithoutScheme(path);
                        String loadUrl = getLoadUrl(path);
                        String absolutePath = BridgeUtil.getOpenResourcesAbsolutePath(appKey, BridgeDirectoryType.PHOTO);
                        String internalPath = absolutePath + File.separator + BridgeUtil.getImageFileName(System.currentTimeMillis(), System.currentTimeMillis());
                        // loadUrl serves only as a guard: it is empty when the query has no
                        // callback, and then TAKE_PHOTO_FAIL is reported and shown as a toast
                        // instead of continuing.
                        if (!TextUtils.isEmpty(loadUrl)) {
                            // The order is edit, then resize, then clean up, then reply. The
                            // editor file replaces the capture only when the editor actually saved
                            // one.
                            editPicture(fragmentActivity, path, internalPath, new EditCallback() {
                                @Override
                                public void success(boolean isEdit) {
                                    List<String> photoList = new ArrayList<>();
                                    if (isEdit) {
                                        photoList.add(internalPath);
                                    } else {
                                        photoList.add(path);
                                    }
                                    resizePicture(fragmentActivity, photoList, new ResizeCallback() {
                                        @Override
                                        public void complete(List<String> results) {
                                            String resultPath = results.get(0);
                                            String newPath = BridgeUtil.getFilePathWithoutScheme(resultPath);
                                            // Cleanup runs only when the final file exists. The
                                            // capture and the editor file are deleted unless one
                                            // of them is the final file, and the gallery is
                                            // refreshed for all three paths. Example: with no
                                            // editing and no compression, the result is the
                                            // capture itself, so only internalPath is deleted.
                                            if (FileUtils.isFileExist(newPath)) {
                                                if (!isSameFilePath(takePhotoPath, newPath)) FileUtils.deleteFile(takePhotoPath);
                                                if (!isSameFilePath(internalPath, newPath)) FileUtils.deleteFile(internalPath);
                                                SingleMediaScanner.refreshGallery(newPath, takePhotoPath, internalPath);
                                            }
                                            // The single-path reply carries photo and thumb keys.
                                            // That whole string is passed in the callback position
                                            // of the three-argument jsCallBack, along with
                                            // SUCCESS.
                                            jsCallBack(webView, getLoadUrl(resultPath), ResourceStatus.Common.SUCCESS);
                                        }
                                    });
                                }
                                @Override
                                public void failed() {
                                    // Closing the editor without a saved file answers CANCEL, and
                                    // nothing is resized.
                                    jsCallBack(webView, ResourceStatus.Common.CANCEL);
                                }
                            });
                        } else {
                            TypeStatus typeStatus = ResourceStatus.Camera.TAKE_PHOTO_FAIL;
                            // js回掉
                            jsCallBack(webView, typeStatus);
                            MainThreadPostUtils.toast(typeStatus.message());
                        }
                        break;
                    }
                    case SELECT_PHOTO_REQUEST_CODE: {
                        LogUtils.e("选择了一张图片...");
                        // Only the first returned Uri is used, and it is also kept in imageUri.
                        // The picked file is never deleted here; only the editor file is removed
                        // when it is not the final result.
                        List<Uri> uriPicPhotos = BridgeUtil.getUriPicPhotos(data);
                        if (uriPicPhotos != null && uriPicPhotos.size() > 0) {
                            Uri selectImageUri = uriPicPhotos.get(0);
                            imageUri = selectImageUri;
                            String selectPath = BridgeUtil.getPath(fragmentActivity, selectImageUri);
                            String absolutePath = BridgeUtil.getOpenResourcesAbsolutePath(appKey, BridgeDirectoryType.PHOTO);
                            String internalPath = absolutePath + File.separator + BridgeUtil.getImageFileName(System.currentTimeMillis(), System.currentTimeMillis());
                            editPicture(fragmentActivity, selectPath, internalPath, new EditCallback() {
                                @Override
                                public void success(boolean isEdit) {
                                    List<String> photoList = new ArrayList<>();
                                    if (isEdit) {
                                        photoList.add(internalPath);
                                    } else {
                                        photoList.add(selectPath);
                                    }
                                    resizePicture(fragmentActivity, photoList, new ResizeCallback() {
                                        @Override
                                        public void complete(List<String> results) {
                                            String newPath = BridgeUtil.getFilePathWithoutScheme(results.get(0));
                                            if (!isSameFilePath(internalPath, newPath)) FileUtils.deleteFile(internalPath);
                                            SingleMediaScanner.refreshGallery(internalPath, newPath);
                                            // This branch replies in list form, so the album's
                                            // details setting applies to a single pick too.
                                            jsCallBack(webView, getLoadUrl(results), ResourceStatus.Common.SUCCESS);
                                        }
                                    });
                                }
                                @Override
                                public void failed() {
                                    jsCallBack(webView, ResourceStatus.Common.CANCEL);
                                }
                            });
                        } else {
                            TypeStatus typeStatus = ResourceStatus.Album.SELECT_PHOTO_FAIL;
                            // js回掉
                            jsCallBack(webView, typeStatus);
                            MainThreadPostUtils.toast(typeStatus.message());
                        }
                        break;
                    }
                    case SELECT_AUDIO_REQUEST_CODE:
                    case SELECT_VIDEO_REQUEST_CODE: {
                        // imageUri is replaced only when data is present. With no data, or no Uri
                        // in it, mediaPath is null and the reply carries the GET_FAIL status,
                        // although SUCCESS is still passed alongside it.
                        if (data != null) {
                            imageUri = data.getData();
                        }
                        String mediaPath = (data != null && imageUri != null) ? BridgeUtil.getPath(fragmentActivity, imageUri) : null;
                        jsCallBack(webView, getLoadUrl(mediaPath), ResourceStatus.Common.SUCCESS);
                        break;
                    }
                    // The camera result is not returned yet: cropPhoto starts the cropper on the
                    // captured imageUri, and the reply comes from the CROP_PHOTO_REQUEST_CODE
                    // branch.
                    case TAKE_CROP_PHOTO_REQUEST_CODE: {
                        cropPhoto(false);
                        break;
                    }
                    // The first picked image becomes imageUri and goes to the cropper; an empty
                    // pick replies SELECT_PHOTO_FAIL with a toast.
                    case SELECT_CROP_PHOTO_REQUEST_CODE: {
                        List<Uri> uriPicPhotos = BridgeUtil.getUriPicPhotos(data);
                        if (uriPicPhotos != null && uriPicPhotos.size() > 0) {
                            imageUri = uriPicPhotos.get(0);
                            cropPhoto(true);
                        } else {
                            TypeStatus typeStatus = ResourceStatus.Album.SELECT_PHOTO_FAIL;
                            // js回掉
                            jsCallBack(webView, typeStatus);
                            MainThreadPostUtils.toast(typeStatus.message());
                        }
                        break;
                    }
                    case CROP_PHOTO_REQUEST_CODE: {
                        LogUtils.e("拍照且可裁剪...");
                        // Up to three files exist here: the original capture from imageUri, the
                        // crop output from imageUriCrop and the editor file. After resizing, each
                        // one that is not the final file is deleted, and the gallery is refreshed
                        // for all four paths.
                        String originFilePath = BridgeUtil.getFilePathWithoutScheme(BridgeUtil.getPath(fragmentActivity, imageUri));
                        String cropPhotoPath = BridgeUtil.getPath(fragmentActivity, imageUriCrop);
                        String cropPhotoFilePath = BridgeUtil.getFilePathWithoutScheme(cropPhotoPath);
                        String absolutePath = BridgeUtil.getOpenResourcesAbsolutePath(appKey, BridgeDirectoryType.PHOTO);
                        String internalPath = absolutePath + File.separator + BridgeUtil.getImageFileName(System.currentTimeMillis(), System.currentTimeMillis());
                        editPicture(fragmentActivity, cropPhotoPath, internalPath, new EditCallback() {
                            @Override
                            public void success(boolean isEdit) {
                                List<String> photoList = new ArrayList<>();
                                if (isEdit) {
                                    photoList.add(internalPath);
                                } else {
                                    photoList.add(cropPhotoPath);
                                }
                                resizePicture(fragmentActivity, photoList, new ResizeCallback() {
                                    @Override
                                    public void complete(List<String> results) {
                                        String resultPath = results.get(0);
                                        String newPath = BridgeUtil.getFilePathWithoutScheme(resultPath);
                                        if (FileUtils.isFileExist(newPath)) {
                                            if (!isSameFilePath(originFilePath, newPath)) FileUtils.deleteFile(originFilePath);
                                            if (!isSameFilePath(cropPhotoFilePath, newPath)) FileUtils.deleteFile(cropPhotoFilePath);
                                            if (!isSameFilePath(internalPath, newPath)) FileUtils.deleteFile(internalPath);
                                            SingleMediaScanner.refreshGallery(newPath, internalPath, cropPhotoFilePath, originFilePath);
                                        }
                                        jsCallBack(webView, getLoadUrl(resultPath), ResourceStatus.Common.SUCCESS);
                                    }
                                });
                            }
                            @Override
                            public void failed() {
                                jsCallBack(webView, ResourceStatus.Common.CANCEL);
                            }
                        });
                        break;
                    }
                    // Multi-pick results skip the editor and go straight to resizing, with each
                    // Uri resolved to a path in order. A null list fails with SELECT_PHOTO_FAIL,
                    // while an empty list still replies SUCCESS with an empty photos list.
                    case THIRD_LIB_PHOTO_REQUEST_CODE: {
                        LogUtils.e("选择多张图片...");
                        List<Uri> uriPicPhotos = BridgeUtil.getUriPicPhotos(data);
                        if (uriPicPhotos != null) {
                            List<String> photoList = new ArrayList<>();
                            int count = uriPicPhotos.size();
                            for (int i = 0; i < count; i++) {
                                String path = BridgeUtil.getPath(fragmentActivity, uriPicPhotos.get(i));
                                photoList.add(path);
                            }
                            resizePicture(fragmentActivity, photoList, new ResizeCallback() {
                                @Override
                                public void complete(List<String> results) {
                                    // js回掉
                                    jsCallBack(webView, getLoadUrl(results), ResourceStatus.Common.SUCCESS);
                                }
                            });
                        } else {
                            TypeStatus typeStatus = ResourceStatus.Album.SELECT_PHOTO_FAIL;
                            // js回掉
                            jsCallBack(webView, typeStatus);
                            MainThreadPostUtils.toast(typeStatus.message());
                        }
                        break;
                    }
                    // Reads the crop output through imageUriCrop. The album original is left in
                    // place, and only the editor file is deleted when it is not the final result.
                    case CROP_SELECT_PHOTO_REQUEST_CODE: {
                        LogUtils.e("选择一张图片且可裁剪...");
                        String path = BridgeUtil.getPath(fragmentActivity, imageUriCrop);
                        String absolutePath = BridgeUtil.getOpenResourcesAbsolutePath(appKey, BridgeDirectoryType.PHOTO);
                        String internalPath = absolutePath + File.separator + BridgeUtil.getImageFileName(System.currentTimeMillis(), System.currentTimeMillis());
                        editPicture(fragmentActivity, path, internalPath, new EditCallback() {
                            @Override
                            public void success(boolean isEdit) {
                                List<String> photoList = new ArrayList<>();
                                if (isEdit) {
                                    photoList.add(internalPath);
                                } else {
                                    photoList.add(path);
                                }
                                resizePicture(fragmentActivity, photoList, new ResizeCallback() {
                                    @Override
                                    public void complete(List<String> results) {
                                        String newPath = BridgeUtil.getFilePathWithoutScheme(results.get(0));
                                        if (!isSameFilePath(internalPath, newPath)) FileUtils.deleteFile(internalPath);
                                        SingleMediaScanner.refreshGallery(internalPath, newPath);
                                        jsCallBack(webView, getLoadUrl(results), ResourceStatus.Common.SUCCESS);
                                    }
                                });
                            }
                            @Override
                            public void failed() {
                                jsCallBack(webView, ResourceStatus.Common.CANCEL);
                            }
                        });
                        break;
                    }
                    // OK results with codes this handler does not own, REQUEST_CODE 131 included,
                    // are passed on to EventBus subscribers.
                    default:
                        LogUtils.d("EventBus.getDefault().post|" + requestCode);
                        EventBus.getDefault().post(ResultMessage.create(requestCode, resultCode, data));
                        break;
                }
            } else {
                // Non-OK results are broadcast first. For codes 132 to 140, the JavaScript side
                // also gets CANCEL.
                EventBus.getDefault().post(ResultMessage.create(requestCode, resultCode, data));
                if (requestCode >= TAKE_PHOTO_REQUEST_CODE && requestCode <= CROP_SELECT_PHOTO_REQUEST_CODE) {
                    jsCallBack(webView, ResourceStatus.Common.CANCEL);
                }
            }
        }
    }

    /**
     * The editor opens only when the query has advanced=1. Otherwise, and whenever the path or
     * message is missing, success(false) is called at once on the caller's thread, so the flow
     * goes straight to resizing with the unedited file.
     */
    private void editPicture(FragmentActivity fragmentActivity, String originPath, String internalPath, EditCallback editCallback) {
        if (TextUtils.isEmpty(originPath) || message == null) {
            if (editCallback != null) editCallback.success(false);
            return;
        }
        Map<String, String> queryMap = message.getQueryMap();
        if (queryMap == null || queryMap.isEmpty()) {
            if (editCallback != null) editCallback.success(false);
            return;
        }
        String advanced = queryMap.get("advanced");
        if (!TextUtils.equals(advanced, String.valueOf(1))) {
            if (editCallback != null) editCallback.success(false);
            return;
        }

        ImageService imageService = RouteProvider.getInstance().getService(ImageService.class);
        // The callback is registered before the page is opened. Only onPageClosed drives the flow:
        // if the saved file exists, success(true) tells the caller to use internalPath; anything
        // else calls failed(). The mode-click handlers only log.
        imageService.registerImageEditCallback(new ImageService.ImageEditCallback() {
            @Override
            public void onClipModeClick(View view) {
                LogUtils.e("onClipModeClick...");
            }

            @Override
            public void onMosaicModeClick(View mosaicIv) {
                LogUtils.e("onMosaicModeClick...");
            }

            @Override
            public void onDoodleModeClick(View doodleIv) {
                LogUtils.e("onDoodleModeClick...");
            }

            @Override
            public void onTextModeClick(View textIv) {
                LogUtils.e("onTextModeClick...");
            }

            @Override
            public void onPageClosed(File saveFile) {
                if (editCallback != null) {
                    if (saveFile != null && saveFile.exists()) {
                        editCallback.success(true);
                    } else {
                        editCallback.failed();
                    }
                }
                LogUtils.e("onPageClosed...");
            }
        });
        Bundle bundle = new Bundle();
        // The editor reads the original as a file: Uri and writes to internalPath; the scheme is
        // stripped from both first.
        bundle.putParcelable("image_uri", Uri.fromFile(new File(BridgeUtil.getFilePathWithoutScheme(originPath))));
        bundle.putString("image_save_path", BridgeUtil.getFilePathWithoutScheme(internalPath));
        imageService.openImageEditPage(fragmentActivity, bundle);
    }

    /**
     * Strips the scheme from both paths and turns each into a file: URI before an exact string
     * comparison. The cleanup steps rely on this so they never delete the file that became the
     * final result.
     */
    private boolean isSameFilePath(@NonNull String filePath1, @NonNull String filePath2) {
        String newInternalPath = BridgeUtil.getFilePathWithoutScheme(filePath1);
        String newPath = BridgeUtil.getFilePathWithoutScheme(filePath2);

        File internalFile = new File(newInternalPath);
        File newFile = new File(newPath);

        return TextUtils.equals(Uri.fromFile(internalFile).toString(), Uri.fromFile(newFile).toString());
    }

    /**
     * Compresses each existing file and optionally makes a thumbnail, then calls complete once
     * with one result per kept file, in source order. In every early-return case, complete
     * receives sourcePaths unchanged.
     */
    private void resizePicture(FragmentActivity fragmentActivity, List<String> sourcePaths, ResizeCallback resizeCallback) {
        if (sourcePaths == null || sourcePaths.isEmpty()) {
            if (resizeCallback != null) resizeCallback.complete(sourcePaths);
            return;
        }
        if (message == null) {
            if (resizeCallback != null) resizeCallback.complete(sourcePaths);
            return;
        }
        Map<String, String> queryMap = message.getQueryMap();
        if (queryMap == null || queryMap.isEmpty()) {
            if (resizeCallback != null) resizeCallback.complete(sourcePaths);
            return;
        }

        // Only non-empty paths to existing files are kept. weIsComplete maps each kept file's
        // absolute path to whether its task has finished; duplicate paths share one entry.
        List<File> originPictureFiles = new ArrayList<>();
        Map<String, Boolean> weIsComplete = new ArrayMap<>();
        for (String path : sourcePaths) {
            if (TextUtils.isEmpty(path)) continue;
            String filePath = BridgeUtil.getFilePathWithoutScheme(path);
            if (TextUtils.isEmpty(filePath)) continue;
            File pictureFile = new File(filePath);
            if (!pictureFile.exists()) continue;
            originPictureFiles.add(pictureFile);
            weIsComplete.put(pictureFile.getAbsolutePath(), false);
        }
        if (originPictureFiles.isEmpty()) {
            if (resizeCallback != null) resizeCallback.complete(sourcePaths);
            return;
        }

        String quality = queryMap.get(QUALITY);// 0~1
        String threshold = queryMap.get(THRESHOLD);
        String width = queryMap.get(WIDTH);
        String height = queryMap.get(HEIGHT);
        String isGetThumbnail = queryMap.get(IS_GET_THUMBNAIL);// 创建缩略图(默认不创建)
        String thumbWidth = queryMap.get(THUMB_WIDTH);
        String thumbHeight = queryMap.get(THUMB_HEIGHT);
        // createThumb为空或0，并且无quality、width、height时，不压缩
        if ((TextUtils.isEmpty(isGetThumbnail) || TextUtils.equals(isGetThumbnail, String.valueOf(0))) &&
                TextUtils.isEmpty(quality) &&
                TextUtils.isEmpty(width) &&
                TextUtils.isEmpty(height)) {
            // threshold alone does not start compression: with threshold=200 and no quality,
            // width, height or createThumb=1, the originals are returned untouched.
            if (resizeCallback != null) resizeCallback.complete(sourcePaths);
            return;
        }

        // targetInfo maps a source absolute path to its result. It is filled from the task
        // callbacks, which may arrive in any order.
        Map<String, String> targetInfo = new HashMap<>();
        for (int i = 0; i < originPictureFiles.size(); i++) {
            File originPictureFile = originPictureFiles.get(i);
            int[] options = FileUtils.getImageOptions(originPictureFile);
            String originWidth = String.valueOf(options[0]);// 宽
            String originHeight = String.valueOf(options[1]);// 高
            String originImageSize = FileUtils.getFileSize(originPictureFile.getAbsolutePath(), 2, "K");
            String originImageName = originPictureFile.getName();
            // The capture time keeps the output name tied to the source, and a time of 0 falls
            // back to now. Adding i gives each file in the batch a different second timestamp.
            long takePhotoTime = getTakePhotoTime(originPictureFile.getAbsolutePath(), appKey);
            if (takePhotoTime <= 0) {
                takePhotoTime = System.currentTimeMillis();
            }
            // 打印-压缩前-尺寸大小
            LogUtils.e("(" + originImageName + ")压缩前：" + originImageSize + ", 宽高：" + originWidth + " x " + originHeight);
            // Defaults: quality 1, width and height 0, threshold 0, thumbnail 60 by 60.
            // createThumb is passed on as the raw string.
            PictureProvider.get(fragmentActivity, originPictureFile).setTargetQuality(StringUtils.str2Float(quality, 1f))
                    .setTargetSavePath(BridgeUtil.getOpenResourcesAbsolutePath(appKey, BridgeDirectoryType.PHOTO) + File.separator + BridgeUtil.getImageFileName(takePhotoTime, System.currentTimeMillis() + i))
                    .resize(StringUtils.str2Int(width, 0), StringUtils.str2Int(height, 0))
                    .setCreateThumbnail(isGetThumbnail)
                    .setThreshold(StringUtils.str2Long(threshold, 0))
                    .resizeThumbnail(StringUtils.str2Int(thumbWidth, 60), StringUtils.str2Int(thumbHeight, 60))
                    .setBitmapLoadWatcher(new PictureProvider.BitmapLoadCallback(originPictureFile.getAbsolutePath()) {
                        // True once every kept file's entry in weIsComplete is marked finished.
                        private boolean isComplete() {
                            Iterator<Map.Entry<String, Boolean>> iterator = weIsComplete.entrySet().iterator();
                            while (iterator.hasNext()) {
                                Map.Entry<String, Boolean> next = iterator.next();
                                if (!next.getValue()) {
                                    return false;
                                }
                            }
                            return true;
                        }

                        @Override
                        public void onSuccess(String internalPath) {
                            int[] options = FileUtils.getImageOptions(new File(internalPath));
                            String newinternalWidth = String.valueOf(options[0]);// 宽
                            String newInternalHeight = String.valueOf(options[1]);// 高
                            String newInternalImageSize = FileUtils.getFileSize(internalPath, 2, "K");
                            // 打印-压缩后-尺寸大小
                            LogUtils.e("(" + new File(internalPath).getName() + ")压缩后：" + newInternalImageSize + ", 宽高：" + newinternalWidth + " x " + newInternalHeight);

                            // Marks this file finished and records its output path, both keyed by
                            // the callback's flag. Example with files A and B: when A finishes, B
                            // is still false, so nothing is sent; when B finishes, notifyCompleted
                            // runs.
                            weIsComplete.put(String.valueOf(getFlag()), true);
                            targetInfo.put(String.valueOf(getFlag()), internalPath);

                            if (isComplete()) {
                                notifyCompleted();
                            }
                        }

                        @Override
                        public void onFail(Exception e) {
                            LogUtils.e("(" + originImageName + ")压缩后：压缩失败, " + e.getMessage());
                            // A failed file is still marked finished so the batch can complete.
                            // Its stored result is the flag value, not a compressed file.
                            weIsComplete.put(String.valueOf(getFlag()), true);
                            targetInfo.put(String.valueOf(getFlag()), String.valueOf(getFlag()));

                            if (isComplete()) {
                                notifyCompleted();
                            }
                        }

                        // Results follow the order of originPictureFiles, not the order of
                        // completion, so they line up with the kept sources. A source whose key
                        // never got an entry yields null.
                        private void notifyCompleted() {
                            List<String> results = new ArrayList<>();
                            for (File originPictureFile : originPictureFiles) {
                                results.add(targetInfo.get(originPictureFile.getAbsolutePath()));
                            }
                            if (resizeCallback != null) resizeCallback.complete(results);
                        }
                    }).startTask();
        }
    }

    /**
     * Replies with a bare status and message to the callback named in the stored query; nothing is
     * sent when there is no query map.
     */
    private void jsCallBack(IMaiaWebView webView, TypeStatus statusObj) {
        if (message != null && message.getQueryMap() != null) {
            jsCallBack(webView, message.getQueryMap().get("callback"), statusObj);
        }
    }

    /**
     * The second argument goes to requestJsMethod as the callback. The result branches pass the
     * full javascript: string from getLoadUrl here.
     */
    private void jsCallBack(IMaiaWebView webView, String callback, TypeStatus statusObj) {
        // js回掉
        BridgeUtil.requestJsMethod(webView, callback, null, statusObj.status(), statusObj.message());
    }

    /**
     * Replaces appKey, which selects the photo directory for later captures, crops, editor files
     * and compressed output. Results still pending also use the new key.
     */
    @Override
    public void notifyDataSetChanged(String appKey) {
        LogUtils.i("appKey : " + this.appKey + " => " + appKey);
        this.appKey = appKey;
    }

    /**
     * success(true) means the editor saved to internalPath; success(false) means no editing took
     * place. failed means the editor closed without a saved file, and callers answer it with
     * CANCEL.
     */
    public interface EditCallback {
        void success(boolean isEdit);
        void failed();
    }

    /**
     * Receives the paths to reply with: either the unchanged input or one result per existing
     * input file.
     */
    public interface ResizeCallback {
        void complete(List<String> results);
    }
}
