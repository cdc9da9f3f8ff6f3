/*
 * Engine-neutral page-client contract. init binds it to the web view, hosting activity and
 * fragment, progress and offline-package callbacks and behaviour flags; release ends that binding.
 */
package com.calsalia.app.maia.base.entity;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * 系统内核与X5内核WebViewClient的公共接口
 */
public interface IMaiaWebViewClient {
    void init(IMaiaWebView maiaWebView, FragmentActivity act, Fragment fragment, IPageProgress pageProgress, IFastAppCallback fastAppCallback,
              boolean dealHttpError, boolean isCusCors, boolean isFileScheme, boolean isInjectLoginJs);

    boolean onReloadByNewIntent(Intent intent);

    void release();
}
