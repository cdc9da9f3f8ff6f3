package com.calsalia.app.maia.download.service;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.calsalia.app.maia.base.biz.service.DownloadService;
import com.calsalia.app.maia.base.common.constant.BaseConstant;
import com.calsalia.app.maia.base.common.http.BackendInterceptor;
import com.calsalia.app.maia.base.download.DownloadInfo;
import com.calsalia.app.maia.base.download.DownloadResponseListener;
import com.calsalia.app.maia.base.exception.ResponseException;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.base.util.NetUtils;
import com.calsalia.app.maia.core.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 下载管理：按 requestId 记录下载任务（进度、暂停、恢复、删除），文件保存在应用的下载目录（savePath 为其下的相对路径）。
 * 结果码与 webkit DownloadStatus 一致：0 成功，1000 requestId 非法，1301-1304 暂停，1401-1403 恢复，1000/1502/1503 删除，2001 无网络。
 */
@Route(path = BaseConstant.ServicePath.SERVICE_DOWNLOAD)
public class DownloadServiceImpl implements DownloadService {

    private static final int NET_NO_CONTENT = 2001;
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder().addInterceptor(new BackendInterceptor()).build();
    private static final Map<String, Task> TASKS = new ConcurrentHashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;

    /** 一个下载任务：记录、文件、进行中的请求、状态 */
    private static final class Task {
        final DownloadInfo info = new DownloadInfo();
        File file;
        Call call;
        boolean suspended, deleted;
    }

    @Override
    public void init(Context context) {
        this.context = context;
    }

    @Override
    public void download(Context context, String downloadUrl, String filepath, String resume, DownloadResponseListener<File> listener) {
        if (!NetUtils.isNetworkConnected()) {
            post(() -> listener.onOtherMessage(NET_NO_CONTENT, downloadUrl));
            return;
        }
        File dir = new File(FileUtils.getOpenDownPath(context == null ? this.context : context));
        String name = TextUtils.isEmpty(filepath) ? Uri.parse(downloadUrl).getLastPathSegment() : filepath;
        Task task = new Task();
        task.file = new File(dir, TextUtils.isEmpty(name) ? "download_" + System.currentTimeMillis() : name);
        try {
            // 保存路径不能离开下载目录
            if (!task.file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                throw new IOException("Invalid save path: " + filepath);
            }
        } catch (IOException e) {
            post(() -> listener.onFailed(e, downloadUrl));
            return;
        }
        task.info.setRequestId(UUID.randomUUID().toString().replace("-", ""));
        task.info.setUrl(downloadUrl);
        task.info.setSavePath(task.file.getParent());
        task.info.setFileName(task.file.getName());
        task.info.setResume(resume);
        task.info.setProgress(0);
        TASKS.put(task.info.getRequestId(), task);
        post(() -> listener.onStart(task.info.getRequestId()));
        // 断点续传：resume 为 1 时接着已下载的部分继续
        start(task, "1".equals(resume), listener);
    }

    private void start(Task task, boolean append, DownloadResponseListener<File> listener) {
        long has = append && task.file.isFile() ? task.file.length() : 0;
        Request.Builder builder = new Request.Builder().url(task.info.getUrl());
        if (has > 0) {
            builder.header("Range", "bytes=" + has + "-");
        }
        task.suspended = false;
        task.call = CLIENT.newCall(builder.build());
        task.call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (task.call == call) {
                    task.call = null;
                }
                if (!task.suspended && !task.deleted) {
                    post(() -> listener.onFailed(e, task.info.getUrl()));
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        if (task.call == call) {
                            task.call = null;
                        }
                        ResponseException e = new ResponseException(response.code(), response.message());
                        post(() -> listener.onFailed(e, task.info.getUrl()));
                        return;
                    }
                    boolean partial = response.code() == 206;
                    long start = partial ? has : 0;
                    long length = body.contentLength();
                    task.info.setTotal((int) (length < 0 ? -1 : start + length));
                    File dir = task.file.getParentFile();
                    if (dir != null && !dir.exists()) {
                        dir.mkdirs();
                    }
                    long done = start;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(task.file, partial)) {
                        for (int len; (len = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, len);
                            done += len;
                            task.info.setHas((int) done);
                            if (task.info.getTotal() > 0) {
                                task.info.setProgress((int) (done * 100 / task.info.getTotal()));
                            }
                        }
                    }
                    task.info.setTotal((int) done);
                    task.info.setProgress(100);
                    task.info.setDownloadPath(task.file.getAbsolutePath());
                    task.info.setDone(1);
                    task.call = null;
                    post(() -> listener.onSuccess(task.file));
                } catch (IOException e) {
                    LogUtils.e(e);
                    if (task.call == call) {
                        task.call = null;
                    }
                    if (!task.suspended && !task.deleted) {
                        post(() -> listener.onFailed(e, task.info.getUrl()));
                    }
                }
            }
        });
    }

    /**
     * @param saveDir  任务的 requestId
     * @param fileName 删除类型 delType
     */
    @Override
    public void delete(String saveDir, String fileName, DownloadResponseListener<File> listener) {
        Task task = TASKS.get(saveDir == null ? "" : saveDir);
        if (task != null && isDownloading(task)) {
            listener.onOtherMessage(1503, "文件下载中，不可删除");
        } else if (task == null || task.deleted || (task.file.exists() && !task.file.delete())) {
            listener.onOtherMessage(1502, "删除失败");
        } else {
            task.deleted = true;
            listener.onOtherMessage(0, "成功");
        }
    }

    /**
     * @param saveDir 任务的 requestId
     */
    @Override
    public void suspend(Context context, String saveDir, DownloadResponseListener<File> listener) {
        Task task = TASKS.get(saveDir);
        if (task == null) {
            listener.onOtherMessage(1000, "requestId非法传参");
        } else if (task.deleted) {
            listener.onOtherMessage(1304, "该任务已删除");
        } else if (task.info.getDone() == 1) {
            listener.onOtherMessage(1302, "该任务已完成");
        } else if (task.suspended) {
            listener.onOtherMessage(1301, "该任务已暂停");
        } else {
            task.suspended = true;
            if (task.call != null) {
                task.call.cancel();
            }
            listener.onOtherMessage(0, "成功");
        }
    }

    /**
     * @param saveDir 任务的 requestId
     */
    @Override
    public void resume(Context context, String saveDir, DownloadResponseListener<File> listener) {
        Task task = TASKS.get(saveDir);
        if (task == null) {
            listener.onOtherMessage(1000, "requestId非法传参");
        } else if (task.deleted) {
            listener.onOtherMessage(1403, "该文件已删除");
        } else if (task.info.getDone() == 1) {
            listener.onOtherMessage(1402, "该文件已下载完成");
        } else if (isDownloading(task)) {
            listener.onOtherMessage(1401, "该文件已经在下载中");
        } else {
            start(task, true, listener);
        }
    }

    /**
     * @param filter requestId，多个用逗号分隔（也可为 json 数组）
     */
    @Override
    public List<DownloadInfo> query(Context context, String filter) {
        List<DownloadInfo> list = new ArrayList<>();
        for (String id : filter.replaceAll("[\\[\\]\"\\s]", "").split(",")) {
            Task task = TASKS.get(id);
            if (task != null && !task.deleted) {
                list.add(task.info);
            }
        }
        return list;
    }

    private static boolean isDownloading(Task task) {
        return task.call != null && !task.suspended && task.info.getDone() != 1;
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
