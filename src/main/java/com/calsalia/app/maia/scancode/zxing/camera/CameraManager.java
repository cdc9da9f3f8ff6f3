/*
 * Process-wide holder of the single legacy Camera. init creates the singleton once from the
 * Application, and get returns it, or null before init. The expected order is openDriver, which
 * opens and configures the camera on first use, then startPreview, repeated requestPreviewFrame
 * calls, stopPreview and closeDriver. Each frame request installs a one-shot callback that posts
 * the preview bytes, with the preview width and height, to the caller's Handler. Instance methods
 * that change camera or flash state are synchronized on the instance.
 */
package com.calsalia.app.maia.scancode.zxing.camera;

import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.IOException;
import java.util.List;

/**
 * 相机管理：打开/关闭相机、预览、取帧、闪光灯
 */
@SuppressWarnings("deprecation")
public final class CameraManager {

    /**
     * Set once by init; get returns null until then.
     */
    private static CameraManager sCameraManager;

    private final Context mContext;
    /**
     * Null while closed. openDriver opens the camera only when this is null, and closeDriver
     * releases it and nulls it.
     */
    private Camera mCamera;
    /**
     * Makes start and stop run once per state, and requestPreviewFrame skips its request while
     * this is false.
     */
    private boolean mPreviewing;
    private boolean mFlashOn;
    /**
     * Preview size as read back from the camera after configuration; it is sent as arg1/arg2 with
     * each frame.
     */
    private Point mPreviewSize;

    public static void init(Application application) {
        if (sCameraManager == null) {
            sCameraManager = new CameraManager(application);
        }
    }

    public static CameraManager get() {
        return sCameraManager;
    }

    private CameraManager(Context context) {
        mContext = context;
    }

    /**
     * Configures the camera only on the first open. Later calls just bind the given surface, so a
     * recreated SurfaceHolder can be attached without reopening.
     */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (mCamera == null) {
            // Camera.open() opens the first back-facing camera and returns null when the device
            // has none.
            mCamera = Camera.open();
            if (mCamera == null) {
                throw new IOException("Camera open failed");
            }
            Camera.Parameters parameters = mCamera.getParameters();
            Camera.Size size = findBestPreviewSize(parameters);
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
            }
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Prefers continuous-picture focus and falls back to auto; if neither is supported the
            // default mode stays. requestPreviewFrame triggers autoFocus only in auto mode.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            mCamera.setParameters(parameters);
            // Read back after setParameters, so mPreviewSize matches what the driver applied, also
            // when no best size was found.
            Camera.Size previewSize = mCamera.getParameters().getPreviewSize();
            mPreviewSize = new Point(previewSize.width, previewSize.height);
            // 竖屏显示
            mCamera.setDisplayOrientation(90);
        }
        mCamera.setPreviewDisplay(holder);
    }

    public synchronized void closeDriver() {
        if (mCamera != null) {
            // Stops the preview before release so mPreviewing is cleared. mFlashOn is reset so
            // getSwitch reports off once the camera is gone.
            stopPreview();
            mCamera.release();
            mCamera = null;
            mFlashOn = false;
        }
    }

    public synchronized void startPreview() {
        if (mCamera != null && !mPreviewing) {
            mCamera.startPreview();
            mPreviewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (mCamera != null && mPreviewing) {
            // Clears any pending one-shot callback so no frame is posted after the preview stops.
            mCamera.setOneShotPreviewCallback(null);
            mCamera.stopPreview();
            mPreviewing = false;
        }
    }

    /**
     * 取一帧预览数据，通过 handler 发送 message(what, width, height, data)
     */
    public synchronized void requestPreviewFrame(final Handler handler, final int what) {
        // Without an open, previewing camera nothing is requested, and no DECODE message will
        // arrive for this call.
        if (mCamera == null || !mPreviewing) {
            return;
        }
        // The one-shot callback yields at most one frame per request, so the caller must ask again
        // for the next frame.
        mCamera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                // The frame bytes go in obj, with the width in arg1 and the height in arg2.
                if (handler != null && mPreviewSize != null) {
                    Message message = handler.obtainMessage(what, mPreviewSize.x, mPreviewSize.y, data);
                    message.sendToTarget();
                }
            }
        });
        String focusMode = mCamera.getParameters().getFocusMode();
        // Auto mode does not refocus by itself, so each frame request starts a focus pass; a
        // RuntimeException from autoFocus is ignored.
        if (Camera.Parameters.FOCUS_MODE_AUTO.equals(focusMode)) {
            try {
                mCamera.autoFocus(null);
            } catch (RuntimeException ignored) {
            }
        }
    }

    public boolean getSwitch() {
        return mFlashOn;
    }

    public synchronized void switchFlash(Context context) {
        // Toggles from the recorded state, so it relies on mFlashOn matching the hardware.
        setFlash(!mFlashOn);
    }

    public synchronized void closeFlash() {
        setFlash(false);
    }

    /**
     * mFlashOn changes only when the requested mode is supported and applied; an unsupported mode
     * leaves it as it was. A closed camera or a RuntimeException sets it to false.
     */
    private void setFlash(boolean on) {
        if (mCamera == null) {
            mFlashOn = false;
            return;
        }
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            List<String> flashModes = parameters.getSupportedFlashModes();
            String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
            if (flashModes != null && flashModes.contains(mode)) {
                parameters.setFlashMode(mode);
                mCamera.setParameters(parameters);
                mFlashOn = on;
            }
        } catch (RuntimeException e) {
            mFlashOn = false;
        }
    }

    /**
     * 选择与屏幕比例最接近的预览尺寸（相机为横向，屏幕宽高互换比较）
     */
    private Camera.Size findBestPreviewSize(Camera.Parameters parameters) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Point screen = new Point();
        wm.getDefaultDisplay().getSize(screen);
        // Camera sizes are landscape, so the ratio is always the long screen side over the short
        // one, whatever the rotation.
        int screenLong = Math.max(screen.x, screen.y);
        int screenShort = Math.min(screen.x, screen.y);
        float screenRatio = (float) screenLong / screenShort;
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            // Skips sizes with fewer pixels than 480×320, or wider than 1.5 times the screen's
            // long side (2880 for a 1920-wide screen).
            if (size.width * size.height < 480 * 320 || size.width > screenLong * 1.5f) {
                continue;
            }
            float diff = Math.abs((float) size.width / size.height - screenRatio);
            // On a 1920×1080 screen (ratio 1.778), 1280×720 gives a diff of 0 and beats 1440×1080
            // (diff 0.444). Ties go to the wider size.
            if (best == null || diff < bestDiff || (diff == bestDiff && size.width > best.width)) {
                best = size;
                bestDiff = diff;
            }
        }
        // If every size was filtered out, keeps the camera's current preview size.
        return best != null ? best : parameters.getPreviewSize();
    }
}
