/*
 * Implements the scan-code service. It opens a scanner page once camera and storage permissions
 * are granted, pauses or resumes a running scan through event-bus messages, builds barcode bitmaps
 * off the main thread, and manages result callbacks in a shared container. The openPage overloads
 * each fill in defaults and forward until they reach the nine-argument version. That version hides
 * the keyboard, packs the settings into a Bundle, requests permissions, and only then launches the
 * page. Because callbacks live in the ScanCodeBundleContainer singleton, a callback must be
 * registered before openPage is called for denial failures to reach it.
 */
package com.calsalia.app.maia.scancode.service;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsBuildBitmapOption;
import com.huawei.hms.ml.scan.HmsScanBase;
import com.calsalia.app.maia.base.biz.service.ScanCodeService;
import com.calsalia.app.maia.base.common.provider.PermissionProvider;
import com.calsalia.app.maia.base.common.provider.TopActivityProvider;
import com.calsalia.app.maia.base.common.scancode.LibraryType;
import com.calsalia.app.maia.base.common.scancode.MaiaBarcodeFormat;
import com.calsalia.app.maia.base.common.scancode.SupportType;
import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.entity.BuildBitmapOption;
import com.calsalia.app.maia.base.util.ActivityUtils;
import com.calsalia.app.maia.base.util.ExecutorUtils;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.core.util.MainThreadPostUtils;
import com.calsalia.app.maia.scancode.entity.ScanStateMessage;
import com.calsalia.app.maia.scancode.store.ScanCodeBundleContainer;
import com.calsalia.app.maia.scancode.util.JumpUtils;
import com.calsalia.app.maia.scancode.util.ViewUtils;

import com.tbruyelle.rxpermissions3.Permission;

import org.greenrobot.eventbus.EventBus;

/**
 * Registered under this ARouter path so callers can look the service up by route instead of
 * referencing the class directly.
 */
@Route(path = "/maia_scancode/service/scancode")
public class ScanCodeServiceImpl implements ScanCodeService {
    public final static String PERMISSION_CAMERA = Manifest.permission.CAMERA;//相机权限
    public final static String PERMISSION_WRITE_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;//读写权限
    public final static String PERMISSION_READ_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;//读权限
    /**
     * All three permissions are requested together in this order; the page is launched only if
     * every one of them is granted.
     */
    public final static String[] PERMISSIONS = {PERMISSION_WRITE_STORAGE, PERMISSION_READ_STORAGE, PERMISSION_CAMERA};

    @Override
    public void openPage(final LibraryType libraryType, final SupportType supportType, final int timeout, final String timeoutTips, final int autoCancel, final String onlyFromCamera, final String isShowTorch, final String isShowInput, final String scanningTip) {
        // The page is launched from whatever activity is currently on top, so calling this with no
        // live activity silently does nothing.
        final Activity activity = TopActivityProvider.getInstance().getTopActivity();
        // The callback is read once, here, and captured by the permission handlers, so a callback
        // registered after this call will not receive a permission-denied failure.
        final ScanCodeService.Callback mCallback = ScanCodeBundleContainer.getInstance().getCallback();

        // Permission requests need a FragmentActivity, so a destroyed activity or any other
        // activity type ends the call with no callback and no log.
        if (ActivityUtils.isActivityDestroyed(activity) || !(activity instanceof FragmentActivity)) {
            return;
        }

        // hide the soft keyboard before leaving the current page
        View view = activity.getWindow().getDecorView();
        if (view instanceof ViewGroup) {
            // ViewUtils.findEditText is handed the decor view to search; the keyboard is hidden
            // only when it returns a non-null EditText.
            EditText editText = ViewUtils.findEditText((ViewGroup) view);
            if (editText != null) {
                InputMethodManager imm = (InputMethodManager) GlobalConfig.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
            }
        }

        final Bundle bundle = new Bundle();
        // Enum settings are stored as ordinals, and a null argument falls back to SupportType.All
        // or LibraryType.HUAWEI.
        bundle.putInt("supportType", supportType == null ? SupportType.All.ordinal() : supportType.ordinal());
        // The library type is written with putLong, so the reading side must use getLong for this
        // key.
        bundle.putLong("libraryType", libraryType == null ? LibraryType.HUAWEI.ordinal() : libraryType.ordinal());
        // Seconds become milliseconds; multiplying by 1000L does the math in long so large values
        // do not overflow int, e.g. the default 120 becomes 120000.
        bundle.putLong("timeout", timeout * 1000L);
        bundle.putString("timeoutTips", timeoutTips);
        bundle.putInt("autoCancel", autoCancel);
        bundle.putString("isShowTorch", isShowTorch);
        bundle.putString("onlyFromCamera", onlyFromCamera);
        bundle.putString("isShowInput", isShowInput);
        // An empty or null scanningTip falls back to the support type's own tips text.
        bundle.putString("scanningTip", TextUtils.isEmpty(scanningTip) ? supportType.getTips() : scanningTip);

        if (activity instanceof FragmentActivity) {
            // PermissionProvider reports the outcome through these four handlers. Only grantAll
            // launches the page, while both kinds of denial report the same failure.
            PermissionProvider.getInstance().reqPermissions((FragmentActivity) activity, new PermissionProvider.ReqPermissionsResult() {
                @Override
                public void granted(Permission permission, int totalCount, int allowCount, int denyCount) {
                    // Called per granted permission; it only logs the running counts, e.g. "3|1|0"
                    // after the first grant of three.
                    LogUtils.d(totalCount + "|" + allowCount + "|" + denyCount);
                }

                @Override
                public void grantAll() {
                    // The same null-to-HUAWEI default as the Bundle is applied here, so the
                    // launched page and the stored libraryType agree.
                    JumpUtils.launch(activity, bundle, libraryType == null ? LibraryType.HUAWEI : libraryType);
                }

                @Override
                public void denied(Permission permission, int totalCount, int allowCount, int denyCount) {
                    doDeni(permission, mCallback);
                }

                @Override
                public void deniedAlways(final Permission permission, int totalCount, int allowCount, int denyCount) {
                    // A permanent denial is treated exactly like a one-time denial: error 2002, a
                    // toast, and no retry.
                    doDeni(permission, mCallback);
                }
            }, PERMISSIONS);
        } else {
            LogUtils.e("当前Activity为FragmentActivity类型");
        }
    }

