/*
 * Engine-neutral chrome-client contract. init binds it to the web view, activity, app key,
 * progress and video callbacks; after that, activity results, new intents, input mode and
 * full-screen video control are forwarded through it.
 */
package com.calsalia.app.maia.base.entity;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

/**
 * 系统内核与X5内核WebChromeClient的公共接口
 */
public interface IMaiaWebChromeClient {
    void init(IMaiaWebView maiaWebView, FragmentActivity activity, String appKey, IPageProgress progress, VideoPlayCallback videoPlayCallback);

    boolean onReloadByNewIntent(Intent intent);

    void onResult(int requestCode, int resultCode, Intent intent);

    void setInputPager(boolean isInputShowAudio);

    boolean isFullScreenVideo();

    void exitFullScreenVideo();
}
