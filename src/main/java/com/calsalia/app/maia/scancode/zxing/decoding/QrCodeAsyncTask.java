/*
 * Decodes a code from an image file off the main thread and hands the outcome back to a capture
 * activity. doInBackground retries with smaller targets, then onPostExecute passes the result,
 * which may be null, to the activity if it is still alive.
 */
package com.calsalia.app.maia.scancode.zxing.decoding;

import android.os.AsyncTask;

import com.google.zxing.Result;
import com.calsalia.app.maia.base.common.scancode.SupportType;
import com.calsalia.app.maia.scancode.activity.ZXCaptureActivity;

import java.lang.ref.WeakReference;

public class QrCodeAsyncTask extends AsyncTask<String, Integer, Result> {

    public String path;
    public SupportType supportType;
    /**
     * Held weakly so that a pending task does not keep a closed activity in memory.
     */
    public WeakReference<ZXCaptureActivity> mWeakReference;

    public QrCodeAsyncTask(ZXCaptureActivity activity, String path, SupportType type) {
        mWeakReference = new WeakReference<>(activity);
        this.path = path;
        this.supportType = type;
    }

    private void handleResult(Result result) {
        ZXCaptureActivity activity = mWeakReference.get();
        if (activity != null && !activity.isFinishing()) {
            activity.handleDecode(result);
        }
    }

    @Override
    public Result doInBackground(String... strings) {
        // Tries 800x800 first, then 500x500, then zero size, which QRCodeParser maps to
        // height-based sampling. The varargs are ignored in favour of the path given to the
        // constructor.
        Result result = QRCodeParser.syncDecodeQRCodeCompress(path, supportType, 800, 800);
        if (result == null)
            result = QRCodeParser.syncDecodeQRCodeCompress(path, supportType, 500, 500);
        if (result == null)
            result = QRCodeParser.syncDecodeQRCodeCompress(path, supportType, 0, 0);
        return result;
    }

    @Override
    public void onPostExecute(Result result) {
        super.onPostExecute(result);
        handleResult(result);
    }
}
