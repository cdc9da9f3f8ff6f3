/*
 * Answers camera and microphone requests from an X5 page. Only the kinds the page asked for, and
 * that the app already holds as runtime permissions, are allowed. The activity is held weakly, so
 * the extension does not keep a finished activity alive. Once the activity is gone, or when no
 * callback is given, the method returns false and sends no answer.
 */
package com.calsalia.app.maia.webkit;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.tencent.smtt.export.external.extension.proxy.ProxyWebChromeClientExtension;
import com.tencent.smtt.export.external.interfaces.MediaAccessPermissionsCallback;

import java.lang.ref.WeakReference;

/**
 * X5 chrome extension: answers the page's camera/microphone requests (WebRTC) with the
 * permissions the app holds.
 */
public class X5WebChromeClientExtension extends ProxyWebChromeClientExtension {
    public final WeakReference<FragmentActivity> activityReference;

    public X5WebChromeClientExtension(FragmentActivity activity) {
        activityReference = new WeakReference<>(activity);
    }

    @Override
    public boolean onPermissionRequest(String origin, long resources, MediaAccessPermissionsCallback callback) {
        FragmentActivity activity = activityReference.get();
        if (activity == null || callback == null) {
            return false;
        }
        // Built bit by bit: a request for video and audio with only CAMERA granted gives
        // ALLOW_VIDEO_CAPTURE alone, and with neither granted 0 is sent, which allows nothing.
        long allowed = 0;
        if ((resources & MediaAccessPermissionsCallback.BITMASK_RESOURCE_VIDEO_CAPTURE) != 0 && granted(activity, Manifest.permission.CAMERA)) {
            allowed |= MediaAccessPermissionsCallback.ALLOW_VIDEO_CAPTURE;
        }
        if ((resources & MediaAccessPermissionsCallback.BITMASK_RESOURCE_AUDIO_CAPTURE) != 0 && granted(activity, Manifest.permission.RECORD_AUDIO)) {
            allowed |= MediaAccessPermissionsCallback.ALLOW_AUDIO_CAPTURE;
        }
        callback.invoke(origin, allowed, false);
        return true;
    }

    private static boolean granted(FragmentActivity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
