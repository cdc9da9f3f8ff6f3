/*
 * Answers bridge messages from a web page by path. handler stores the message and checks that the
 * activity and web view behind its weak references are still alive. It then switches on the path
 * to report app or device info, fetch a GPS fix, open or close a scan page, set window brightness,
 * or write or read the clipboard. Each branch replies through BridgeUtil.requestJsMethod to the
 * callback named in the message's query map, with code 0 on success and codes such as 1000, 1001
 * or 1002 for rejected input. Private helpers read the QuickJS flag of the stored mMessage, so
 * they must run only after handler has set it, while GPS and scan replies arrive later through
 * callbacks that hold their own message reference.
 */
package com.calsalia.app.maia.webkit.handler;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.collection.ArrayMap;
import androidx.fragment.app.FragmentActivity;

import com.calsalia.app.maia.base.biz.service.ScanCodeService;
import com.calsalia.app.maia.base.common.location.MaiaGoogleLocationManager;
import com.calsalia.app.maia.base.common.location.MaiaLocation;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.common.scancode.LibraryType;
import com.calsalia.app.maia.base.common.scancode.MaiaBarcodeFormat;
import com.calsalia.app.maia.base.common.scancode.MaiaResult;
import com.calsalia.app.maia.base.common.scancode.SupportType;
import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.base.util.PhoneUtils;
import com.calsalia.app.maia.base.util.ScreenUtils;
import com.calsalia.app.maia.base.util.StringUtils;
import com.calsalia.app.maia.core.util.FileUtils;
import com.calsalia.app.maia.core.util.MainThreadPostUtils;
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.common.BridgeManager;
import com.calsalia.app.maia.webkit.util.BridgeUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/***
 * Bundle相关处理
 */
@SuppressLint({"MissingPermission", "CheckResult"})
public class BundleHandler implements IBridgehandler {

    public static final String HANDLER_NAME = "bundle";

    // Route paths compared against message.getPath() in handler; a path not listed here makes
    // handler return false.
    public static final String APP                  = "/app";
    public static final String DEVICE               = "/device";
    public static final String GPS                  = "/gps";
    public static final String SCAN_CODE            = "/scanCode";
    public static final String SCAN_CODE_CLOSE      = "/scanCodeClose";
    public static final String SET_SCREEN_BRIGHTNESS = "/setScreenBrightness";
    public static final String COPY                 = "/copy";
    public static final String GET_CLIPBOARD_DATA   = "/getClipboardData";

    // Weak references keep this handler from holding the activity or web view alive; handler, copy
    // and getClipboardData return early once a needed reference is cleared.
    public WeakReference<FragmentActivity> activityReference;
    public WeakReference<IMaiaWebView> webViewReference;

    // Last message passed to handler, overwritten on every call; copy, getClipboardData,
    // jsCallBack and several switch branches read its isInvokeFromQuickJs flag, so it must be set
    // before those run.
    public Message mMessage;

    public BundleHandler(FragmentActivity activity, IMaiaWebView webView) {
        activityReference = new WeakReference<>(activity);
        webViewReference = new WeakReference<>(webView);
    }

    /**
     * 复制方法
     * @param queryMap
     */
    private void copy(Map<String, String> queryMap) {
        // Stops silently, with no callback, once the web view is gone.
        if (webViewReference.get() == null) {
            return;
        }
        String content = queryMap.get("content");
        // isToast defaults to "0" when absent or empty; only "0" and "1" are accepted.
        String isToast = TextUtils.isEmpty(queryMap.get("isToast")) ? "0" : queryMap.get("isToast");
        // Empty content is rejected with code 1000 before isToast is checked, so a request where
        // both are invalid gets 1000, not 1001.
        if(TextUtils.isEmpty(content)) {
            BridgeUtil.requestJsMethod(webViewReference.get(), queryMap.get("callback"), null,1000,"content传参非法", mMessage.isInvokeFromQuickJs());
        } else if(!TextUtils.equals("0",isToast) && !TextUtils.equals("1",isToast)){
            BridgeUtil.requestJsMethod(webViewReference.get(), queryMap.get("callback"), null,1001,"isToast传参非法", mMessage.isInvokeFromQuickJs());
        } else {
            ClipboardManager clipboard = (ClipboardManager) webViewReference.get().getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("maia", content);
            // The new clip replaces the current primary clip; success (code 0) is reported before
            // the optional toast is posted.
            clipboard.setPrimaryClip(clip);
            BridgeUtil.requestJsMethod(webViewReference.get(), queryMap.get("callback"), null,0,"成功", mMessage.isInvokeFromQuickJs());
            if(TextUtils.equals("1",isToast)) {
                MainThreadPostUtils.toast("复制成功");
            }
        }
    }

