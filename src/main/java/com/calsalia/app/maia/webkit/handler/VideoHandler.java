/*
 * Serves the JavaScript "video" bridge with three actions: recording, playback and compression.
 * handler first checks the message, its query map and whether the WebView is still alive, then
 * validates the action's arguments and answers the callback at once with an error code on bad
 * input. Otherwise it looks up VideoService through RouteProvider and passes an anonymous callback
 * that turns each service outcome into a BridgeUtil.requestJsMethod call. Paths go to the service
 * without the iceassets scheme and come back to JavaScript encoded with encodePhotoPath. The last
 * service found is kept in videoService, which is shared across calls.
 */
package com.calsalia.app.maia.webkit.handler;

import android.text.TextUtils;

import com.calsalia.app.maia.base.biz.service.VideoService;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.core.util.FileUtils;
import com.calsalia.app.maia.core.util.StringUtils;
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.directory.DirectoryTypeOfBridge;
import com.calsalia.app.maia.webkit.util.BridgeUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 视频模块
 *
 */
public class VideoHandler implements IBridgehandler {
    /**
     * 处理器名称
     */
    public static final String HANDLER_NAME = "video";
    public static final String RECORDING = "/recording";
    public static final String PLAYBACK = "/playback";
    public static final String COMPRESS = "/compress";

    /**
     * 视频插件实例
     */
    public VideoService videoService;

    /**
     * WebView弱引用对象
     */
    public WeakReference<IMaiaWebView> webViewReference;

    /**
     * appkey
     */
    public String appKey;

    /**
     * Looks the service up anew on every call. When the video module is not registered, it logs
     * and returns null, and handler then skips the action without answering the callback.
     */
    public static VideoService getService() {
        VideoService service = RouteProvider.getInstance()
                .getService(VideoService.class);
        if (service == null) {
            LogUtils.e("Can not find \"com.calsalia.app.maia.videokit:maia-videokit: ${xxx}\" in your build.gradle");
        }
        return service;
    }

    public VideoHandler(IMaiaWebView webView, String appKey) {
        // Held weakly so the WebView is not kept alive by this handler; handler reads it once per
        // call, and the callbacks use that captured instance.
        this.webViewReference = new WeakReference<IMaiaWebView>(webView);
        this.appKey = appKey;
    }

    //  传参错误|权限拒绝
    public final int SUCCESS = 0;
    /**
     * Codes are reused across actions: 1101 means a bad duration or editHide for recording but a
     * bad url for playback and compress, and 1102 means a bad maxSize for compress. JavaScript
     * must read a code together with the action it called.
     */
    public final int PERMISSION = 1001;
    public final int CANCEL = 1002;
    public final int URL_ERR = 1101;
    public final int DURATION_ERR = 1101;
    public final int PLAYBACK_FILE_NO_FIND_ERR = 1102;
    public final int COMPRESS_MAX_SIZE_ERR = 1102;
    public final int COMPRESS_FILE_NO_FIND_ERR = 1103;
    public final int COMPRESS_ERR = 1104;

