/*
 * Runs a full-screen camera page that decodes barcodes or QR codes and reports each outcome
 * through a callback taken from ScanCodeBundleContainer; the user can also pick a gallery image or
 * type a code by hand. onCreate reads options from the launching intent, wires the buttons and
 * starts a timeout message on a static ActivityHandler that repeats a tip while nothing is
 * recognised. The camera opens once a surface exists, either from onResume or from surfaceCreated.
 * handleDecode cancels the timeout, vibrates and passes the result to onScanResult, which reports
 * success or failure and may close the page through the static closePage.
 */
package com.calsalia.app.maia.scancode.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.google.zxing.Result;
import com.calsalia.app.maia.base.biz.service.ScanCodeService;
import com.calsalia.app.maia.base.common.scancode.MaiaBarcodeFormat;
import com.calsalia.app.maia.base.common.scancode.MaiaResult;
import com.calsalia.app.maia.base.common.scancode.SupportType;
import com.calsalia.app.maia.base.util.ActivityUtils;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.base.util.StringUtils;
import com.calsalia.app.maia.core.util.FileUtils;
import com.calsalia.app.maia.core.util.Glide4Engine;
import com.calsalia.app.maia.core.util.MainThreadPostUtils;
import com.calsalia.app.maia.scancode.R;
import com.calsalia.app.maia.scancode.store.ScanCodeBundleContainer;
import com.calsalia.app.maia.scancode.util.ViewUtils;
import com.calsalia.app.maia.scancode.view.ScanCodeDialogView;
import com.calsalia.app.maia.scancode.view.ViewfinderView;
import com.calsalia.app.maia.scancode.zxing.camera.CameraManager;
import com.calsalia.app.maia.scancode.zxing.decoding.CaptureActivityHandler;
import com.calsalia.app.maia.scancode.zxing.decoding.InactivityTimer;
import com.calsalia.app.maia.scancode.zxing.decoding.QRCodeParser;
import com.calsalia.app.maia.scancode.zxing.decoding.QrCodeAsyncTask;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.ui.MatisseActivity;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

@Route(path = "/maia_scancode/page/capturezxing")
@NBSInstrumented
public class ZXCaptureActivity extends FragmentActivity implements SurfaceHolder.Callback {
    /**
     * Selects the decode formats passed to QRCodeParser.getDecodeFormats, the default label and
     * the failure text; onCreate replaces it from the "supportType" extra, read as an enum
     * ordinal.
     */
    public SupportType mSupportType = SupportType.All;

    //扫描成功后，播放间隔时间
    public static final long VIBRATE_DURATION = 200L;

    /**
     * Request code for the image picker, matched again in onActivityResult.
     */
    public static final int CODE_PHOTO_CHOOSE = 101;

    /**
     * True from surfaceCreated until surfaceDestroyed; onResume and initScanFunction open the
     * camera directly only while it is true, otherwise they wait for surfaceCreated.
     */
    public boolean mIsHasSurface;
    /**
     * handleDecode vibrates only while this is true; onResume and initScanFunction set it.
     */
    public boolean mIsVibrate;
    public InactivityTimer mInactivityTimer;
    /**
     * Built in initCamera only when null, and torn down and nulled in onPause so the next resume
     * builds a fresh one.
     */
    public CaptureActivityHandler mCaptureActivityHandler;
    public ViewfinderView mViewfinderView;
    public ImageView mFlashView;
    public ImageView mClosedView;
    public ImageView mInputCodeBtnView;
    public LinearLayout mLvFlushView;
    public LinearLayout mLvManuallyEnterView;
    public LinearLayout mLvAlbumImgView;
    public ScanCodeDialogView mScanCodeDialogView;

    /**
     * Static so that the static closePage and closePageDelayed can reach the live activity through
     * its weak reference; each onCreate replaces it with a handler for the newest instance.
     */
    public static ActivityHandler mActivityHandler;

