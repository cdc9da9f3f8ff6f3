/*
 * Detects screenshots by watching the device image collection and checking the file path of the
 * newest entry. startCaptureScreenshots first clears any earlier observer, then registers a new
 * one on the main looper. On each change, handleMediaChange queries the latest image by date
 * added. It fires the listener only when that path is new, was added within 10 seconds, and
 * contains a screenshot keyword. stopCaptureScreenshots unregisters the observer and drops the
 * listener, and it ends the watching.
 */
package com.calsalia.app.maia.watermark.manager;

import android.app.Application;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.calsalia.app.maia.base.util.LogUtils;

/**
 * description: 通过监听媒体库图片新增判断截屏事件
 */
public class WaterMarkScreenShotsManager {

    /**
     * Matched against the lowercased path, so the Latin entries must stay lowercase; a path such
     * as /DCIM/Screenshots/Screenshot_1.png matches "screenshot".
     */
    private static final String[] KEYWORDS = {"screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screen capture", "screencap", "screen_cap",
            "screen-cap", "screen cap", "截屏", "截图"};

    /** 只处理10秒内新增的图片 */
    private static final long MAX_DELAY_SECONDS = 10;

    public Application mApplication;
    public ContentObserver mObserver;
    public OnScreenShotListener mListener;
    /**
     * Path of the last image reported, so repeated change notifications for the same file fire the
     * listener only once.
     */
    public String mLastPath;

    public WaterMarkScreenShotsManager(Application application) {
        mApplication = application;
    }

    public void startCaptureScreenshots(OnScreenShotListener listener) {
        // Clearing first keeps this object from ever having two observers registered at once.
        stopCaptureScreenshots();
        mListener = listener;
        mObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                handleMediaChange();
            }
        };
        try {
            // true also delivers changes for descendant URIs, so inserts of single images under
            // this collection are seen.
            mApplication.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mObserver);
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
            // Leaves no observer behind, so a later stop has nothing to unregister and the manager
            // stays idle.
            mObserver = null;
        }
    }

    public void stopCaptureScreenshots() {
        if (mObserver != null) {
            mApplication.getContentResolver().unregisterContentObserver(mObserver);
            mObserver = null;
        }
        mListener = null;
    }

    private void handleMediaChange() {
        String[] projection = {MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_ADDED};
        try (Cursor cursor = mApplication.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC")) {
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            String path = cursor.getString(0);
            long dateAdded = cursor.getLong(1);
            if (TextUtils.isEmpty(path) || TextUtils.equals(path, mLastPath)
                    || System.currentTimeMillis() / 1000 - dateAdded > MAX_DELAY_SECONDS) {
                return;
            }
            String lower = path.toLowerCase();
            for (String keyword : KEYWORDS) {
                if (lower.contains(keyword)) {
                    // Stored before the listener runs, so a change notified again during the
                    // callback is treated as a repeat.
                    mLastPath = path;
                    if (mListener != null) {
                        mListener.onShot(path);
                    }
                    return;
                }
            }
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
        }
    }

    public interface OnScreenShotListener {
        void onShot(String imagePath);
    }
}
