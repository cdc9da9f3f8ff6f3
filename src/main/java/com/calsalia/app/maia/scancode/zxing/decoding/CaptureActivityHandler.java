/*
 * Runs the scan loop between the thread that constructs this handler and a background decode
 * thread. The constructor builds ZXing hints, starts the decode thread, starts the camera preview
 * and requests the first frame. Each frame reaches the decode thread as DECODE; that thread
 * rotates and decodes it, then answers here with DECODE_SUCCEEDED or DECODE_FAILED. A failure
 * requests the next frame. A success hands the Result to the activity and stops requesting until
 * RESTART_PREVIEW arrives. CameraManager must already be initialised and its driver opened.
 */
package com.calsalia.app.maia.scancode.zxing.decoding;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.calsalia.app.maia.scancode.activity.ZXCaptureActivity;
import com.calsalia.app.maia.scancode.zxing.camera.CameraManager;

import java.util.Hashtable;
import java.util.Vector;

/**
 * 扫码页主线程 Handler：驱动预览取帧，在解码线程中识别，结果回到页面
 */
public final class CaptureActivityHandler extends Handler {

    /**
     * Message codes shared by this handler and the decode thread's handler.
     */
    public static final int DECODE = 1;
    public static final int DECODE_SUCCEEDED = 2;
    public static final int DECODE_FAILED = 3;
    public static final int RESTART_PREVIEW = 4;
    public static final int QUIT = 5;

    /**
     * PREVIEW means a frame request is outstanding, SUCCESS means none is, and DONE means shut
     * down.
     */
    private enum State {PREVIEW, SUCCESS, DONE}

    private final ZXCaptureActivity mActivity;
    private final DecodeThread mDecodeThread;
    private State mState;

    public CaptureActivityHandler(ZXCaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        mActivity = activity;
        Hashtable<DecodeHintType, Object> hints = new Hashtable<>();
        if (decodeFormats != null && !decodeFormats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        mDecodeThread = new DecodeThread(this, hints);
        mDecodeThread.start();
        // Starting in SUCCESS lets restartPreviewAndDecode below pass its check and request the
        // first frame.
        mState = State.SUCCESS;
        // The preview must run first, since requestPreviewFrame returns without requesting
        // otherwise.
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        // After quitSynchronously, late results from the decode thread are dropped.
        if (mState == State.DONE) {
            return;
        }
        switch (message.what) {
            case RESTART_PREVIEW:
                restartPreviewAndDecode();
                break;
            case DECODE_SUCCEEDED:
                // Stays in SUCCESS without requesting another frame; scanning resumes only when
                // RESTART_PREVIEW is handled.
                mState = State.SUCCESS;
                mActivity.handleDecode((Result) message.obj);
                break;
            case DECODE_FAILED:
                // 未识别，继续取下一帧
                mState = State.PREVIEW;
                // getHandler blocks until the decode thread has created its handler.
                CameraManager.get().requestPreviewFrame(mDecodeThread.getHandler(), DECODE);
                break;
            default:
                break;
        }
    }

    /**
     * Marks DONE first so anything handled afterwards is dropped, and stops the preview so the
     * pending one-shot callback is cleared. It then asks the decode looper to quit and waits up to
     * 500 ms for the thread.
     */
    public void quitSynchronously() {
        mState = State.DONE;
        CameraManager.get().stopPreview();
        Message.obtain(mDecodeThread.getHandler(), QUIT).sendToTarget();
        try {
            mDecodeThread.join(500L);
        } catch (InterruptedException ignored) {
        }
        // Removes results the decode thread already queued here, because it can still post while
        // finishing.
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }

    private void restartPreviewAndDecode() {
        // Requiring SUCCESS keeps a restart during PREVIEW from issuing a second request while one
        // frame is outstanding.
        if (mState == State.SUCCESS) {
            mState = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(mDecodeThread.getHandler(), DECODE);
            mActivity.drawViewfinder();
        }
    }

    /**
     * 解码线程
     */
    private static final class DecodeThread extends Thread {
        private final CaptureActivityHandler mResultHandler;
        /**
         * Used only on the decode thread; the reset after each frame clears per-decode state.
         */
        private final MultiFormatReader mReader = new MultiFormatReader();
        private Handler mHandler;
        private final Object mLock = new Object();

        DecodeThread(CaptureActivityHandler resultHandler, Hashtable<DecodeHintType, Object> hints) {
            mResultHandler = resultHandler;
            mReader.setHints(hints);
        }

        /**
         * Blocks the caller until run has published mHandler. Interrupts are swallowed and the
         * wait continues.
         */
        Handler getHandler() {
            synchronized (mLock) {
                while (mHandler == null) {
                    try {
                        mLock.wait();
                    } catch (InterruptedException ignored) {
                    }
                }
                return mHandler;
            }
        }

        @Override
        public void run() {
            Looper.prepare();
            // Created after Looper.prepare so it binds to this thread's looper, then published
            // under mLock with notifyAll to wake getHandler.
            synchronized (mLock) {
                mHandler = new Handler() {
                    @Override
                    public void handleMessage(Message message) {
                        if (message.what == DECODE) {
                            decode((byte[]) message.obj, message.arg1, message.arg2);
                        } else if (message.what == QUIT) {
                            // Quitting the looper returns from Looper.loop and ends the thread,
                            // which the join in quitSynchronously waits for.
                            Looper.myLooper().quit();
                        }
                    }
                };
                mLock.notifyAll();
            }
            Looper.loop();
        }

        private void decode(byte[] data, int width, int height) {
            // 相机数据为横向，旋转90度后按竖屏识别
            byte[] rotated = new byte[width * height];
            // Copies only the first width×height bytes, the Y plane of the default NV21 preview,
            // rotated 90° clockwise. With width 4 and height 2, data[1] (x=1, y=0) lands at
            // rotated[1*2+2-0-1] = rotated[3].
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    rotated[x * height + height - y - 1] = data[x + y * width];
                }
            }
            Result result = null;
            try {
                // Width and height are swapped because the rotated image is height wide and width
                // tall; the crop covers the whole image.
                PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated, height, width, 0, 0, height, width, false);
                result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException | IllegalArgumentException ignored) {
            } finally {
                // Runs whether or not decoding succeeded, so the reader is ready for the next
                // frame.
                mReader.reset();
            }
            // A null result, including one caused by a caught ReaderException or
            // IllegalArgumentException, is reported as DECODE_FAILED.
            Message.obtain(mResultHandler, result != null ? DECODE_SUCCEEDED : DECODE_FAILED, result).sendToTarget();
        }
    }
}
