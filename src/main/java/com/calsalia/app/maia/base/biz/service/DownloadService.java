/*
 * Contract for the download manager provider. download writes to a file path and shows a
 * notification description, delete, suspend and resume act on a save directory, and all of them
 * report through a DownloadResponseListener typed on File. query returns DownloadInfo entries that
 * match a filter string.
 */
package com.calsalia.app.maia.base.biz.service;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.calsalia.app.maia.base.download.DownloadInfo;
import com.calsalia.app.maia.base.download.DownloadResponseListener;

import java.io.File;
import java.util.List;

/**
 * 下载管理。
 */
public interface DownloadService extends IProvider {

    @Override
    void init(Context context);

    /**
     * @param context         context
     * @param downloadUrl     url
     * @param filepath        filepath
     * @param notificationDes notificationDes
     * @param listener        responseListener
     */
    void download(Context context,
                  String downloadUrl,
                  String filepath,
                  String notificationDes,
                  DownloadResponseListener<File> listener);

    /**
     * delete needs no Context, unlike download, suspend, resume and query.
     */
    void delete(String saveDir,
                String fileName,
                DownloadResponseListener<File> downloadResponseListener);

    void suspend(Context context, String saveDir, DownloadResponseListener<File> downloadResponseListener);

    void resume(Context context, String saveDir, DownloadResponseListener<File> downloadResponseListener);

    List<DownloadInfo> query(Context context, String filter);
}