    /**
     * The "what" code of the timeout message; it is removed whenever scanning succeeds, fails or
     * the page is left.
     */
    public static final int MESSAGE_WAIT = 10001;
    /**
     * 2 * 60 * 1000 = 120000 ms, so the default timeout is two minutes.
     */
    public static final long DEFALUT_TIME = 2 * 60 * 1000;
    public long mTimeout = DEFALUT_TIME;
    public String mTimeoutTips = "无法识别，请重试";
    /**
     * 0, the default, closes the page after a successful scan or manual entry; any other value
     * keeps scanning.
     */
    public int mAutoCancel;
    public ScanCodeService.Callback mCallback;
    public String mScanningTip;

    /**
     * FLAG_ACTIVITY_NEW_TASK is added only for a non-Activity context, because Android requires it
     * when starting an activity from outside an activity.
     */
    public static void launch(Context context, Bundle bundle) {
        Intent intent = new Intent(context, ZXCaptureActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideStatusNavigationBar();

        Intent appIntent = getIntent();
        // These defaults apply only when there is no intent; with an intent, a missing string
        // extra becomes null, which setViewIcon and setSgowInputViewIcon treat as their own
        // defaults.
        String isShowTorch = "1";
        String isShowInput = "0";
        String onlyFromCamera = "1";
        if (appIntent != null) {
            // An out-of-range ordinal throws ArrayIndexOutOfBoundsException, which is caught, so
            // mSupportType stays All.
            try {
                mSupportType = SupportType.values()[appIntent.getIntExtra("supportType", SupportType.All.ordinal())];
            } catch (Exception e) {
                e.printStackTrace();
            }
            mTimeout = appIntent.getLongExtra("timeout", DEFALUT_TIME);
            String timeoutTips = appIntent.getStringExtra("timeoutTips");
            if (timeoutTips != null) {
                mTimeoutTips = timeoutTips;
            }
            mAutoCancel = appIntent.getIntExtra("autoCancel", 0);
            isShowTorch = appIntent.getStringExtra("isShowTorch");
            isShowInput = appIntent.getStringExtra("isShowInput");
            onlyFromCamera = appIntent.getStringExtra("onlyFromCamera");
            mScanningTip = appIntent.getStringExtra("scanningTip");
        }

        setContentView(R.layout.layout_activity_zxing_scan_code);

        // Must run before any CameraManager.get() call in the later lifecycle methods.
        CameraManager.init(this.getApplication()); //初始化 CameraManager
        mViewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_content);
        mInactivityTimer = new InactivityTimer(this);

        mClosedView = (ImageView) findViewById(R.id.iv_back_closed);
        mFlashView = (ImageView) findViewById(R.id.iv_flush);
        mInputCodeBtnView = (ImageView) findViewById(R.id.iv_input_code);
        ImageView mAlbumImageView = (ImageView) findViewById(R.id.iv_album);
        mLvFlushView = findViewById(R.id.lv_flush_view);
        mLvManuallyEnterView = findViewById(R.id.lv_input_code_view);
        mLvAlbumImgView = findViewById(R.id.lv_album_img_view);

        // A non-empty scanningTip overrides the tip text of the support type.
        mViewfinderView.setLabelText(TextUtils.isEmpty(mScanningTip) ? mSupportType.getTips() : mScanningTip);

        // For example, isShowTorch "1" or null shows the torch button and "0" hides it; the album
        // button follows onlyFromCamera under the same rule.
        setViewIcon(mLvFlushView, isShowTorch);
        setViewIcon(mLvAlbumImgView, onlyFromCamera);
        setSgowInputViewIcon(mLvManuallyEnterView, isShowInput);

        mFlashView.setOnClickListener(v -> clickFlashlight(v));
        mAlbumImageView.setOnClickListener(v -> clickImage(v));
        mInputCodeBtnView.setOnClickListener(v -> showScanDialogView());
        // The close button first removes the pending timeout so no tip appears after leaving, then
        // notifies onCancel and closes the page.
        mClosedView.setOnClickListener(v -> {
                    if (mActivityHandler != null) {
                        mActivityHandler.removeMessages(MESSAGE_WAIT);
                    }
                    if (mCallback != null) {
                        mCallback.onCancel();
                    }
                    closePage();
                }
        );

        mIsHasSurface = false;

        // The callback and the handler are set last, and the first timeout fires mTimeout ms after
        // creation.
        mCallback = ScanCodeBundleContainer.getInstance().getCallback();
        mActivityHandler = new ActivityHandler(this);
        mActivityHandler.sendEmptyMessageDelayed(MESSAGE_WAIT, mTimeout);
    }


