/*
 * Handles the "/audioOutput" bridge message by switching audio output between the speakerphone and
 * the earpiece, then replying to the page. handler stores the message and requires a query map and
 * a live web view. It answers each handled request with status 0 and "成功", whatever the mode was.
 * The AudioManager is looked up on first use and reused after that.
 */
package com.calsalia.app.maia.webkit.handler;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.util.BridgeUtil;

import java.lang.ref.WeakReference;
import java.util.Map;

public class DeviceHandler implements IBridgehandler {
    public static final String DEVICE = "device";
    // 音频输出
    public static final String AUDIO_OUTPUT = "/audioOutput";

    public WeakReference<IMaiaWebView> webViewReference;
    public Context context;
    public Message mMessage;
    /**
     * Fetched lazily by setSpeakerphoneOn and kept for later calls.
     */
    public AudioManager audioManager;

    public DeviceHandler(Context context, IMaiaWebView webView) {
        this.context = context;
        this.webViewReference = new WeakReference<IMaiaWebView>(webView);
    }

    /**
     * On Lollipop and later both branches set communication mode and differ only in the
     * speakerphone flag. Before Lollipop, turning the speaker off uses in-call mode instead.
     */
    private void setSpeakerphoneOn(boolean isOn) {
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        if (isOn) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setSpeakerphoneOn(true);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            else
                audioManager.setMode(AudioManager.MODE_IN_CALL);
            audioManager.setSpeakerphoneOn(false);
        }
        // Re-applies the current voice-call volume, so the level itself does not change.
        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL),
                AudioManager.STREAM_VOICE_CALL);
    }

    @Override
    public boolean handler(Message message) {
        if (message == null) {
            return false;
        }
        mMessage = message;

        Map<String, String> params = message.getQueryMap();
        if (params == null) {
            return false;
        }
        IMaiaWebView webView = webViewReference.get();
        if (webView == null) {
            return false;
        }
        switch (message.getPath()) {
            case AUDIO_OUTPUT:
                String mode = params.get("mode");
                // Only mode "1" turns the speaker on. A missing value or any other value routes
                // audio to the earpiece.
                setSpeakerphoneOn("1".equals(mode));

                String jsCallback = params.get("callback");
                // 回调
                BridgeUtil.requestJsMethod(webView, jsCallback, null, 0, "成功", mMessage.isInvokeFromQuickJs());
                break;
            default:
                // Other paths return false without touching the audio settings.
                return false;
        }

        return true;
    }
}