    // Returns the text of the first clip item only, or an empty string when the service is
    // missing, there is no clip, the clip has no items, or the item yields no text; coerceToText
    // turns non-text items such as URIs into text.
    public static String getClipboardContent(Context context) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        String content = "";
        if (clipboardManager != null) {
            ClipData clipData = clipboardManager.getPrimaryClip();
            if (clipData != null && clipData.getItemCount() > 0) {
                ClipData.Item itemAt = clipData.getItemAt(0);
                if (itemAt != null) {
                    CharSequence text = itemAt.coerceToText(context);
                    if (text != null) {
                        content = text.toString();
                    }
                }
            }
        }
        return content;
    }


    /**
     * 获取剪贴板内容
     * @param queryMap
     */
    private void getClipboardData(Map<String, String> queryMap) {
        if (webViewReference.get() == null) {
            return;
        }
        // The text is put under key "data" and always reported with code 0, even when the
        // clipboard is empty and the content is "".
        String content = getClipboardContent(webViewReference.get().getContext());
        HashMap<String,Object> data=new HashMap<>();
        data.put("data",content);
        BridgeUtil.requestJsMethod(webViewReference.get(), queryMap.get("callback"), data,0,"成功", mMessage.isInvokeFromQuickJs());
    }

    /***
     * 获取系统剩余存储空间
     * @return
     */
    private String getDiskSpaceFree() {
        // Free bytes are available blocks times block size; the int block count is widened to long
        // by the multiplication, so 1,000,000 blocks of 4096 bytes gives "4096000000" without
        // overflow. A null root path yields "0".
        File dataRoot = FileUtils.getRootPath(GlobalConfig.getApplication());
        if (dataRoot == null) {
            return String.valueOf(0);
        }
        StatFs statFs = new StatFs(dataRoot.getPath());
        long blockSize = statFs.getBlockSize();
        return String.valueOf(statFs.getAvailableBlocks() * blockSize);
    }

    /***
     * 获取系统总存储空间
     * @return
     */
    private String getDiskSpaceTotal() {
        // Same calculation as getDiskSpaceFree but with the total block count, e.g. 2,000,000
        // blocks of 4096 bytes gives "8192000000".
        File dataRoot = FileUtils.getRootPath(GlobalConfig.getApplication());
        if (dataRoot == null) {
            return String.valueOf(0);
        }
        StatFs statFs = new StatFs(dataRoot.getPath());
        long blockSize = statFs.getBlockSize();
        return String.valueOf(statFs.getBlockCount() * blockSize);
    }

    /***
     * 获取系统剩余内存
     * @return
     */
    private String getMemoryFree() {
        // Reports availMem, the bytes the system considers available, as a decimal string; "0" if
        // the service is missing.
        ActivityManager manager = (ActivityManager) GlobalConfig.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return String.valueOf(0);
        }
        ActivityManager.MemoryInfo info=new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        return String.valueOf(info.availMem);
    }

    /***
     * 获取总内存
     * @return
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private String getMemoryTotal() {
        // Reports totalMem in bytes as a decimal string; "0" if the service is missing. The
        // annotation records the API level that totalMem requires.
        ActivityManager manager = (ActivityManager) GlobalConfig.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return String.valueOf(0);
        }
        ActivityManager.MemoryInfo memoryInfo=new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(memoryInfo);
        return String.valueOf(memoryInfo.totalMem);
    }

    /***
     * 回调js方法
     * @param callback
     * @param resultCode
     * @param resultMessage
     */
    private void jsCallBack(String callback, int resultCode, String resultMessage) {
        // Replies without data, using the QuickJS flag of mMessage rather than a message passed
        // in.
        BridgeUtil.requestJsMethod(webViewReference.get(), callback, null,resultCode, resultMessage, mMessage.isInvokeFromQuickJs());
    }

    /***
     * 打开扫码界面
     * @param message
     */
    private void openScanCodePage(final Message message) {
        // The callback is registered on the routed service before the parameters are validated;
        // results come back later through it and go to the callback of the captured message, not
        // mMessage.
        ScanCodeService scanCodeService = RouteProvider.getInstance().getService(ScanCodeService.class);
        scanCodeService.registerCallback(new ScanCodeService.Callback() {
            @Override
            public void onSuccess(Context activity, @NonNull MaiaResult result) {
                HashMap<String, Object> resultMap=new HashMap<>();
                // Format codes sent to the page: QR code is 1, manually entered text is 3, any
                // other format is 2.
                if (result.getFormat() == MaiaBarcodeFormat.QR_CODE) {
                    resultMap.put("format", 1);
                } else if (result.getFormat() == MaiaBarcodeFormat.MANUALLY_ENTER) {
                    resultMap.put("format", 3);
                } else {
                    resultMap.put("format", 2);
                }
                resultMap.put("content", result.getText());
                HashMap<String, Object> data=new HashMap<>();
                data.put("data", resultMap);
                BridgeUtil.requestJsMethod(webViewReference.get(), message.getQueryMap().get("callback"), data, message.isInvokeFromQuickJs());
            }

            @Override
            public void onFail(Context activity, int code, String errorMessage) {
                // Failures pass the service's own code and message through unchanged.
                BridgeUtil.requestJsMethod(webViewReference.get(), message.getQueryMap().get("callback"), null,code, errorMessage, message.isInvokeFromQuickJs());
            }

            @Override
            public void onCancel() {
                // A cancelled scan is reported as code 1000.
                BridgeUtil.requestJsMethod(webViewReference.get(), message.getQueryMap().get("callback"), null,1000, "扫码取消", message.isInvokeFromQuickJs());
            }

            @Override
            public void onSuccess(@NonNull MaiaResult result) {
                HashMap<String, Object> resultMap=new HashMap<>();
                if (result.getFormat() == MaiaBarcodeFormat.QR_CODE) {
                    resultMap.put("format", 1);
                } else if (result.getFormat() == MaiaBarcodeFormat.MANUALLY_ENTER) {
                    resultMap.put("format", 3);
                } else {
                    resultMap.put("format", 2);
                }
                resultMap.put("content", result.getText());
                HashMap<String, Object> data=new HashMap<>();
                data.put("data", resultMap);
                BridgeUtil.requestJsMethod(webViewReference.get(), message.getQueryMap().get("callback"), data, message.isInvokeFromQuickJs());
            }

            @Override
            public void onFail(int code, String errorMessage) {
                BridgeUtil.requestJsMethod(webViewReference.get(), message.getQueryMap().get("callback"), null, code, errorMessage, message.isInvokeFromQuickJs());
            }
        });
        // Defaults for missing or empty parameters: type "0", libraryType "0", onlyFromCamera "1",
        // isShowTorch "1", isShowInput "0" and autoCancel "0"; scanningTip stays null when absent.
        String type = TextUtils.isEmpty(message.getQueryMap().get("type")) ? "0" :message.getQueryMap().get("type") ;
        String libraryType = TextUtils.isEmpty(message.getQueryMap().get("libraryType")) ? "0" : message.getQueryMap().get("libraryType");
        String onlyFromCamera = TextUtils.isEmpty(message.getQueryMap().get("onlyFromCamera")) ? "1" : message.getQueryMap().get("onlyFromCamera");
        String isShowTorch = TextUtils.isEmpty(message.getQueryMap().get("isShowTorch")) ? "1" : message.getQueryMap().get("isShowTorch");
        String isShowInput = TextUtils.isEmpty(message.getQueryMap().get("isShowInput")) ? "0" : message.getQueryMap().get("isShowInput");
        String cancelPageStr = TextUtils.isEmpty(message.getQueryMap().get("autoCancel")) ? "0" : message.getQueryMap().get("autoCancel");
        String tipsTitle = message.getQueryMap().get("scanningTip");
        int cancelPage;
        // A non-numeric autoCancel such as "yes" is logged and treated as 0, so it passes the
        // check below; a numeric "2" parses but is then rejected with 1002.
        try {
            cancelPage = Integer.parseInt(cancelPageStr);
        } catch (NumberFormatException e) {
            LogUtils.d("cancelPage|" + cancelPageStr + "应为正整数");
            cancelPage = 0;
        }
        // Each parameter must be one of its listed values (type 0, 1 or 2; the others 0 or 1); the
        // first failing check replies 1002 and the scan page is not opened.
        if(!(TextUtils.equals(type, String.valueOf(0)) || TextUtils.equals(type, String.valueOf(1)) || TextUtils.equals(type, String.valueOf(2)))) {
            jsCallBack(message.getQueryMap().get("callback"), 1002, "非法传参");
            return;
        }
        if(!(TextUtils.equals(libraryType, String.valueOf(0)) || TextUtils.equals(libraryType, String.valueOf(1)))) {
            jsCallBack(message.getQueryMap().get("callback"), 1002, "非法传参");
            return;
        }
        if(!(TextUtils.equals(onlyFromCamera, String.valueOf(0)) || TextUtils.equals(onlyFromCamera, String.valueOf(1)))) {
            jsCallBack(message.getQueryMap().get("callback"), 1002, "非法传参");
            return;
        }
        if(!(TextUtils.equals(isShowTorch, String.valueOf(0)) || TextUtils.equals(isShowTorch, String.valueOf(1)))) {
            jsCallBack(message.getQueryMap().get("callback"), 1002, "非法传参");
            return;
        }
        if(!(TextUtils.equals(isShowInput, String.valueOf(0)) || TextUtils.equals(isShowInput, String.valueOf(1)))) {
            jsCallBack(message.getQueryMap().get("callback"), 1002, "非法传参");
            return;
        }
        if(!(cancelPage == 0 || cancelPage == 1)) {
            jsCallBack(message.getQueryMap().get("callback"), 1002, "非法传参");
            return;
        }
        // type 1 scans QR codes only, type 2 bar codes only, and type 0 all formats. With
        // libraryType 1 the other openPage overload gets fixed arguments plus onlyFromCamera, so
        // torch, input, autoCancel and scanningTip are not forwarded; otherwise those values go
        // through as given.
        if(TextUtils.equals(type, String.valueOf(1))) {
            if(TextUtils.equals(libraryType, String.valueOf(1))) {
                scanCodeService.openPage(LibraryType.HUAWEI_CUSTOM, SupportType.QR_CODE, 120, "无法识别，请重试", 1, onlyFromCamera);
            } else {
                scanCodeService.openPage(SupportType.QR_CODE, onlyFromCamera, isShowTorch, isShowInput, cancelPage, tipsTitle);
            }
        } else if(TextUtils.equals(type, String.valueOf(2))) {
            if(TextUtils.equals(libraryType, String.valueOf(1))) {
                scanCodeService.openPage(LibraryType.HUAWEI_CUSTOM, SupportType.BAR_CODE, 120, "无法识别，请重试", 1, onlyFromCamera);
            } else {
                scanCodeService.openPage(SupportType.BAR_CODE, onlyFromCamera, isShowTorch, isShowInput, cancelPage, tipsTitle);
            }
        } else {
            if(TextUtils.equals(libraryType, String.valueOf(1))) {
                scanCodeService.openPage(LibraryType.HUAWEI_CUSTOM, SupportType.All, 120, "无法识别，请重试", 1, onlyFromCamera);
            } else {
                scanCodeService.openPage(SupportType.All, onlyFromCamera, isShowTorch, isShowInput, cancelPage, tipsTitle);
            }
        }
    }

    /***
     * 获取GPS信息
     * @param maxWaitTime
     * @param callback
     */
    private void startGetGpsInfo(long maxWaitTime, final String callback) {
        // The current message is copied to a local so the location callback keeps its QuickJS flag
        // even if handler stores a newer message before the result arrives.
        final Message message = mMessage;
        MaiaGoogleLocationManager.getInstance().getLocationSync(maxWaitTime, new MaiaGoogleLocationManager.Callback() {
            @Override
            public void onResult(MaiaLocation result) {
                // Only code 0 counts as success; latitude and longitude are sent as strings under
                // "data".
                if (result != null && result.getCode() == 0) {
                    HashMap<String, String> hashMap=new HashMap<>();
                    hashMap.put("latitude", String.valueOf(result.getLatitude()));
                    hashMap.put("longitude", String.valueOf(result.getLongitude()));

                    HashMap<String, Object> data=new HashMap<>();
                    data.put("data",hashMap);
                    BridgeUtil.requestJsMethod(webViewReference.get(), callback, data, 0, "成功", message.isInvokeFromQuickJs());
                } else {
                    // A non-null failure passes its own code and message; a null result is
                    // reported as 1002.
                    BridgeUtil.requestJsMethod(webViewReference.get(), callback, null, result != null ? result.getCode() : 1002,
                            result != null ? result.getMessage() : "无法获取GPS信息", message.isInvokeFromQuickJs());
                }
            }
        });
    }

    @Override
    public boolean handler(Message message) {
        // A null message is not consumed; mMessage is updated before the liveness check, so it
        // reflects this call either way.
        if (message == null) {
            return false;
        }
        this.mMessage = message;

        // Returns true, consuming the message without any reply, when the activity or web view has
        // been collected.
        if (activityReference.get() == null || webViewReference.get() == null) {
            return true;
        }

        // Read on each call; it decides whether the device reply includes the mac entry.
        boolean isAllowMac = BridgeManager.getInstance().getWebKitConfig().isAllowMac;

        // Unknown paths fall to default and return false; every listed path returns true.
        switch (message.getPath()) {
            case APP: {
                PackageManager manager = activityReference.get().getPackageManager();
                ArrayMap<String, Object> data = new ArrayMap<>();
                PackageInfo packageInfo = null;
                // If the package lookup throws, appVersion, build and sdkVersion are left out but
                // identifier is still added.
                try {
                    packageInfo = manager.getPackageInfo(activityReference.get().getPackageName(), 0);
                    data.put("appVersion", packageInfo.versionName);
                    data.put("build",packageInfo.versionCode);
                    data.put("sdkVersion", "3.1.4.1-SNAPSHOT");
                } catch (PackageManager.NameNotFoundException e) {
                    LogUtils.e(e);
                }
                data.put("identifier", activityReference.get().getPackageName());
                // The reply is sent only when the message has a query map to hold the callback
                // name.
                if (message.getQueryMap() != null) {
                    BridgeUtil.requestJsMethod(webViewReference.get(), message.getQueryMap().get("callback"), data, mMessage.isInvokeFromQuickJs());
                }
                break;
            }
            case DEVICE: {
                ArrayMap<String, Object> data = new ArrayMap<>();
                data.put("model", Build.MODEL);
                data.put("osVersion", Build.VERSION.RELEASE);
                data.put("os", "android");
                // mac is included only when the config allows it; ip falls back to an empty string
                // when no local address is found.
                if(isAllowMac) {
                    data.put("mac", PhoneUtils.getMacAddress());
                }
                if (PhoneUtils.getLocalInetAddress() != null) {
                    data.put("ip", PhoneUtils.getLocalInetAddress().getHostAddress());
                } else {
                    data.put("ip", "");
                }
                data.put("statusBarHeight", ScreenUtils.getStatusBarHeight());
                data.put("titleBarHeight", ScreenUtils.getTitleBarHeight());
                // Disk and memory values are byte counts as decimal strings.
                data.put("diskSpaceTotal", getDiskSpaceTotal());
                data.put("diskSpaceFree", getDiskSpaceFree());
                data.put("memoryTotal", getMemoryTotal());
                data.put("memoryFree", getMemoryFree());
                data.put("deviceId", PhoneUtils.getDeviceId(GlobalConfig.getApplication()));
                data.put("batteryLevel", PhoneUtils.getBatteryLevel(GlobalConfig.getApplication()));
                if (message.getQueryMap() != null) {
                    BridgeUtil.requestJsMethod(webViewReference.get(), message.getQueryMap().get("callback"), data, message.isInvokeFromQuickJs());
                }
                break;
            }
            case GPS:
                long maxWaitTime;
                try {
                    // An empty value or any exception while reading or parsing gives the default
                    // 5000, e.g. "3000" gives 3000 and "abc" gives 5000; no range check is made.
                    String str = message.getQueryMap().get("maxWaitTime");
                    if (TextUtils.isEmpty(str)) {
                        maxWaitTime = 5000L;
                    } else {
                        maxWaitTime = Long.parseLong(str);
                    }
                } catch (Exception e) {
                    //数字转换异常时使用默认值5000
                    maxWaitTime = 5000L;
                }
                startGetGpsInfo(maxWaitTime, message.getQueryMap().get("callback"));
                break;
            case SCAN_CODE: {
                openScanCodePage(message);
                break;
            }
            case SCAN_CODE_CLOSE: {
                // libraryType "1" closes the page of the custom LibraryType; any other value,
                // valid or not, closes the other one. Success code 0 is always sent after
                // closePage is called.
                String libraryType = TextUtils.isEmpty(message.getQueryMap().get("libraryType")) ? "0" : message.getQueryMap().get("libraryType");
                ScanCodeService scanCodeService = RouteProvider.getInstance().getService(ScanCodeService.class);
                if(TextUtils.equals(libraryType, String.valueOf(1))) {
                    scanCodeService.closePage(LibraryType.HUAWEI_CUSTOM);
                } else {
                    scanCodeService.closePage(LibraryType.HUAWEI);
                }
                BridgeUtil.requestJsMethod(webViewReference.get(), message.getQueryMap().get("callback"), null,0, "成功", mMessage.isInvokeFromQuickJs());
                break;
            }
            case SET_SCREEN_BRIGHTNESS:
                if(message.getQueryMap() != null) {
                    String mode = message.getQueryMap().get("mode");
                    if (StringUtils.isNotEmpty(mode)) {
                        try {
                            // Parsed only to validate; a non-integer such as "50.5" replies 1000
                            // and stops.
                            Integer.parseInt(mode);
                        } catch (NumberFormatException e) {
                            BridgeUtil.requestJsMethod(webViewReference.get(), message.getQueryMap().get("callback"), null,1000, "请传入小于等于100的整数", mMessage.isInvokeFromQuickJs());
                            return true;
                        }
                        //mode为0-100之间的值，负数表示跟随系统亮度
                        Window localWindow = activityReference.get().getWindow();
                        WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
                        // Negative values set -1, which the window treats as no override so the
                        // system brightness applies; values above 100 reply 1000; 0 to 100 map
                        // linearly, e.g. "75" gives 0.75.
                        if (Integer.valueOf(mode) < 0) {
                            localLayoutParams.screenBrightness = -1F;
                        } else if (Integer.valueOf(mode) < 0 || Integer.valueOf(mode) > 100) {
                            BridgeUtil.requestJsMethod(webViewReference.get(), message.getQueryMap().get("callback"), null,1000, "请传入小于等于100的整数", mMessage.isInvokeFromQuickJs());
                            return true;
                        } else {
                            localLayoutParams.screenBrightness = Float.valueOf(mode) * (1F/100);
                        }
                        // Attributes are written back only on the accepted paths, then success
                        // code 0 is sent.
                        localWindow.setAttributes(localLayoutParams);
                        BridgeUtil.requestJsMethod(webViewReference.get(), message.getQueryMap().get("callback"), null,0, "成功", mMessage.isInvokeFromQuickJs());
                    } else {
                        // An empty or missing mode replies 1000.
                        BridgeUtil.requestJsMethod(webViewReference.get(), message.getQueryMap().get("callback"), null,1000, "请传入小于等于100的整数", mMessage.isInvokeFromQuickJs());
                    }
                } else {
                    // Without a query map there is no callback name, so null is passed as the
                    // callback.
                    BridgeUtil.requestJsMethod(webViewReference.get(), null, null,1000, "请传入小于等于100的整数", mMessage.isInvokeFromQuickJs());
                }
                break;
            case COPY:
                // copy and getClipboardData run only with a query map; without one, nothing is
                // replied.
                if (message.getQueryMap() != null) {
                    copy(message.getQueryMap());
                }
                break;
            case GET_CLIPBOARD_DATA:
                if (message.getQueryMap() != null) {
                    getClipboardData(message.getQueryMap());
                }
                break;
            default:
                return false;
        }
        return true;
    }
}
