/*
 * Declares path helpers obtained through ARouter. They strip a scheme from a path string, build a
 * full path from a relative asset path, and turn a Uri into a path string with an Activity
 * supplied.
 */
package com.calsalia.app.maia.base.biz.service;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * 功能描述：路径相关
 */
public interface PathService extends IProvider {
    void init(Context context);

    /**
     * 去掉形如 file://xxxx 路径中的scheme
     * @param path
     * @return
     */
    String getFilePathWithoutScheme(String path);

    /**
     * 根据相对路径拼接获得完整文件路径
     * @param assetPath
     */
    String getOpenResourcesAbsolutePath(String assetPath);


    String getPath(Activity bridgeWebView, Uri fileUri);
}
