/*
 * Serves the "audio" bridge call "/record" from a web page by recording sound through an
 * AudioService looked up from RouteProvider. Before recording, handler checks the message, the
 * live web view and its FragmentActivity, and on Android 6.0 and later requests storage and
 * microphone permissions through RxPermissions. With autoText "1" the recording also goes through
 * speech recognition, and the reply carries the text and the encoded file path; otherwise the
 * reply carries only the path once recording is submitted. Replies go to the JS function named by
 * the query key "callback", with code 0 for success. The fields mMessage and audioFilePath are
 * shared with the async callbacks, and appKey selects the output directory and can be replaced
 * through notifyDataSetChanged.
 */
package com.calsalia.app.maia.webkit.handler;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.calsalia.app.maia.base.biz.service.AudioService;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.util.ActivityUtils;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.IBridgehandlerRefresh;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.directory.DirectoryTypeOfBridge;
import com.calsalia.app.maia.webkit.util.BridgeUtil;

import com.tbruyelle.rxpermissions3.RxPermissions;

import io.reactivex.rxjava3.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 音频处理类
 */
public class AudioHandler implements IBridgehandler, IBridgehandlerRefresh {

    /**
     * Last message passed to handler; every reply reads its isInvokeFromQuickJs flag, so a newer
     * message changes the flag seen by a recording still in progress.
     */
    public Message mMessage;

    public static final String HANDLER_NAME = "audio";

    public static final String RECORD = "/record";

