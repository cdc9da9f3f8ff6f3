// Stand-in for Huawei Scan Kit (not served): the scanning view; a camera preview whose frames are
// decoded with ZXing inside the bounding box.
package com.huawei.hms.hmsscankit;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.google.zxing.PlanarYUVLuminanceSource;
import com.huawei.hms.ml.scan.HmsScan;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings("deprecation")
public class RemoteView extends FrameLayout implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private final Activity mActivity;
    private final Rect mBoundingBox;
    private final int mFormats;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mDecoder = Executors.newSingleThreadExecutor();
    private final AtomicBoolean mDecoding = new AtomicBoolean();
    private SurfaceView mSurface;
    private Camera mCamera;
    private boolean mSurfaceReady;
    private boolean mResumed;
    private boolean mLightOn;
    private OnResultCallback mResultCallback;
    private OnLightVisibleCallBack mLightCallback;

    private RemoteView(Builder builder) {
        super(builder.activity);
        mActivity = builder.activity;
        mBoundingBox = builder.boundingBox;
        mFormats = builder.formats;
    }

    public static class Builder {
        private Activity activity;
        private Rect boundingBox;
        private int formats;

        public Builder setContext(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setBoundingBox(Rect rect) {
            boundingBox = rect;
            return this;
        }

        public Builder setFormat(int format, int... formats) {
            this.formats = format;
            for (int f : formats) this.formats |= f;
            return this;
        }

        public RemoteView build() {
            return new RemoteView(this);
        }
    }

    public void setOnResultCallback(OnResultCallback callback) {
        mResultCallback = callback;
    }

    public void setOnLightVisibleCallback(OnLightVisibleCallBack callback) {
        mLightCallback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        mSurface = new SurfaceView(getContext());
        mSurface.getHolder().addCallback(this);
        addView(mSurface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void onStart() {
    }

    public void onResume() {
        mResumed = true;
        openCamera();
    }

    public void onPause() {
        mResumed = false;
        closeCamera();
    }

    public void onStop() {
    }

    public void onDestroy() {
        closeCamera();
        mDecoder.shutdownNow();
    }

    public boolean getLightStatus() {
        return mLightOn;
    }

    public void switchLight() {
        if (mCamera == null) return;
        try {
            Camera.Parameters p = mCamera.getParameters();
            mLightOn = !mLightOn;
            p.setFlashMode(mLightOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(p);
        } catch (RuntimeException e) {
            mLightOn = false;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        if (mResumed) openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
        closeCamera();
    }

    private void openCamera() {
        if (mCamera != null || !mSurfaceReady
                || ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) return;
        try {
            mCamera = Camera.open();
            if (mCamera == null) return;
            mCamera.setDisplayOrientation(90);
            Camera.Parameters p = mCamera.getParameters();
            if (p.getSupportedFocusModes() != null && p.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                mCamera.setParameters(p);
            }
            mCamera.setPreviewDisplay(mSurface.getHolder());
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
            if (mLightCallback != null) {
                // The flashlight button's visibility is reported once, when the camera opens, and
                // it depends only on torch support. Scan Kit instead raises this callback from the
                // ambient light level, showing the button when the scene turns dark.
                mLightCallback.onVisibleChanged(p.getSupportedFlashModes() != null
                        && p.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH));
            }
        } catch (Exception e) {
            closeCamera();
        }
    }

    private void closeCamera() {
        if (mCamera == null) return;
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
        mLightOn = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mResultCallback == null || !mDecoding.compareAndSet(false, true)) return;
        Camera.Size size = camera.getParameters().getPreviewSize();
        mDecoder.execute(() -> {
            try {
                // The preview is landscape and shown turned by 90 degrees: map the box back.
                int w = size.width, h = size.height;
                Rect box = new Rect(0, 0, w, h);
                if (mBoundingBox != null && getWidth() > 0 && getHeight() > 0) {
                    float sx = (float) w / getHeight(), sy = (float) h / getWidth();
                    box.set((int) (mBoundingBox.top * sx), (int) ((getWidth() - mBoundingBox.right) * sy),
                            (int) (mBoundingBox.bottom * sx), (int) ((getWidth() - mBoundingBox.left) * sy));
                    if (!box.intersect(0, 0, w, h)) box.set(0, 0, w, h);
                }
                HmsScan scan = ScanUtil.decode(new PlanarYUVLuminanceSource(data, w, h, box.left, box.top,
                        box.width(), box.height(), false), mFormats, false);
                if (scan != null) {
                    mMainHandler.post(() -> {
                        if (mResultCallback != null) mResultCallback.onResult(new HmsScan[]{scan});
                    });
                }
            } finally {
                mDecoding.set(false);
            }
        });
    }
}
