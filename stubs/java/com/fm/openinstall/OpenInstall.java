// Stand-in for the OpenInstall SDK (not served): no server; the wake-up data is read from the
// intent's deep link (channelCode query parameter as channel, the other parameters as JSON data).
package com.fm.openinstall;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.fm.openinstall.listener.AppWakeUpAdapter;
import com.fm.openinstall.model.AppData;

import org.json.JSONObject;

public class OpenInstall {
    public static boolean getWakeUp(Intent intent, AppWakeUpAdapter listener) {
        Uri uri = intent == null ? null : intent.getData();
        AppData appData = null;
        if (uri != null && uri.isHierarchical()) {
            JSONObject data = new JSONObject();
            try {
                for (String key : uri.getQueryParameterNames()) {
                    if (!"channelCode".equals(key)) data.put(key, uri.getQueryParameter(key));
                }
            } catch (Exception ignored) {
            }
            String channel = uri.getQueryParameter("channelCode");
            appData = new AppData(channel == null ? "" : channel, data.length() == 0 ? "" : data.toString());
        }
        final AppData result = appData;
        new Handler(Looper.getMainLooper()).post(() -> listener.onWakeUp(result));
        return uri != null;
    }
}
