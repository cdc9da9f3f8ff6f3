/*
 * Declares an ARouter provider for UI helpers, here a network image load into an ImageView.
 * ARouter calls init once when it first creates the provider, before it returns the instance.
 */
package com.calsalia.app.maia.base.biz.service;

import android.content.Context;
import android.widget.ImageView;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface UIComponentService extends IProvider {
    void init(Context context);

    //maia组件自己封装imageLoader
    void maiaImageLoaderLoadNet(String url, ImageView imageView, boolean isUseLocationPlace, boolean isUseDiskCache,
                                boolean isUseMemoryCache, int error, int loading);
}
