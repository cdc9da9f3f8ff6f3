package com.calsalia.app.maia.base.biz.service;

import android.app.Application;
import android.content.Context;
import android.view.MotionEvent;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.calsalia.app.maia.webkit.WebPageClosedListener;

public interface DxcService extends IProvider {

    @Override
    void init(Context context);

    void initDxc(Application application);

    /**
     * show page
     * @param url          url
     * @param title        title
     * @param onCloseEvent 页面close回调监听
     */
    void show(String url, String title, int width, int height, int gravity,
              WebPageClosedListener onCloseEvent);

    /**
     * show page
     * @param url          url
     * @param title        title
     * @param onCloseEvent 页面close回调监听
     */
    void show(String url, String title, int width, WebPageClosedListener onCloseEvent);

    void dismiss();


    /**
     * Touch events from the host are forwarded here.
     */
    void bindDispatchTouchEvent(MotionEvent motionEvent);
}
