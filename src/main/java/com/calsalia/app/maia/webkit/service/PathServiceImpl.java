/*
 * Provides file-path helpers as an ARouter service, each forwarding to BridgeUtil.
 */
package com.calsalia.app.maia.webkit.service;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.calsalia.app.maia.base.biz.service.PathService;
import com.calsalia.app.maia.webkit.directory.DirectoryTypeOfBridge;
import com.calsalia.app.maia.webkit.util.BridgeUtil;

import java.io.File;

@Route(path = "/maia_webKit/service/path")
public class PathServiceImpl implements PathService {
    @Override
    public String getFilePathWithoutScheme(String filePathUrl) {
        return BridgeUtil.getFilePathWithoutScheme(filePathUrl);
    }

    @Override
    public String getOpenResourcesAbsolutePath(String fileName) {
        // Joins the PHOTO-type directory for fileName with an image name built from the current
        // time. currentTimeMillis is read twice, so the two values may differ.
        return BridgeUtil.getOpenResourcesAbsolutePath(fileName, DirectoryTypeOfBridge.PHOTO)+ File.separator+ BridgeUtil.getImageFileName(System.currentTimeMillis(),System.currentTimeMillis());
    }

    @Override
    public String getPath(Activity activity, Uri uri) {
        return BridgeUtil.getPath(activity,uri);
    }

    /**
     * No setup is needed for this service.
     */
    @Override
    public void init(Context context) {

    }
}