    /**
     * Shared denial path. It notifies the captured callback if there is one, always shows a toast,
     * and logs which permission was refused.
     */
    private void doDeni(Permission permission, ScanCodeService.Callback mCallback) {
        if (mCallback != null) {
            mCallback.onFail(2002, "相机或存储权限未打开");
        }

        MainThreadPostUtils.toast("请开启相机和存储权限");

        LogUtils.d(permission.name);
    }


    @Override
    public void init(Context context) {
    }

    @Override
    public void onPauseScan() {
        // Type 1 means pause and type 0 means resume; the message is posted on the default
        // EventBus, so only subscribers registered there react.
        ScanStateMessage m = new ScanStateMessage();
        m.type = 1;
        EventBus.getDefault().post(m);
    }

    @Override
    public void onResumeScan() {
        ScanStateMessage m = new ScanStateMessage();
        m.type = 0;
        EventBus.getDefault().post(m);
    }

    @Override
    public void buildBitmap(String content, @NonNull MaiaBarcodeFormat type, BuildBitmapCallback callback) {
        // Uses the default option that BuildBitmapOption.create produces for this format, then
        // takes the same asynchronous path as the four-argument version.
        buildBitmap(content, type, BuildBitmapOption.create(type), callback);
    }

    @Override
    public void buildBitmap(final String content, @NonNull final MaiaBarcodeFormat barcodeFormat, @NonNull final BuildBitmapOption option, final BuildBitmapCallback callback) {
        // All generation work runs on ExecutorUtils, off the caller's thread, so this method
        // returns at once and every result arrives only through the callback.
        ExecutorUtils.submit(new Runnable() {
            @Override
            public void run() {
                // Error codes: 1001 empty content, 1002 unsupported format, 1003 the library
                // returned null, 1004 an exception, with its message as the text.
                if (TextUtils.isEmpty(content)) {
                    notifyFail(1001, "Content is empty");
                    return;
                }

                // Stays null for any format not matched below; the empty check that follows turns
                // that into error 1002 instead of a parse failure.
                String type = null;

                if (barcodeFormat == MaiaBarcodeFormat.QR_CODE) {
                    type = String.valueOf(HmsScanBase.QRCODE_SCAN_TYPE);
                } else if (barcodeFormat == MaiaBarcodeFormat.AZTEC) {
                    type = String.valueOf(HmsScanBase.AZTEC_SCAN_TYPE);
                } else if (barcodeFormat == MaiaBarcodeFormat.DATA_MATRIX) {
                    type = String.valueOf(HmsScanBase.DATAMATRIX_SCAN_TYPE);
                } else if (barcodeFormat == MaiaBarcodeFormat.PDF_417) {
                    type = String.valueOf(HmsScanBase.PDF417_SCAN_TYPE);
                } else if (barcodeFormat == MaiaBarcodeFormat.CODE_93) {
                    type = String.valueOf(HmsScanBase.CODE93_SCAN_TYPE);
                } else if (barcodeFormat == MaiaBarcodeFormat.CODE_39) {
                    type = String.valueOf(HmsScanBase.CODE39_SCAN_TYPE);
                } else if (barcodeFormat == MaiaBarcodeFormat.CODE_128) {
                    type = String.valueOf(HmsScanBase.CODE128_SCAN_TYPE);
                } else if (barcodeFormat == MaiaBarcodeFormat.EAN_13) {
                    type = String.valueOf(HmsScanBase.EAN13_SCAN_TYPE);
                } else if (barcodeFormat == MaiaBarcodeFormat.EAN_8) {
                    type = String.valueOf(HmsScanBase.EAN8_SCAN_TYPE);
                } else if (barcodeFormat == MaiaBarcodeFormat.ITF) {
                    type = String.valueOf(HmsScanBase.ITF14_SCAN_TYPE);
                } else if (barcodeFormat == MaiaBarcodeFormat.UPC_A) {
                    type = String.valueOf(HmsScanBase.UPCCODE_A_SCAN_TYPE);
                } else if (barcodeFormat == MaiaBarcodeFormat.UPC_E) {
                    type = String.valueOf(HmsScanBase.UPCCODE_E_SCAN_TYPE);
                } else if (barcodeFormat == MaiaBarcodeFormat.CODABAR) {
                    type = String.valueOf(HmsScanBase.CODABAR_SCAN_TYPE);
                }

                if (TextUtils.isEmpty(type)) {
                    notifyFail(1002, "The type  of " + barcodeFormat.toString() + " is not supported");
                    return;
                }

                try {
                    HmsBuildBitmapOption hmsBuildBitmapOption;
                    // A logo bitmap is added to the option only when one is supplied; otherwise
                    // just the colours and margin are applied.
                    if (option.getBitmap() != null) {
                        hmsBuildBitmapOption = new HmsBuildBitmapOption.Creator().setBitmapBackgroundColor(option.getBackgroundColor()).
                                setBitmapColor(option.getColor()).setBitmapMargin(option.getMargin()).setQRLogoBitmap(option.getBitmap()).create();
                    } else {
                        hmsBuildBitmapOption = new HmsBuildBitmapOption.Creator().setBitmapBackgroundColor(option.getBackgroundColor()).
                                setBitmapColor(option.getColor()).setBitmapMargin(option.getMargin()).create();
                    }

                    // The type string is parsed back to the HMS int constant and passed to
                    // ScanUtil.buildBitmap with the option's width and height.
                    final Bitmap qrBitmap = ScanUtil.buildBitmap(content, Integer.parseInt(type), option.getWidth(), option.getHeight(), hmsBuildBitmapOption);
                    if (qrBitmap != null) {
                        notifySuccess(qrBitmap);
                    } else {
                        notifyFail(1003, "Create bitmap failed");
                    }
                } catch (Exception e) {
                    notifyFail(1004, e.getMessage());
                }
            }

            // Results are posted to the main thread so the callback can touch views; a null
            // callback simply drops the result.
            private void notifySuccess(final Bitmap bitmap) {
                MainThreadPostUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess(bitmap);
                        }
                    }
                });
            }

            private void notifyFail(final int errorCode, final String errorInfo) {
                MainThreadPostUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFail(errorCode, errorInfo);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void closePage(@NonNull LibraryType libraryType) {
        // Delegates directly to JumpUtils with the library type, so it needs the same library type
        // the page was opened with.
        JumpUtils.closePage(libraryType);
    }

    @Override
    public void addCallback(Callback callback) {
        // The callback methods below all delegate to the ScanCodeBundleContainer singleton, so the
        // registrations they manage are shared across every caller of this service.
        ScanCodeBundleContainer.getInstance().addCallback(callback);
    }

    @Override
    public void registerCallback(Callback callback) {
        ScanCodeBundleContainer.getInstance().registerCallback(callback);
    }

    @Override
    public void removeCallback(Callback callback) {
        // Removal is delegated to the container's addRemoveCallback rather than done here.
        ScanCodeBundleContainer.getInstance().addRemoveCallback(callback);
    }

    @Override
    public void clearCallback() {
        ScanCodeBundleContainer.getInstance().clearCallback();
    }

    @Override
    public void openPage(LibraryType libraryType) {
        // Defaults onlyFromCamera to "1". Overloads that omit it use "1" throughout, overloads
        // that omit autoCancel use 0, and the torch and input flags default to "1" and "0".
        openPage(libraryType, "1");
    }

    @Override
    public void openPage(LibraryType libraryType, String onlyFromCamera) {
        openPage(libraryType, SupportType.All, onlyFromCamera);
    }

    @Override
    public void openPage(SupportType supportTypes) {
        openPage(supportTypes, "1");
    }

    @Override
    public void openPage(SupportType supportTypes, String onlyFromCamera) {
        // Default timeout is 120 seconds with the standard retry tip text.
        openPage(supportTypes, 120, "无法识别，请重试", onlyFromCamera);
    }

    @Override
    public void openPage(SupportType supportType, int timeout, String timeoutTips) {
        openPage(LibraryType.HUAWEI, supportType, timeout, timeoutTips, "1");
    }

    @Override
    public void openPage(SupportType supportType, int timeout, String timeoutTips, String onlyFromCamera) {
        openPage(LibraryType.HUAWEI, supportType, timeout, timeoutTips, onlyFromCamera);
    }

    @Override
    public void openPage() {
        // Full default chain: All, then 120 seconds and the tip, then HUAWEI, autoCancel 0, torch
        // "1", input "0", and finally SupportType.All's own tips as scanningTip.
        openPage(SupportType.All, "1");
    }

    @Override
    public void openPage(LibraryType libraryType, SupportType supportTypes) {
        openPage(libraryType, supportTypes, "1");
    }

    @Override
    public void openPage(LibraryType libraryType, SupportType supportType, String onlyFromCamera) {
        openPage(libraryType, supportType, 120, "无法识别，请重试", onlyFromCamera);
    }

    @Override
    public void openPage(LibraryType libraryType, SupportType supportType, int timeout, String timeoutTips) {
        openPage(libraryType, supportType, timeout, timeoutTips, "1");
    }

    @Override
    public void openPage(LibraryType libraryType, SupportType supportType, int timeout, String timeoutTips, String onlyFromCamera) {
        openPage(libraryType, supportType, timeout, timeoutTips, 0, onlyFromCamera);
    }

    @Override
    public void openPage(LibraryType libraryType, SupportType supportType, int timeout, String timeoutTips, int autoCancel) {
        openPage(libraryType, supportType, timeout, timeoutTips, autoCancel, "1");
    }

    @Override
    public void openPage(LibraryType libraryType, SupportType supportType, int timeout, String timeoutTips, int autoCancel, String onlyFromCamera) {
        openPage(libraryType, supportType, timeout, timeoutTips, autoCancel, onlyFromCamera, "1", "0");
    }

    @Override
    public void openPage(@NonNull SupportType supportType, String onlyFromCamera, String isShowTorch, String isShowInput) {
        // The @NonNull supportType is needed because its tips are read here before forwarding.
        openPage(supportType, onlyFromCamera, isShowTorch, isShowInput, supportType.getTips());
    }

    @Override
    public void openPage(@NonNull SupportType supportType, String onlyFromCamera, String isShowTorch, String isShowInput, int autoCancel) {
        openPage(supportType, onlyFromCamera, isShowTorch, isShowInput, autoCancel, supportType.getTips());
    }

    @Override
    public void openPage(@NonNull SupportType supportType, String onlyFromCamera, String isShowTorch, String isShowInput, String scanningTip) {
        openPage(supportType, onlyFromCamera, isShowTorch, isShowInput, 0, scanningTip);
    }

    @Override
    public void openPage(@NonNull SupportType supportType, String onlyFromCamera, String isShowTorch, String isShowInput, int autoCancel, String scanningTip) {
        // These SupportType-first variants always use the HUAWEI library and the default
        // 120-second timeout and tip.
        openPage(LibraryType.HUAWEI, supportType, 120, "无法识别，请重试", autoCancel, onlyFromCamera, isShowTorch, isShowInput, scanningTip);
    }

    @Override
    public void openPage(@NonNull LibraryType libraryType, @NonNull SupportType supportType, int timeout, String timeoutTips, int autoCancel, String onlyFromCamera,
                         String isShowTorch, String isShowInput) {
        // Eight-argument form, reached from the shorter overloads. It adds the support type's tips
        // as scanningTip and calls the nine-argument form that does the work.
        openPage(libraryType, supportType, timeout, timeoutTips, autoCancel, onlyFromCamera, isShowTorch, isShowInput, supportType.getTips());
    }

}