    @Override
    public boolean handler(Message message) {
        if (message == null) {
            return false;
        }
        Map<String, String> queryMap = message.getQueryMap();
        // An empty query map also means there is no callback name, so the call is declined with
        // false and no reply.
        if (queryMap == null || queryMap.isEmpty()) {
            return false;
        }
        if (webViewReference == null) {
            return false;
        }
        final IMaiaWebView maiaWebView = webViewReference.get();
        if (maiaWebView == null) {
            return false;
        }

        switch (message.getPath()) {
            case RECORDING:
                // duration may be absent; if given, it must be a whole number of at least 0, so
                // "-5" gets 1101. The && ensures parseInt runs only after isIntegerNumber has
                // accepted the text.
                String duration = queryMap.get("duration");
                // 录制视频时长
                if (!TextUtils.isEmpty(duration) && (!StringUtils.isIntegerNumber(duration) || Integer.parseInt(duration) < 0)) {
                    BridgeUtil.requestJsMethod(maiaWebView, queryMap.get("callback"), null, DURATION_ERR,
                            "参数非法", message.isInvokeFromQuickJs());
                    return true;
                }
                // editHide may be absent; otherwise only 0 or 1 pass, and "2" is answered with
                // code 1101.
                String editHide = queryMap.get("editHide");
                // 跳转视频编辑界面（0：显示 1：隐藏）
                if (!TextUtils.isEmpty(editHide) && (!StringUtils.isIntegerNumber(editHide) || Integer.parseInt(editHide) < 0 || Integer.parseInt(editHide) > 1)) {
                    BridgeUtil.requestJsMethod(maiaWebView, queryMap.get("callback"), null, DURATION_ERR,
                            "参数非法", message.isInvokeFromQuickJs());
                    return true;
                }
                // Recordings go into the app's VIDEO resource directory, and a separator is
                // appended so the service receives a path ending in a separator.
                String savePath = BridgeUtil.getOpenResourcesAbsolutePath(appKey, DirectoryTypeOfBridge.VIDEO) + File.separator;
                videoService = getService();
                if (videoService != null) {
                    // An absent duration becomes 0, and editHide becomes a flag: "1" gives true,
                    // while an absent value or "0" gives false through the default of 0.
                    videoService.openVideoRecording(savePath,
                            TextUtils.isEmpty(duration) ? 0 : Integer.parseInt(duration),
                            StringUtils.str2Int(editHide, 0) > 0,
                            new VideoService.MaiaVideoRecordingCallback() {
                                @Override
                                public void onSuccess(String saveFilePath, String thumbPath) {
                                    HashMap<String, Object> resultSet = new HashMap<>();
                                    // Both paths are encoded for JavaScript, while fileSize is
                                    // read from the plain path with the scheme removed.
                                    resultSet.put("saveUrl", BridgeUtil.encodePhotoPath(saveFilePath));
                                    resultSet.put("thumbUrl", BridgeUtil.encodePhotoPath(thumbPath));
                                    resultSet.put("fileSize", FileUtils.getFileSize(BridgeUtil.getFilePathWithoutScheme(saveFilePath)));
                                    BridgeUtil.requestJsMethod(maiaWebView, queryMap.get("callback"), resultSet, SUCCESS, "成功", message.isInvokeFromQuickJs());
                                }

                                @Override
                                public void onCancel() {
                                    BridgeUtil.requestJsMethod(maiaWebView, queryMap.get("callback"), null, CANCEL, "用户取消", message.isInvokeFromQuickJs());
                                }


                                @Override
                                public void onFail(int i, String s) {
                                    // The service's own code and text are not passed on;
                                    // JavaScript always gets 1003 with a fixed recording-failed
                                    // message.
                                    BridgeUtil.requestJsMethod(maiaWebView, queryMap.get("callback"), null, 1003, "录制失败", message.isInvokeFromQuickJs());
                                }

                                @Override
                                public void onFailPermission() {
                                    BridgeUtil.requestJsMethod(maiaWebView, queryMap.get("callback"), null, PERMISSION, "用户未同意权限", message.isInvokeFromQuickJs());
                                }
                            });
                }
                break;

            case PLAYBACK:
                String url = queryMap.get("url");
                if (TextUtils.isEmpty(url)) {
                    BridgeUtil.requestJsMethod(maiaWebView, queryMap.get("callback"), null, URL_ERR,
                            "参数非法", message.isInvokeFromQuickJs());
                    return true;
                }
                //为iceassets链接的视频，需要从链接中取出其文件原始路径进行播放
                if (url.startsWith("iceassets://")) {
                    url = BridgeUtil.decodePhotoPath(url);
                }

                videoService = getService();
                if (videoService != null) {
                    // For playback, only success and refused permission are reported back.
                    videoService.openVideoPlayback(url, new VideoService.MaiaVideoPlaybackCallback() {
                        @Override
                        public void onSuccess() {
                            BridgeUtil.requestJsMethod(maiaWebView, queryMap.get("callback"), null, SUCCESS, "成功", message.isInvokeFromQuickJs());
                        }

                        @Override
                        public void onFailPermission() {
                            BridgeUtil.requestJsMethod(maiaWebView, queryMap.get("callback"), null, PERMISSION, "用户未同意权限", message.isInvokeFromQuickJs());
                        }
                    });
                }
                break;

            case COMPRESS:
                // Captured by the anonymous callback, whose onFail reports this original url.
                final String urlCompress = queryMap.get("url");
                String maxSize = queryMap.get("maxSize");
                if (TextUtils.isEmpty(urlCompress)) {
                    BridgeUtil.requestJsMethod(maiaWebView, queryMap.get("callback"), null, URL_ERR,
                            "参数非法", message.isInvokeFromQuickJs());
                    return true;
                }
                // maxSize must be an integer from 1 to 20480, so "0" or "20481" is answered with
                // 1102 before any compression starts.
                if (!StringUtils.isIntegerNumber(maxSize) || Integer.parseInt(maxSize) <= 0 || Integer.parseInt(maxSize) > 20480) {
                    BridgeUtil.requestJsMethod(maiaWebView, queryMap.get("callback"), null, COMPRESS_MAX_SIZE_ERR,
                            "参数非法", message.isInvokeFromQuickJs());
                    return true;
                }

                videoService = getService();
                if (videoService != null) {
                    videoService.compressVideo(BridgeUtil.getFilePathWithoutScheme(urlCompress), Integer.parseInt(maxSize),
                            new VideoService.MaiaVideoCompressCallback() {
                        @Override
                        public void onSuccess(String filePath) {
                            HashMap<String, Object> resultSet = new HashMap<>();
                            resultSet.put("url", BridgeUtil.encodePhotoPath(filePath));
                            resultSet.put("fileSize", FileUtils.getFileSize(BridgeUtil.getFilePathWithoutScheme(filePath)));
                            BridgeUtil.requestJsMethod(maiaWebView, queryMap.get("callback"), resultSet, SUCCESS, "成功", message.isInvokeFromQuickJs());
                        }

                        @Override
                        public void onFail(int i, String s) {
                            HashMap<String, Object> resultSet = new HashMap<>();
                            resultSet.put("url", BridgeUtil.encodePhotoPath(urlCompress));
                            resultSet.put("fileSize", FileUtils.getFileSize(BridgeUtil.getFilePathWithoutScheme(urlCompress)));
                            // Compression failure falls back to the original file: JavaScript gets
                            // code 0 with the source url and its size, and the message is s
                            // followed by i, so "timeout" and 5 give "timeout5".
                            BridgeUtil.requestJsMethod(maiaWebView, queryMap.get("callback"), resultSet, SUCCESS, s + i, message.isInvokeFromQuickJs());
                        }

                        // Start and progress events are not forwarded to JavaScript.
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onProgress(float percent, float progressInfo) {

                        }

                        @Override
                        public void onFailPermission() {
                            BridgeUtil.requestJsMethod(maiaWebView, queryMap.get("callback"), null, PERMISSION, "获取权限失败", message.isInvokeFromQuickJs());
                        }

                        @Override
                        public void onFailFileNoFind() {
                            BridgeUtil.requestJsMethod(maiaWebView, queryMap.get("callback"), null, COMPRESS_FILE_NO_FIND_ERR, "视频文件找不到", message.isInvokeFromQuickJs());
                        }
                    });
                }
                break;
            default:
                // Unknown paths return false, marking the message as not handled here.
                return false;
        }
        // Known actions return true even when no VideoService was found and no callback was sent.
        return true;
    }

}
