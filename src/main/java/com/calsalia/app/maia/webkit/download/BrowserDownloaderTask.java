/*
 * `AsyncTask` that downloads a URL into a file under `downloadDir` and reports the result to
 * `BrowserDownloadListener` on the UI thread. A spinner dialog is shown in `onPreExecute` and
 * closed in both `onPostExecute` and `onCancelled`. `doInBackground` first starts an `HttpService`
 * download to the path named by the file name. It then fetches the same URL through
 * `HttpURLConnection`, sending `sessionID` as the cookie, and copies the body with `saveToFile`.
 * The background step returns the file name on HTTP 200 and null otherwise, and null becomes a
 * fixed failure message.
 */
package com.calsalia.app.maia.webkit.download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;

import com.calsalia.app.maia.base.biz.service.HttpService;
import com.calsalia.app.maia.base.common.http.HttpOpt;
import com.calsalia.app.maia.base.common.http.HttpResponseListener;
import com.calsalia.app.maia.base.common.http.ProgressEvent;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.webkit.R;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import com.alibaba.fastjson.JSON;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * <B>说明：</B><br>
 * 下载文件任务
 */
@NBSInstrumented
@SuppressLint("StaticFieldLeak")
public class BrowserDownloaderTask extends AsyncTask<String, Void, String> {
    /**
     * May be null; it is checked before each success or failure call.
     */
    public final BrowserDownloadListener downloadListener;
    /**
     * Held strongly, because the dialog needs an activity context.
     */
    public Activity context;
    /**
     * Null whenever no dialog is showing; both `closeProgressDialog` and the dismiss listener
     * reset it.
     */
    public ProgressDialog mDialog;
    /**
     * Sent unchanged as the whole `Cookie` header value.
     */
    public final String sessionID;
    /**
     * Always ends with a separator, e.g. `<external storage>/<package>/web/download/`.
     */
    public final String downloadDir;

    public BrowserDownloaderTask(Activity context, String sessionID, BrowserDownloadListener downloadListener) {
        this.context = context;
        this.sessionID = sessionID;
        this.downloadListener = downloadListener;
        this.downloadDir = Environment.getExternalStorageDirectory() + File.separator + context.getPackageName() + File.separator + "web" + File.separator + "download" + File.separator;
    }

    private void closeProgressDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * Copies in 2048-byte chunks until `read` returns -1. An unmounted storage throws
     * `IllegalStateException` and I/O errors are rethrown as `RuntimeException`; the caller's
     * catch turns either into a null result.
     */
    private void saveToFile(String fileName, InputStream is) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(downloadDir, fileName);
            // A failed `createNewFile` is only printed; opening the stream then throws
            // `FileNotFoundException`.
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                int len = 0;
                byte[] buf = new byte[2048];
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                }
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e) {
                throw new RuntimeException(e);
            } catch (IOException e) {
                throw new RuntimeException(e);
            } finally {
                if (fos != null)
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
        } else {
            throw new IllegalStateException("External storage not mounted");
        }
    }

    private void showProgressDialog() {
        // Builds a dialog only when none exists; it can be cancelled with Back but not by touching
        // outside.
        if (mDialog == null) {
            mDialog = new ProgressDialog(context);
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDialog.setMessage(context.getResources().getString(R.string.maia_webkit_downloading));
            mDialog.setIndeterminate(false);
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    // Clearing the field on any dismissal lets the next `showProgressDialog`
                    // create a fresh dialog.
                    mDialog = null;
                }
            });
            mDialog.show();
        }
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        closeProgressDialog();
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        showProgressDialog();
    }

    @Override
    public String doInBackground(String... params) {
        // Expects the URL then the file name; fewer than two params throws
        // `ArrayIndexOutOfBoundsException` before any try block.
        String url = params[0];
        String fileName = params[1];

        HttpService httpService = RouteProvider.getInstance().getService(HttpService.class);

        // Here `fileName` alone names the target file, while the connection below saves under
        // `downloadDir`.
        File file = new File(fileName);
        HttpOpt httpOpt = HttpOpt.create();
        // Its callbacks only log; the returned result depends solely on the connection below.
        httpService.download(url, file, new HttpResponseListener<File>() {
            @Override
            public void onStart(Disposable d) {
                LogUtils.i("onStart");
            }

            @Override
            public void onSucceed(File data) {
                LogUtils.i("onSucceed|" + data.exists());
            }

            @Override
            public void onFailed(Exception e) {
                LogUtils.i("onFailed");

            }

            @Override
            public void onProgress(ProgressEvent progressEvent) {
                LogUtils.i("onProgress" + "|" + JSON.toJSONString(progressEvent));
            }

            @Override
            public void onComplete() {
                LogUtils.i("onComplete");

            }
        }, httpOpt);


        String downFileName = null;
        HttpURLConnection urlConn = null;
        InputStream is = null;
        try {
            urlConn = (HttpURLConnection) NBSInstrumentation.openConnection(new URL(url).openConnection());
            // 30-second limits for connecting and for each read.
            urlConn.setConnectTimeout(30000);
            urlConn.setReadTimeout(30000);
            urlConn.setRequestProperty("Content-Type", "text/plain;charset=UTF-8");
            urlConn.setRequestProperty("Cookie", sessionID);
            is = urlConn.getInputStream();
            // The stream is opened before the folder is created, so a connection error leaves the
            // folder untouched.
            FileUtils.createOrExistsDir(downloadDir);
            File f = new File(downloadDir, fileName);
            // Any old copy is deleted before the status is checked, so a non-200 reply still
            // leaves no file behind.
            if (f.exists()) {
                f.delete();
            }
            downFileName = fileName;
            // Only exactly 200 counts: a 206 or 204 reply yields null even with a body.
            if (HttpURLConnection.HTTP_OK == urlConn.getResponseCode()) {
                saveToFile(fileName, is);
            } else {
                downFileName = null;
            }
        } catch (Exception e) {
            downFileName = null;
            LogUtils.e(e);
        } finally {
            // The stream is closed before disconnecting; errors from either are only logged.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    LogUtils.e(e);
                }
            }

            if (urlConn != null) {
                try {
                    urlConn.disconnect();
                } catch (Exception e) {
                    LogUtils.e(e);
                }
            }

        }

        return downFileName;
    }


    @Override
    public void onPostExecute(String s) {
        super.onPostExecute(s);
        closeProgressDialog();

        // Every cause of failure, not only a timeout, is reported with the same network-timeout
        // text.
        if (s == null) {
            if (downloadListener != null) {
                downloadListener.failure("网络连接超时，请检查您的网络环境");
            }
            return;
        }
        // Rebuilds the path from `downloadDir` and the returned name, which is where `saveToFile`
        // wrote it.
        File f = new File(downloadDir, s);
        if (downloadListener != null) {
            downloadListener.success(f);
        }

    }

    @Override
    public void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    /**
     * Callback for the task's outcome: `success` receives the saved file, while `failure` receives
     * a user-facing message.
     */
    public interface BrowserDownloadListener {
        void success(File file);

        void failure(String errorMsg);
    }
}