    /**
     * All three must be granted for checkPermissionAllGranted to pass, and the same array is
     * requested at runtime.
     */
    public static final String[] PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.RECORD_AUDIO};

    /**
     * Re-read on every reply; get() returns null once the web view has been collected.
     */
    public WeakReference<IMaiaWebView> webViewReference;

    /**
     * Set by onSummit in recognition mode so that onResult can report the file, and cleared by
     * onCancel.
     */
    public String audioFilePath;

    /**
     * Selects the per-app directory that recordings are written to, through
     * getOpenResourcesAbsolutePath(appKey, AUDIO).
     */
    public  String appKey;


    public AudioHandler(IMaiaWebView iMaiaWebView, String appKey) {
        webViewReference = new WeakReference<>(iMaiaWebView);
        this.appKey = appKey;
    }

    @Override
    public boolean handler(Message message) {
        // A false return means the message was not handled: null message, no query map, collected
        // web view or no FragmentActivity.
        if (message == null) {
            return false;
        }
        // Stored before the checks below, so even a rejected message replaces the one that pending
        // callbacks use.
        this.mMessage = message;
        HashMap<String, String> queryMap = message.getQueryMap();
        if (queryMap == null) {
            return false;
        }

        IMaiaWebView iMaiaWebView = webViewReference.get();
        if (iMaiaWebView == null) {
            return false;
        }
        // Both the permission request and the recording service need a FragmentActivity taken from
        // the web view.
        FragmentActivity activity = ActivityUtils.findActivity(iMaiaWebView.getWebView(), FragmentActivity.class);
        if (activity == null) {
            return false;
        }

        // Only "/record" is handled; any other path returns false.
        switch (message.getPath()) {
            //录音发起
            case RECORD:
                startAudioRecord(activity, queryMap);
                break;
            default:
                return false;
        }
        return true;
    }

    //校验声音权限
    private boolean checkPermissionAllGranted() {
        // Checked against the application context; stops at the first permission that is not
        // granted.
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(GlobalConfig.getApplication(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }


    /**
     * 开始录音
     */
    private void startAudioRecord(final FragmentActivity activity, final Map<String, String> queryMap) {
        // Runtime permissions exist only from API 23; below that, recording starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!checkPermissionAllGranted()) {
               //开启权限
                new RxPermissions(activity)
                        .request(PERMISSIONS).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Throwable {
                        // RxPermissions emits true only when every requested permission is
                        // granted; any denial replies code 1000.
                        if (granted) {
                            startRecordAfterGetPermissions(activity, queryMap);
                        } else {
                            BridgeUtil.requestJsMethod(webViewReference.get(), queryMap.get("callback"), null, 1000, "未开启麦克风权限",mMessage.isInvokeFromQuickJs());
                        }
                    }
                });
            } else {
                startRecordAfterGetPermissions(activity, queryMap);
            }
        } else {
            startRecordAfterGetPermissions(activity, queryMap);
        }
    }


    private void startRecordAfterGetPermissions(final FragmentActivity activity, final Map<String, String> queryMap) {
        // Looked up on each call; without the audio module the handler logs and returns without
        // any JS reply.
        AudioService audioService = RouteProvider.getInstance().getService(AudioService.class);
        if (audioService == null) {
            LogUtils.e("Can not find \"com.calsalia.app.maia.audio:maia-audio: ${xxx}\" in your build.gradle");
            return;
        }
        String autoText = queryMap.get("autoText");
        //是否自动语音转文字
        if (TextUtils.equals(autoText, String.valueOf(1))) {
            String token = queryMap.get("token");
            // A missing or empty token fails with code 1 before any recording starts.
            if (TextUtils.isEmpty(token)) {
                BridgeUtil.requestJsMethod(webViewReference.get(), queryMap.get("callback"), null, 1, "token传参非法",mMessage.isInvokeFromQuickJs());
                return;
            }

            // The recording callbacks here only keep the file path; the reply to JS comes from the
            // recognition callback.
            audioService.startRecordAndTextRecognition(activity, token, BridgeUtil.getOpenResourcesAbsolutePath(appKey, DirectoryTypeOfBridge.AUDIO), new AudioService.AudioRecordCallback() {
                @Override
                public void onAudioStart() {

                }

                @Override
                public void onSummit(String audioFilePath, int code, String msg) {
                    // The submit code is ignored in this mode; only the path is kept for onResult.
                    AudioHandler.this.audioFilePath = audioFilePath;
                }

                @Override
                public void onAudioEnd(String audioFilePath) {

                }

                @Override
                public void onCancel() {
                    audioFilePath = null;
                }
            }, new AudioService.AudioRecognitionCallback() {
                @Override
                public void onResult(String audioText, int resultCode, String info) {
                    // On resultCode 0 the reply is {"data": {"text", "audioPath"}}, and audioPath
                    // depends on onSummit having run first; any other code is forwarded with its
                    // info.
                    if (resultCode == 0) {
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("text", audioText);
                        params.put("audioPath", BridgeUtil.encodePhotoPath(audioFilePath));
                        HashMap<String, Object> data = new HashMap<>();
                        data.put("data", params);
                        BridgeUtil.requestJsMethod(webViewReference.get(), queryMap.get("callback"), data, 0, "成功",mMessage.isInvokeFromQuickJs());
                    } else {
                        BridgeUtil.requestJsMethod(webViewReference.get(), queryMap.get("callback"), null, resultCode, info,mMessage.isInvokeFromQuickJs());
                    }
                }
            });
        } else {
            // Plain recording uses the same output directory and replies only from onSummit or
            // onCancel.
            RouteProvider.getInstance().getService(AudioService.class).startRecord(activity, BridgeUtil.getOpenResourcesAbsolutePath(appKey, DirectoryTypeOfBridge.AUDIO),
                    new AudioService.AudioRecordCallback() {
                        @Override
                        public void onAudioStart() {

                        }

                        @Override
                        public void onSummit(String audioFilePath, int code, String msg) {
                            // Code 0 replies {"data": {"audioPath": encoded path}}; other codes
                            // are forwarded with msg as the message.
                            if (code == 0) {
                                HashMap<String, Object> params = new HashMap<>();
                                params.put("audioPath", BridgeUtil.encodePhotoPath(audioFilePath));
                                HashMap<String, Object> data = new HashMap<>();
                                data.put("data", params);
                                BridgeUtil.requestJsMethod(webViewReference.get(), queryMap.get("callback"), data, 0, "成功",mMessage.isInvokeFromQuickJs());
                            } else {
                                BridgeUtil.requestJsMethod(webViewReference.get(), queryMap.get("callback"), null, code, msg,mMessage.isInvokeFromQuickJs());
                            }
                        }

                        @Override
                        public void onAudioEnd(String audioFilePath) {

                        }

                        @Override
                        public void onCancel() {
                            // A cancelled recording replies code 1001.
                            BridgeUtil.requestJsMethod(webViewReference.get(), queryMap.get("callback"), null, 1001, "已取消",mMessage.isInvokeFromQuickJs());
                        }
                    });
        }
    }


    @Override
    public void notifyDataSetChanged(String appKey) {
        // Only later recordings use the new key; a recording already started keeps the directory
        // computed when it began.
        this.appKey = appKey;
    }
}