    /**
     * The immersive-sticky flags hide the status and navigation bars; onRestart applies them again
     * so the page is full-screen after returning from another screen.
     */
    private void hideStatusNavigationBar() {
        if (getWindow() == null) {
            return;
        }
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Shows the view when the flag is null, empty or "1"; any other value, such as "0", hides it.
     */
    private void setViewIcon(LinearLayout view, String isShow) {
        if (TextUtils.isEmpty(isShow) || TextUtils.equals(isShow, "1")) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * The opposite default of setViewIcon: hidden when the flag is null, empty or "0", and shown
     * for any other value, such as "1".
     */
    private void setSgowInputViewIcon(LinearLayout view, String isShow) {
        if (TextUtils.isEmpty(isShow) || TextUtils.equals(isShow, "0")) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        hideStatusNavigationBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateSwitch();

        SurfaceView surfaceView = findViewById(R.id.scanner_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (mIsHasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        mIsVibrate = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mCaptureActivityHandler != null) {
            mCaptureActivityHandler.quitSynchronously();
            mCaptureActivityHandler = null;
        }
        CameraManager.get().closeDriver();
        CameraManager.get().closeFlash();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (CameraManager.get().getSwitch()) {
            CameraManager.get().closeFlash();
        }
    }

    @Override
    public void onDestroy() {
        if (mInactivityTimer != null){
            mInactivityTimer.shutdown();
        }
        super.onDestroy();
    }

    /**
     * Back behaves like the close button; returning true consumes the key so the default back
     * handling does not also run.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mActivityHandler != null) {
                mActivityHandler.removeMessages(MESSAGE_WAIT);
            }
            if (mCallback != null) {
                mCallback.onCancel();
            }
            closePage();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Holds the activity weakly so a pending delayed message does not keep a destroyed page in
     * memory. Each message reaching handleMessage shows the timeout tip; the Runnable posted by
     * closePageDelayed runs as a callback and bypasses handleMessage.
     */
    public static class ActivityHandler extends Handler {
        public WeakReference<ZXCaptureActivity> reference;

        public ActivityHandler(ZXCaptureActivity captureActivity) {
            reference = new WeakReference<>(captureActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (reference == null) {
                return;
            }

            ZXCaptureActivity captureActivity = reference.get();
            if (captureActivity == null) {
                return;
            }

            captureActivity.showTimeoutTips();
        }
    }

    /**
     * Shows the tip and schedules the next one only when the toast's view detaches, so with the
     * default 120000 ms the tip returns two minutes after the previous toast disappears. On a
     * destroyed activity it removes pending messages and stops the loop.
     */
    private void showTimeoutTips() {
        if (ActivityUtils.isActivityDestroyed(this)) {
            mActivityHandler.removeMessages(MESSAGE_WAIT);
            return;
        }

        MainThreadPostUtils.toast(mTimeoutTips, new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {

            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                if (mActivityHandler != null) {
                    mActivityHandler.sendEmptyMessageDelayed(MESSAGE_WAIT, mTimeout);
                }
            }
        });
    }

    public void drawViewfinder() {
        mViewfinderView.drawViewfinder();
    }

    public ViewfinderView getViewfinderView() {
        return mViewfinderView;
    }

    public Handler getCaptureActivityHandler() {
        return mCaptureActivityHandler;
    }

    /**
     * If opening the driver throws, the method returns without creating a decoding handler, so no
     * scanning starts. The handler decodes only the formats allowed by mSupportType.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException ex) {
            return;
        }
        if (mCaptureActivityHandler == null) {
            mCaptureActivityHandler = new CaptureActivityHandler(this, QRCodeParser.getDecodeFormats(mSupportType), null);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        if (!mIsHasSurface) {
            mIsHasSurface = true;
            initCamera(surfaceHolder);
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        mIsHasSurface = false;
    }

    /**
     * Handler scan result
     *
     * @param result
     */
    public void handleDecode(Result result) {
        // Resets the inactivity timer and cancels the pending timeout. A vibration error is only
        // logged, so the result is still delivered.
        if (mInactivityTimer != null) {
            mInactivityTimer.onActivity();
        }

        //取消等待
        if (mActivityHandler != null) {
            mActivityHandler.removeMessages(MESSAGE_WAIT);
        }

        try {
            if (mIsVibrate) {
                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(VIBRATE_DURATION);
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }

        onScanResult(result);
    }

    /**
     * Toggles the flash first, then redraws the icon from the state CameraManager reports.
     */
    private void clickFlashlight(View v) {
        CameraManager.get().switchFlash(this);
        updateSwitch();
    }

    private void clickImage(View v) {
        choosePhoto(this);
    }

    /**
     * Opens a single-image picker; the chosen image comes back to onActivityResult under
     * CODE_PHOTO_CHOOSE.
     */
    private void choosePhoto(FragmentActivity activity) {
        Matisse.from(activity)
                .choose(MimeType.ofImage(), false)
                .showSingleMediaType(true)
                .countable(true)
                .maxSelectable(1)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .theme(R.style.Matisse_Dracula)
                .imageEngine(new Glide4Engine())
                .forResult(CODE_PHOTO_CHOOSE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.d(this.hashCode() + "|" + requestCode + "|" + resultCode);
        // Only the picker result is handled; a null intent or an empty selection does nothing, and
        // since at most one image is selectable only the first URI is used.
        if (requestCode == CODE_PHOTO_CHOOSE) {
            if (data == null) {
                return;
            }
            List<Uri> uris = data.getParcelableArrayListExtra(
                    MatisseActivity.EXTRA_RESULT_SELECTION);
            if (uris == null || uris.isEmpty()) {
                return;
            }
            Uri uri = uris.iterator().next();
            LogUtils.d("图片uri|" + uri);
            String path = FileUtils.getRealFilePath(this, uri);
            LogUtils.d("图片path|" + path);

            // A resolved file path is handed to QrCodeAsyncTask with the current support type; an
            // empty path shows a toast instead.
            if (StringUtils.isNotEmpty(path)) {
                QrCodeAsyncTask qrCodeAsyncTask = new QrCodeAsyncTask(this, path, mSupportType);
                qrCodeAsyncTask.execute();
            } else {
                MainThreadPostUtils.toast("选择文件路径为空");
            }
        }
    }

    /**
     * A null result means decoding failed. QR_CODE gets a QR-specific message, while BAR_CODE, All
     * and any other type keep the generic barcode message. The failure goes to onFail with code
     * 1001 and restarts the timeout, so the next tip counts from this failure.
     */
    private void onScanResult(Result result) {
        if (result == null) {
            String failTips = "无法识别图片中的条码";
            switch (mSupportType) {
                case QR_CODE:
                    failTips = "无法识别图片中的二维码";
                    break;
                case BAR_CODE:
                case All:
                default:
            }

            if (mCallback != null) {
                mCallback.onFail(1001, failTips);
            }
            if (mActivityHandler != null) {
                mActivityHandler.removeMessages(MESSAGE_WAIT);
                mActivityHandler.sendEmptyMessageDelayed(MESSAGE_WAIT, mTimeout);
            }

            MainThreadPostUtils.toast(failTips);
        } else {
            // On success, the result is converted for the callback and the timeout is cancelled;
            // the page closes only when mAutoCancel is 0.
            if (mCallback != null) {
                mCallback.onSuccess(buildTargetResult(result));
            }

            if (mActivityHandler != null) {
                mActivityHandler.removeMessages(MESSAGE_WAIT);
            }

            if (mAutoCancel == 0) {
                closePage();
            }
        }
    }

    /**
     * The format is mapped by position, so the leading constants of MaiaBarcodeFormat must keep
     * zxing's BarcodeFormat order; a null result gives null.
     */
    public MaiaResult buildTargetResult(Result result) {
        if (result == null) {
            return null;
        }
        MaiaResult mazeResult = new MaiaResult();
        mazeResult.setText(result.getText());
        mazeResult.setFormat(MaiaBarcodeFormat.values()[result.getBarcodeFormat().ordinal()]);
        return mazeResult;
    }

    /**
     * Finds the activity through the static handler's weak reference. It does nothing when there
     * is no handler, the activity has been collected or it is already finishing, so repeated calls
     * finish it only once.
     */
    public static void closePage() {
        Activity activity = mActivityHandler == null ? null : mActivityHandler.reference.get();
        if (activity == null) {
            return;
        }

        if (activity.isFinishing()) {
            return;
        }
        // Hides the keyboard first, which the manual-entry dialog may have opened.
        ViewUtils.hideSoftKeyboard(activity);

        activity.finish();
    }

    /**
     * Runs closePage after 400 ms through the static handler; it is used after a manual entry is
     * confirmed.
     */
    public static void closePageDelayed() {
        mActivityHandler.postDelayed(() -> closePage(), 400);
    }

    private void updateSwitch() {
        // Chooses the on or off flash icon from the torch state CameraManager reports.
        boolean isOn = CameraManager.get().getSwitch();
        LogUtils.i("@@@@@@@@@@@@@@@@@@|updateSwitch|" + isOn);

        if (isOn) {
            mFlashView.setImageResource(R.mipmap.ic_scan_code_flash_on);
        } else {
            mFlashView.setImageResource(R.mipmap.ic_scan_code_flash_off);
        }
    }

    /**
     * Turns the flash off before the dialog opens. Cancelling resumes scanning. Confirming with
     * text reports a MANUALLY_ENTER result, while empty text is only logged. Either way, the page
     * then closes after a delay when mAutoCancel is 0, and scanning resumes otherwise.
     */
    private void showScanDialogView() {
        if (CameraManager.get().getSwitch()) {
            CameraManager.get().closeFlash();
            updateSwitch();
        }

        ScanCodeDialogView.Builder builder = new ScanCodeDialogView.Builder(this);
        builder.setClickListener(new ScanCodeDialogView.DialogClickListener() {
            @Override
            public void onClickCancel() {
                initScanFunction();
            }

            @Override
            public void onClickConfirm(String text) {
                if (!TextUtils.isEmpty(text)) {
                    LogUtils.d("拿到输入的内容了....." + text);
                    if (mCallback != null) {
                        MaiaResult result = new MaiaResult();
                        result.setFormat(MaiaBarcodeFormat.MANUALLY_ENTER);
                        result.setText(text);
                        mCallback.onSuccess(result);
                    }
                } else {
                    LogUtils.d("输入内容为空.....");
                }

                if (mAutoCancel == 0) {
                    closePageDelayed();
                } else {
                    initScanFunction();
                }
            }
        });
        mScanCodeDialogView = builder.show();
    }

    /**
     * Repeats the camera part of onResume: it opens the camera now if a surface exists, otherwise
     * it waits for surfaceCreated, and it re-enables vibration.
     */
    private void initScanFunction() {
        SurfaceView surfaceView = findViewById(R.id.scanner_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (mIsHasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        mIsVibrate = true;
    }

}
