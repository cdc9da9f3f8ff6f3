/*
 * Static helpers shared by the JsBridge WebView pages. They turn bridge callbacks into javascript
 * and run it through the WebView or in the mini-app QuickJS context, and they copy handlers from
 * BundleHandlerContainer onto a WebView. They also map iceassets and offline-package urls to local
 * files for request interception, and launch camera, crop and picker intents. Picker limits live
 * in the mutable statics maxPicNum and maxFileVideoSize, which pick and getUriPicPhotos read; each
 * value stays in effect for every page until it is reset. Every FileProvider uri created here is
 * recorded in sOutputFiles so getPath can map it back to its file, and parallel overloads cover
 * the system WebView and the X5 WebView.
 */
package com.calsalia.app.maia.webkit.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.calsalia.app.maia.base.common.constant.BaseConstant;
import com.calsalia.app.maia.base.common.http.WebKitConfig;
import com.calsalia.app.maia.base.entity.FastAppBuildPackageInfo;
import com.calsalia.app.maia.base.entity.IFastAppCallback;
import com.calsalia.app.maia.base.entity.IMaiaWebChromeClient;
import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.entity.IMaiaWebViewClient;
import com.calsalia.app.maia.base.entity.WebSettings;
import com.calsalia.app.maia.base.util.ActivityUtils;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.core.util.FileUtils;
import com.calsalia.app.maia.core.util.MainThreadPostUtils;
import com.calsalia.app.maia.webkit.BridgeWebChromeClient;
import com.calsalia.app.maia.webkit.BridgeWebView;
import com.calsalia.app.maia.webkit.BridgeWebViewClient;
import com.calsalia.app.maia.webkit.BridgeX5WebChromeClient;
import com.calsalia.app.maia.webkit.BridgeX5WebView;
import com.calsalia.app.maia.webkit.BridgeX5WebViewClient;
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.IBridgehandlerRefresh;
import com.calsalia.app.maia.webkit.IPageBridgehandler;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.common.BridgeManager;
import com.calsalia.app.maia.webkit.common.BundleHandlerContainer;
import com.calsalia.app.maia.webkit.directory.DirectoryTypeOfBridge;
import com.calsalia.app.maia.webkit.directory.DirectoryTypeOfUpdate;
import com.calsalia.app.maia.webkit.handler.TypeStatus;
import com.calsalia.app.maia.webkit.mini.update.MiniAppLoadJsSdkProvider;
import com.calsalia.app.maia.webkit.offline.BridgeLocalOfflineModel;
import com.calsalia.app.maia.webkit.type.UrlType;
import com.zhihu.matisse.MimeType;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * JsBridge 公共方法：js 回调、handler 注册、本地资源路径与拦截、拍照/选图、WebView 设置、支付与三方唤起
 */
public class BridgeUtil {

    /**
     * 锁定返回时交给页面处理的 js
     */
    public static final String JS_CALLBACK_LOCK_BACK = "mawkLockBack()";
    /**
     * 本地图片/视频交给 H5 使用的协议，由 getInterceptWebResourceResponse 读取本地文件
     */
    public static final String ICE_ASSETS_SCHEME = "iceassets://";
    /**
     * Default upper bound on how many picked uris getUriPicPhotos keeps.
     */
    public static final int DEFAULT_MAX_PIC_NUM = 9;

    /**
     * Current pick limit, shared by all pages. pick enables multi-select only when it is above 1,
     * and getUriPicPhotos truncates its result to it.
     */
    public static int maxPicNum = DEFAULT_MAX_PIC_NUM;
    /**
     * 可选视频的最大体积(MB)，0 为不限
     */
    public static int maxFileVideoSize = 0;
    /**
     * 拍照/裁剪生成的 FileProvider uri 对应的本地文件
     */
    public static final Map<Uri, String> sOutputFiles = new HashMap<>();

    // ---------------------------------------------------------------- js 调用

    /**
     * 把 json 放进 js 单引号字符串中：转义反斜杠、单引号和换行
     */
    public static String getH5JSON(String json) {
        // Null becomes an empty string, so callers produce cb(''). Backslashes are doubled first
        // so the escapes added next are not escaped again; e.g. {"a":"it's"} becomes
        // {"a":"it\'s"}. U+2028 and U+2029 are escaped like \n because javascript treats them as
        // line terminators.
        if (json == null) return "";
        return json.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

    /**
     * 执行一段 js；来自 QuickJS 的调用在小程序的 QuickJS 环境中执行
     */
    public static void requestJsMethod(final IMaiaWebView webView, String js, boolean isInvokeFromQuickJs) {
        // A null WebView or an empty script does nothing. The javascript: prefix is added only
        // when missing, e.g. cb('x') becomes javascript:cb('x').
        if (webView == null || TextUtils.isEmpty(js)) return;
        final String script = js.startsWith("javascript:") ? js : "javascript:" + js;
        // QuickJS calls need a FragmentActivity found from the WebView's view; without one the
        // script is dropped silently.
        if (isInvokeFromQuickJs) {
            FragmentActivity activity = ActivityUtils.findActivity(webView.getWebView(), FragmentActivity.class);
            if (activity != null) {
                MiniAppUtils.evaluateJsCallbackInQuickJs(activity, script);
            }
            return;
        }
        // The WebView load is deferred through MainThreadPostUtils.post instead of running inline.
        MainThreadPostUtils.post(() -> webView.loadUrl(script));
    }

    /**
     * 回调 callback('{...data}')，data 原样传入
     */
    public static void requestJsMethod(IMaiaWebView webView, String callback, Map<String, ?> data, boolean isInvokeFromQuickJs) {
        // No callback name means nothing is sent. Null data is sent as {}, and the JSON is escaped
        // and wrapped in single quotes, e.g. cb with {"x":1} runs cb('{"x":1}').
        if (TextUtils.isEmpty(callback)) return;
        String json = JSON.toJSONString(data == null ? new HashMap<String, Object>() : data);
        requestJsMethod(webView, callback + "('" + getH5JSON(json) + "')", isInvokeFromQuickJs);
    }

    public static void requestJsMethod(IMaiaWebView webView, String callback, Map<String, ?> data, int status, String message) {
        requestJsMethod(webView, callback, data, status, message, false);
    }

    /**
     * 回调 callback('{...data, status, message}')
     */
    public static void requestJsMethod(IMaiaWebView webView, String callback, Map<String, ?> data, int status, String message, boolean isInvokeFromQuickJs) {
        if (callback != null && callback.startsWith("javascript:")) { // 已拼好的脚本（含 status/message）原样执行
            requestJsMethod(webView, callback, isInvokeFromQuickJs);
            return;
        }
        // A fresh map is built so the caller's data map is not modified; status and message
        // overwrite any keys of the same name in data.
        Map<String, Object> map = new HashMap<>();
        if (data != null) map.putAll(data);
        // status is sent as a string, e.g. 0 becomes "0"; a null message is sent as an empty
        // string.
        map.put("status", String.valueOf(status));
        map.put("message", message == null ? "" : message);
        requestJsMethod(webView, callback, map, isInvokeFromQuickJs);
    }

    /**
     * Unpacks a TypeStatus into its code and text; TypeStatus.withMessage lets a caller pair a
     * standard code with its own text.
     */
    public static void jsCallBack(IMaiaWebView webView, Message message, TypeStatus status, boolean isInvokeFromQuickJs) {
        jsCallBack(webView, message, status.status(), status.message(), isInvokeFromQuickJs);
    }

    public static void jsCallBack(IMaiaWebView webView, Message message, int status, String msg, boolean isInvokeFromQuickJs) {
        // The callback name is the "callback" query parameter of the bridge message. Without a
        // query map nothing happens, and a missing key ends as a no-op at the empty-callback check
        // of the data overload.
        if (message == null || message.getQueryMap() == null) return;
        requestJsMethod(webView, message.getQueryMap().get("callback"), null, status, msg, isInvokeFromQuickJs);
    }

    public static void callJS(IMaiaWebView webView, String js) {
        requestJsMethod(webView, js, false);
    }

    /**
     * The single param string is escaped like JSON, so a null param calls method('').
     */
    public static void callJS(IMaiaWebView webView, String method, String param) {
        if (TextUtils.isEmpty(method)) return;
        requestJsMethod(webView, method + "('" + getH5JSON(param) + "')", false);
    }

    public static void requestMiniAppPageMethod(IMaiaWebView webView, String functionName, String json) {
        requestJsMethod(webView, functionName, false);
    }

    /**
     * Lifecycle getters return bare calls without the javascript: prefix; requestJsMethod adds it
     * when they are run through it.
     */
    public static String getLifecycleOnLoadJs() {
        return "mawkOnLoad()";
    }

    public static String getLifecycleOnShowJs() {
        return "mawkOnShow()";
    }

    public static String getLifecycleOnHideJs() {
        return "mawkOnHide()";
    }

    public static String getLifecycleOnUnloadJs() {
        return "mawkOnUnload()";
    }

    // ---------------------------------------------------------------- handler 注册

    public static void registerWebViewHandler(IMaiaWebView webView, String name, IBridgehandler handler, IBridgehandler quickJsHandler) {
        // A null WebView is ignored.
        if (webView != null) webView.registerHandler(name, handler, quickJsHandler);
    }

    public static void unRegisterWebViewHandler(IMaiaWebView webView, String name) {
        if (webView != null) webView.unRegisterHandler(name);
    }

    /**
     * 注册 App 通过 BundleHandlerContainer 注册的全局 handler
     */
    public static void registerCusWebViewHandler(Activity activity, IMaiaWebView webView) {
        // Each global handler is registered as both the normal and the QuickJS handler, and
        // page-aware handlers also get onRegister with the activity. unRegisterCusWebViewHandler
        // walks the same map to undo this with onUnRegister.
        for (Map.Entry<String, IBridgehandler> entry : BundleHandlerContainer.getInstance().getRegisterHandler().entrySet()) {
            registerWebViewHandler(webView, entry.getKey(), entry.getValue(), entry.getValue());
            if (entry.getValue() instanceof IPageBridgehandler) {
                ((IPageBridgehandler) entry.getValue()).onRegister(activity, webView);
            }
        }
    }

    public static void unRegisterCusWebViewHandler(Activity activity, IMaiaWebView webView) {
        for (Map.Entry<String, IBridgehandler> entry : BundleHandlerContainer.getInstance().getRegisterHandler().entrySet()) {
            unRegisterWebViewHandler(webView, entry.getKey());
            if (entry.getValue() instanceof IPageBridgehandler) {
                ((IPageBridgehandler) entry.getValue()).onUnRegister(activity, webView);
            }
        }
    }

    /**
     * onStart and onStop reach only IPageBridgehandler entries; plain handlers get no lifecycle
     * calls.
     */
    public static void onStartCusWebViewHandler(Activity activity, IMaiaWebView webView) {
        for (IBridgehandler handler : BundleHandlerContainer.getInstance().getRegisterHandler().values()) {
            if (handler instanceof IPageBridgehandler) ((IPageBridgehandler) handler).onStart(activity, webView);
        }
    }

    public static void onStopCusWebViewHandler(Activity activity, IMaiaWebView webView) {
        for (IBridgehandler handler : BundleHandlerContainer.getInstance().getRegisterHandler().values()) {
            if (handler instanceof IPageBridgehandler) ((IPageBridgehandler) handler).onStop(activity, webView);
        }
    }

    /**
     * 仅对下一个打开的页面有效的 handler：注册到当前页面后从容器中清除
     */
    public static void registerCurrentPageWebViewHandler(Activity activity, IMaiaWebView webView) {
        // The map is copied before the container is cleared, so the WebView keeps its own set.
        // Clearing afterwards means the next page does not receive these handlers.
        Map<String, IBridgehandler> handlers = new HashMap<>(BundleHandlerContainer.getInstance().getCurrentPageHandlers());
        for (Map.Entry<String, IBridgehandler> entry : handlers.entrySet()) {
            registerWebViewHandler(webView, entry.getKey(), entry.getValue(), entry.getValue());
            if (entry.getValue() instanceof IPageBridgehandler) {
                ((IPageBridgehandler) entry.getValue()).onRegister(activity, webView);
            }
        }
        if (webView != null) webView.setCurrentPageHandlers(handlers);
        BundleHandlerContainer.getInstance().clearCurrentPageHandlers();
    }

    public static void onRefreshHandlerData(BridgeWebView webView, String appKey) {
        refreshHandlerData(webView.messageHandlers, appKey);
    }

    public static void onRefreshHandlerData(BridgeX5WebView webView, String appKey) {
        refreshHandlerData(webView.messageHandlers, appKey);
    }

    /**
     * Only handlers implementing IBridgehandlerRefresh are told that data for appKey changed;
     * others are skipped.
     */
    private static void refreshHandlerData(Map<String, IBridgehandler> handlers, String appKey) {
        for (IBridgehandler handler : handlers.values()) {
            if (handler instanceof IBridgehandlerRefresh) ((IBridgehandlerRefresh) handler).notifyDataSetChanged(appKey);
        }
    }

    /**
     * Each map key is the javascript interface name and each value is the object exposed under it.
     */
    public static void addJsInterface(IMaiaWebView webView) {
        for (Map.Entry<String, Object> entry : BundleHandlerContainer.getInstance().getJsInterfaces().entrySet()) {
            webView.addJavascriptInterface(entry.getValue(), entry.getKey());
        }
    }

    /**
     * Same as addJsInterface, but for the container's global interfaces.
     */
    public static void addGlobalJsInterface(IMaiaWebView webView) {
        for (Map.Entry<String, Object> entry : BundleHandlerContainer.getInstance().getGlobalJsInterfaces().entrySet()) {
            webView.addJavascriptInterface(entry.getValue(), entry.getKey());
        }
    }

    public static IMaiaWebViewClient getMaiaWebViewClient(boolean isUseX5Webkit) {
        return isUseX5Webkit ? BridgeX5WebViewClient.create() : BridgeWebViewClient.create();
    }

    public static IMaiaWebChromeClient getMaiaWebChromeClient(boolean isUseX5Webkit) {
        return isUseX5Webkit ? BridgeX5WebChromeClient.create() : BridgeWebChromeClient.create();
    }

    /**
     * url 的协议是否为 sdk 支持的 jsbridge 协议(WebKitConfig.protocols)
     */
    public static boolean supportProtocol(Activity activity, IFastAppCallback fastAppCallback, WebKitConfig config, Message message) {
        // A missing config, a missing protocol list or an empty protocol all give false.
        return message != null && config != null && config.protocols != null
                && !TextUtils.isEmpty(message.getProtocol()) && config.protocols.contains(message.getProtocol());
    }

    // ---------------------------------------------------------------- url 与本地资源

    public static HashMap<String, String> getQueryMap(String rawQuery) {
        // Example: "a=1&b&c=%20" gives {a:"1", b:"", c:" "}; empty pairs such as those from "&&"
        // are skipped.
        HashMap<String, String> map = new HashMap<>();
        if (TextUtils.isEmpty(rawQuery)) return map;
        for (String pair : rawQuery.split("&")) {
            if (TextUtils.isEmpty(pair)) continue;
            int index = pair.indexOf('=');
            String key = index < 0 ? pair : pair.substring(0, index);
            String value = index < 0 ? "" : pair.substring(index + 1);
            try {
                // Keys and values are URL-decoded as UTF-8, so + becomes a space. A malformed
                // escape such as %zz throws, and the raw pair is stored instead. A repeated key
                // keeps its last value.
                map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (Exception e) {
                map.put(key, value);
            }
        }
        return map;
    }

    /**
     * 没有协议的地址补上 http://，其余原样返回
     */
    public static String reWriteUrl(String url) {
        if (TextUtils.isEmpty(url)) return url;
        String trimUrl = url.trim();
        if (TextUtils.isEmpty(Uri.parse(trimUrl).getScheme()) && !trimUrl.startsWith("/")) {
            return "http://" + trimUrl;
        }
        return trimUrl;
    }

    public static String getAppKeyFromUrl(String url) {
        return getAppKeyFromUrl(url, "");
    }

    /**
     * 离线包/小程序地址取其 appKey，其它地址取 appKey 参数，都没有时返回默认值
     */
    public static String getAppKeyFromUrl(String url, String defaultValue) {
        // Offline and mini-app urls are recognised by BridgeLocalOfflineModel, and their key wins
        // over any appKey query parameter.
        BridgeLocalOfflineModel model = BridgeLocalOfflineModel.parse(url);
        if (model != null && !TextUtils.isEmpty(model.getAppKey())) return model.getAppKey();
        try {
            String appKey = Uri.parse(url).getQueryParameter("appKey");
            if (!TextUtils.isEmpty(appKey)) return appKey;
        } catch (Exception ignored) {
            // 非层级uri没有参数
        }
        return defaultValue;
    }

    public static String getOpenResourcesAbsolutePath(String key, DirectoryTypeOfUpdate type) {
        return type.getAbsolutePath(key);
    }

    public static String getOpenResourcesAbsolutePath(String key, DirectoryTypeOfBridge type) {
        return type.getAbsolutePath(key);
    }

    public static boolean isFastAppEntry(String url) {
        return UrlType.typeOfUrl(url) == UrlType.FAST_APP;
    }

    /**
     * Valid only for a parsed fast-app url whose model also passes isValidData.
     */
    public static boolean isValidFastAppUrl(String url) {
        BridgeLocalOfflineModel model = BridgeLocalOfflineModel.parse(url);
        return model != null && model.getUrlType() == UrlType.FAST_APP && model.isValidData();
    }

    public static boolean isFastAppFileExists(String url) {
        return BridgeLocalOfflineModel.getFile(url) != null;
    }

    /**
     * WebKitConfig.fastAppBuildPackages 中与 url 同一 appKey 的内置离线包
     */
    public static FastAppBuildPackageInfo findFastAppBuildPackage(String url) {
        // The first package whose appKey equals the url's key wins. A url with no key (null
        // default) or a missing package list gives null.
        List<FastAppBuildPackageInfo> packages = BridgeManager.getInstance().getWebKitConfig().fastAppBuildPackages;
        String appKey = getAppKeyFromUrl(url, null);
        if (packages == null || appKey == null) return null;
        for (FastAppBuildPackageInfo info : packages) {
            if (info != null && TextUtils.equals(info.getAppKey(), appKey)) return info;
        }
        return null;
    }

    /**
     * 内置离线包(assets 中的 zip，路径为 info.uri)解压到 main/&lt;versionCode&gt;
     */
    public static boolean fastAppBuildPackageAssertToSdcard(String url) {
        FastAppBuildPackageInfo info = findFastAppBuildPackage(url);
        if (info == null || TextUtils.isEmpty(info.getUri())) return false;
        String version = String.valueOf(info.getVersionCode());
        // The asset zip is copied to <ZIP dir>/<versionCode>/app.zip, e.g. version 12 gives
        // .../12/app.zip. A write failure or a missing asset returns false.
        File zip = new File(getOpenResourcesAbsolutePath(info.getAppKey(), DirectoryTypeOfUpdate.ZIP) + File.separator + version, "app.zip");
        try {
            Context context = com.calsalia.app.maia.base.config.GlobalConfig.getApplication();
            if (!FileUtils.writeFile(zip, context.getAssets().open(info.getUri()))) return false;
        } catch (Exception e) {
            LogUtils.e(e);
            return false;
        }
        // Any earlier extraction of the same version is deleted before unzipping, so no old files
        // are left in the target.
        String target = getOpenResourcesAbsolutePath(info.getAppKey(), DirectoryTypeOfUpdate.OFFLINE) + File.separator + version;
        FileUtils.deleteDir(target);
        // Entry names are tried as UTF-8 first and, if that unzip fails, as GBK; the result is
        // true when either succeeds.
        return FileUtils.unZipFolder(zip.getAbsolutePath(), target, "UTF-8") || FileUtils.unZipFolder(zip.getAbsolutePath(), target, "GBK");
    }

    public static String encodePhotoPath(String path) {
        if (TextUtils.isEmpty(path) || path.startsWith(ICE_ASSETS_SCHEME)) return path;
        return ICE_ASSETS_SCHEME + getFilePathWithoutScheme(path);
    }

    public static String decodePhotoPath(String url) {
        // Input that is not iceassets, including null or empty, is returned unchanged.
        if (TextUtils.isEmpty(url) || !url.startsWith(ICE_ASSETS_SCHEME)) return url;
        // "iceassets:/" + 绝对路径（DownloadHandler、OpenFileHandler 的写法）同样还原为绝对路径
        String path = Uri.decode(url.substring(ICE_ASSETS_SCHEME.length()));
        return path.startsWith("/") ? path : "/" + path;
    }

    public static String getFilePathWithoutScheme(String path) {
        if (TextUtils.isEmpty(path)) return path;
        if (path.startsWith(ICE_ASSETS_SCHEME)) return decodePhotoPath(path);
        if (path.startsWith("file://")) return Uri.parse(path).getPath();
        return path;
    }

    /**
     * 本地资源：iceassets 图片/视频、小程序公共 js(mares)、离线包与小程序包中的文件
     */
    public static File getInterceptFile(Uri uri) {
        // Returns null, meaning no interception, for a null uri, a uri without a scheme, or
        // anything not matched below.
        if (uri == null || uri.getScheme() == null) return null;
        // iceassets is checked before offline parsing. Only existing regular files allowed by
        // isIceAssetsServable are served.
        if (uri.toString().startsWith(ICE_ASSETS_SCHEME)) {
            File file = new File(decodePhotoPath(uri.toString()));
            return file.isFile() && isIceAssetsServable(file) ? file : null;
        }
        BridgeLocalOfflineModel model = BridgeLocalOfflineModel.parse(uri);
        if (model == null) return null;
        if (model.getUrlType() == UrlType.MINI_APP_JS) {
            String name = model.getFilePath();
            // A mini-app common js request needs a version and a file name, and names containing
            // .. are rejected. The file is looked up under <JSSDK dir of
            // COMMON>/<versionCode>/<name>.
            if (TextUtils.isEmpty(model.getVersionCode()) || TextUtils.isEmpty(name) || name.contains("..")) return null;
            File file = new File(getOpenResourcesAbsolutePath(MiniAppLoadJsSdkProvider.COMMON, DirectoryTypeOfUpdate.JSSDK)
                    + File.separator + model.getVersionCode(), name);
            return file.isFile() ? file : null;
        }
        // Any other parsed url resolves through the model's own file mapping and must be an
        // existing regular file.
        File file = model.getFile();
        return file != null && file.isFile() ? file : null;
    }

    /**
     * iceassets 只读应用私有目录(dataDir)之外的文件，私有目录中只读桥接写入的缓存目录与资源根目录
     */
    private static boolean isIceAssetsServable(File file) {
        // Paths are canonicalised first, so symbolic links and .. segments are resolved before the
        // prefix checks; if canonicalisation fails the file is refused.
        try {
            Context context = com.calsalia.app.maia.base.config.GlobalConfig.getApplication();
            String path = file.getCanonicalPath();
            // The trailing separator makes the prefix exact, so a sibling directory whose name
            // merely starts with the data directory's name does not count as inside it.
            if (!path.startsWith(new File(context.getApplicationInfo().dataDir).getCanonicalPath() + File.separator)) return true;
            // Inside the data directory, only the cache directory and the FileUtils root path are
            // readable.
            return path.startsWith(context.getCacheDir().getCanonicalPath() + File.separator)
                    || path.startsWith(FileUtils.getRootPath(context).getCanonicalPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private static String getMimeType(File file) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        // The extension is lower-cased for lookup. js falls back to application/javascript when
        // the platform table has no entry, and anything else unknown becomes
        // application/octet-stream.
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension == null ? "" : extension.toLowerCase(Locale.ROOT));
        if (mime == null && "js".equalsIgnoreCase(extension)) mime = "application/javascript";
        return mime == null ? "application/octet-stream" : mime;
    }

    public static android.webkit.WebResourceResponse getInterceptWebResourceResponse(Context context, Uri uri, boolean isFileScheme) {
        File file = getInterceptFile(uri);
        try {
            // The open stream is handed to the response for the WebView to read. A null return,
            // also used when opening fails, lets the WebView load the request normally. The
            // encoding is UTF-8 for every file type.
            return file == null ? null : new android.webkit.WebResourceResponse(getMimeType(file), "UTF-8", new FileInputStream(file));
        } catch (Exception e) {
            return null;
        }
    }

    public static com.tencent.smtt.export.external.interfaces.WebResourceResponse getInterceptX5WebResourceResponse(Context context, Uri uri, boolean isFileScheme) {
        File file = getInterceptFile(uri);
        try {
            // X5 counterpart with the same file lookup, MIME type and null-on-failure rule.
            return file == null ? null : new com.tencent.smtt.export.external.interfaces.WebResourceResponse(getMimeType(file), "UTF-8", new FileInputStream(file));
        } catch (Exception e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- 拍照与选择

    public static void setMaxPicNum(int num) {
        // Zero or negative limits become 1, which also turns off multi-select in pick.
        maxPicNum = num > 0 ? num : 1;
    }

    public static void resetMaxPicNum() {
        maxPicNum = DEFAULT_MAX_PIC_NUM;
    }

    public static void setMaxFileVideoSize(int sizeMb) {
        // Size in megabytes; 0 or a negative value means no limit in getUriPicPhotos.
        maxFileVideoSize = sizeMb;
    }

    public static void resetMaxFileSize() {
        maxFileVideoSize = 0;
    }

    /**
     * JPEG_yyyyMMdd_HHmmss_&lt;suffix&gt;.jpg
     */
    public static String getImageFileName(long time, long suffix) {
        // time is formatted with the pattern yyyyMMdd_HHmmss in the default time zone, and suffix
        // is appended as a decimal number before .jpg.
        return "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date(time)) + "_" + suffix + ".jpg";
    }

    private static Uri getFileUri(Context context, File file) {
        // The authority is the package name plus .maia.fileprovider. Each uri is remembered with
        // its absolute path so getPath can resolve it later.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".maia.fileprovider", file);
        sOutputFiles.put(uri, file.getAbsolutePath());
        return uri;
    }

    /**
     * 拍照，照片保存在 appKey 的 photos 目录
     */
    public static Uri takePhoto(Activity activity, String appKey, int requestCode) throws IOException {
        // The photo file is created empty up front. If it cannot be created, an IOException is
        // thrown before any intent is sent.
        File file = new File(getOpenResourcesAbsolutePath(appKey, DirectoryTypeOfBridge.PHOTO),
                getImageFileName(System.currentTimeMillis(), System.currentTimeMillis()));
        if (!file.exists() && !file.createNewFile()) throw new IOException("cannot create " + file);
        Uri uri = getFileUri(activity, file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The camera app gets read and write grants on the output uri; the returned uri is where
        // the photo is to be written.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startForResult(activity, intent, requestCode);
        return uri;
    }

    /**
     * 裁剪图片，结果保存在 appKey 的 photos 目录
     */
    public static Uri cropImageUri(Activity activity, String appKey, Uri source, long time, long suffix,
                                   int aspectX, int aspectY, int outputX, int outputY, int requestCode) {
        // A non-positive time falls back to the current time. Unlike takePhoto, the output file is
        // not created beforehand.
        File file = new File(getOpenResourcesAbsolutePath(appKey, DirectoryTypeOfBridge.PHOTO),
                getImageFileName(time > 0 ? time : System.currentTimeMillis(), suffix));
        Uri output = getFileUri(activity, file);
        // Uses the CROP action with extras for aspect ratio, output size and JPEG format;
        // return-data false asks for the result in the output uri rather than in the intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.putExtra("outputFormat", "JPEG");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startForResult(activity, intent, requestCode);
        return output;
    }

    private static void pick(Activity activity, int requestCode, boolean multiple, String... mimeTypes) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mimeTypes.length == 1 ? mimeTypes[0] : "*/*");
        if (mimeTypes.length > 1) intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        // Multi-select is requested only when the caller asks for it and maxPicNum is above 1.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple && maxPicNum > 1);
        startForResult(activity, intent, requestCode);
    }

    private static void startForResult(Activity activity, Intent intent, int requestCode) {
        // When no app can handle the intent, a toast is shown instead of the exception
        // propagating.
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            MainThreadPostUtils.toast("没有可用的应用");
        }
    }

    public static void picPhoto(Activity activity, int requestCode) {
        pick(activity, requestCode, false, "image/*");
    }

    public static void picPhotos(Activity activity, int requestCode, boolean capture, String appKey) {
        pick(activity, requestCode, true, "image/*");
    }

    public static void picVideo(Activity activity, int requestCode) {
        pick(activity, requestCode, false, "video/*");
    }

    public static void picVideos(Activity activity, int requestCode) {
        pick(activity, requestCode, true, "video/*");
    }

    public static void picPhotosOrVideos(Activity activity, int requestCode) {
        pick(activity, requestCode, true, "image/*", "video/*");
    }

    public static void picAudio(Activity activity, int requestCode) {
        pick(activity, requestCode, false, "audio/*");
    }

    public static void picGallery(Activity activity, int requestCode, Set<MimeType> mimeTypes) {
        boolean image = mimeTypes == null || !MimeType.ofVideo().containsAll(mimeTypes);
        boolean video = mimeTypes == null || !MimeType.ofImage().containsAll(mimeTypes);
        if (image && video) {
            pick(activity, requestCode, true, "image/*", "video/*");
        } else {
            pick(activity, requestCode, true, image ? "image/*" : "video/*");
        }
    }

    /**
     * 选择结果中的 uri，最多 maxPicNum 个，超出 maxFileVideoSize 的视频被略过
     */
    public static List<Uri> getUriPicPhotos(Intent data) {
        // ClipData carries multi-select results and takes precedence; otherwise the single data
        // uri is used.
        if (data == null) return null;
        List<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) uris.add(clipData.getItemAt(i).getUri());
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        List<Uri> result = new ArrayList<>();
        Context context = com.calsalia.app.maia.base.config.GlobalConfig.getApplication();
        for (Uri uri : uris) {
            // Stops once maxPicNum uris are kept, and skipped uris do not count toward that limit.
            // The size limit applies to every uri, e.g. maxFileVideoSize 50 rejects anything above
            // 52428800 bytes. An unknown size counts as 0 and passes. When no uri is left the
            // result is null, not an empty list.
            if (result.size() >= maxPicNum) break;
            if (uri != null && (maxFileVideoSize <= 0 || getUriSize(context, uri) <= maxFileVideoSize * 1024L * 1024L)) result.add(uri);
        }
        return result.isEmpty() ? null : result;
    }

    private static long getUriSize(Context context, Uri uri) {
        // The size comes from the provider's OpenableColumns.SIZE. When the query fails or has no
        // value, the length of the resolved file is used, or 0 when there is no path.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) return cursor.getLong(0);
        } catch (Exception ignored) {
            // 无法查询时不限制
        }
        String path = FileUtils.getRealFilePath(context, uri);
        return path == null ? 0 : new File(path).length();
    }

    /**
     * uri 对应的本地文件路径；无法直接得到路径的内容复制到缓存目录
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) return null;
        // Lookup order: uris created by getFileUri, then the real file path. Only if neither
        // points to an existing file is the content copied to cache/maia_pick/<millis>_<name>.
        String path = sOutputFiles.get(uri);
        if (path == null) path = FileUtils.getRealFilePath(context, uri);
        if (path != null && new File(path).exists()) return path;
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            // Only the final name part of the last segment is kept and is prefixed with the
            // current millis; without a segment, the name is the current millis.
            String name = uri.getLastPathSegment() == null ? String.valueOf(System.currentTimeMillis()) : new File(uri.getLastPathSegment()).getName();
            File file = new File(new File(context.getCacheDir(), "maia_pick"), System.currentTimeMillis() + "_" + name);
            // When the stream is null or the copy fails, the earlier path is returned, which may
            // be null or a file that does not exist.
            return in != null && FileUtils.writeFile(file, in) ? file.getAbsolutePath() : path;
        } catch (Exception e) {
            LogUtils.e(e);
            return path;
        }
    }

    // ---------------------------------------------------------------- 下载与打开文件

    public static String getDownFileName(String url, String contentDisposition, String mimeType) {
        // Slashes and backslashes are replaced so the name is a single path segment, e.g. a/b.pdf
        // becomes a_b.pdf. A null guess falls back to the current millis.
        String name = URLUtil.guessFileName(url, contentDisposition, mimeType);
        return name == null ? String.valueOf(System.currentTimeMillis()) : name.replace('/', '_').replace('\\', '_');
    }

    public static boolean isDownloadFileUseCache(String url) {
        return BridgeManager.getInstance().getWebKitConfig().isDownloadFileUseCache;
    }

    public static void openFile(Activity activity, File file) {
        // Returns silently for a null activity, a null file or a missing file. The file gets a
        // FileProvider uri, also recorded in sOutputFiles, and its extension-based MIME type.
        if (activity == null || file == null || !file.exists()) return;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getFileUri(activity, file), getMimeType(file));
        // NEW_TASK is added along with the read grant, and a missing viewer app leads to a toast.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            MainThreadPostUtils.toast("没有可以打开该文件的应用");
        }
    }

    /**
     * 此版本 TBS 没有文件阅读接口，使用系统应用打开
     */
    public static void openFileWithX5(Activity activity, File file) {
        openFile(activity, file);
    }

    // ---------------------------------------------------------------- 屏幕

    /**
     * js 的方向参数转为 ActivityInfo 常量：数字原样，portrait/landscape/auto，空为配置的默认方向
     */
    public static int screenOrient(String orientation) {
        // Examples: portrait and landscape map to the fixed constants, auto maps to
        // SCREEN_ORIENTATION_SENSOR, and "6" gives 6. Empty or unparseable text returns the
        // configured default orientation.
        if (TextUtils.isEmpty(orientation)) return BridgeManager.getInstance().getWebKitConfig().orientation;
        switch (orientation) {
            case "portrait":
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            case "landscape":
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            case "auto":
                return ActivityInfo.SCREEN_ORIENTATION_SENSOR;
            default:
                try {
                    return Integer.parseInt(orientation);
                } catch (NumberFormatException e) {
                    return BridgeManager.getInstance().getWebKitConfig().orientation;
                }
        }
    }

    public static void setRequestedOrientation(Activity activity, int orientation) {
        // Integer.MAX_VALUE means leave the orientation alone, and an orientation that is already
        // set is not set again.
        if (activity == null || orientation == Integer.MAX_VALUE || activity.getRequestedOrientation() == orientation) return;
        try {
            activity.setRequestedOrientation(orientation);
        } catch (Exception e) {
            // 透明主题的页面在 Android O 上不允许设置方向
            LogUtils.e(e);
        }
    }

    public static void hideUiVisibility(Activity activity) {
        if (activity == null) return;
        // Hides the navigation and status bars in sticky immersive mode, so bars revealed by a
        // swipe hide again on their own.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void showUiVisibility(Activity activity) {
        if (activity == null) return;
        // Clears every flag set by hideUiVisibility.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    // ---------------------------------------------------------------- WebView 设置

    public static void setWebContentsDebuggingEnabled(android.webkit.WebView webView) {
        // The setter is static, so remote debugging is turned on for every WebView in the process.
        android.webkit.WebView.setWebContentsDebuggingEnabled(true);
    }

    public static void setWebContentsDebuggingEnabled(com.tencent.smtt.sdk.WebView webView) {
        com.tencent.smtt.sdk.WebView.setWebContentsDebuggingEnabled(true);
    }

    public static void setLayoutAlgorithm(android.webkit.WebView webView) {
        // Wide viewport plus overview mode makes the page start zoomed out to its full width.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.NORMAL);
    }

    public static void setLayoutAlgorithm(com.tencent.smtt.sdk.WebView webView) {
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setLayoutAlgorithm(com.tencent.smtt.sdk.WebSettings.LayoutAlgorithm.NORMAL);
    }

    public static void setMixedContentMode(android.webkit.WebView webView) {
        // Lets https pages load http subresources.
        webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
    }

    public static void setMixedContentMode(com.tencent.smtt.sdk.WebView webView) {
        webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
    }

    public static void setAcceptThirdPartyCookies(android.webkit.WebView webView) {
        // Third-party cookies are accepted for this WebView.
        android.webkit.CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
    }

    public static void setAcceptThirdPartyCookies(com.tencent.smtt.sdk.WebView webView) {
        com.tencent.smtt.sdk.CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
    }

    /**
     * 窗口动画期间继续绘制，避免页面切换时 WebView 白屏(隐藏接口，反射调用)
     */
    public static void setDrawDuringWindowsAnimating(android.webkit.WebView webView) {
        // Posted so it runs once the view is attached and its root view has a parent to call the
        // method on.
        webView.post(() -> {
            try {
                Object viewRoot = webView.getRootView().getParent();
                if (viewRoot != null) {
                    Method method = viewRoot.getClass().getDeclaredMethod("setDrawDuringWindowsAnimating", boolean.class);
                    method.setAccessible(true);
                    method.invoke(viewRoot, true);
                }
            } catch (Throwable ignored) {
                // 系统不支持时忽略
            }
        });
    }

    public static void build(android.webkit.WebView webView, WebSettings settings) {
        android.webkit.WebSettings s = webView.getSettings();
        // Each setting applies only when it is non-empty. Text zoom must be an integer string,
        // e.g. "120" gives 120 percent, or parseInt throws. The booleans are true only for "true",
        // in any letter case.
        if (!TextUtils.isEmpty(settings.getTextZoom())) s.setTextZoom(Integer.parseInt(settings.getTextZoom()));
        if (!TextUtils.isEmpty(settings.isGetGeolocationEnabled())) s.setGeolocationEnabled(Boolean.parseBoolean(settings.isGetGeolocationEnabled()));
        if (!TextUtils.isEmpty(settings.isRequiresUserGesture())) s.setMediaPlaybackRequiresUserGesture(Boolean.parseBoolean(settings.isRequiresUserGesture()));
        if (!TextUtils.isEmpty(settings.getSetUserAgentString())) s.setUserAgentString(settings.getSetUserAgentString());
        // The append step runs after the replacement, so with both set the agent becomes "<set>
        // <added>"; with only an addition, it extends the WebView's default agent.
        if (!TextUtils.isEmpty(settings.getAddUserAgentString())) s.setUserAgentString(s.getUserAgentString() + " " + settings.getAddUserAgentString());
    }

    public static void build(com.tencent.smtt.sdk.WebView webView, WebSettings settings) {
        com.tencent.smtt.sdk.WebSettings s = webView.getSettings();
        // X5 version of the same rules, including the order of set and append.
        if (!TextUtils.isEmpty(settings.getTextZoom())) s.setTextZoom(Integer.parseInt(settings.getTextZoom()));
        if (!TextUtils.isEmpty(settings.isGetGeolocationEnabled())) s.setGeolocationEnabled(Boolean.parseBoolean(settings.isGetGeolocationEnabled()));
        if (!TextUtils.isEmpty(settings.isRequiresUserGesture())) s.setMediaPlaybackRequiresUserGesture(Boolean.parseBoolean(settings.isRequiresUserGesture()));
        if (!TextUtils.isEmpty(settings.getSetUserAgentString())) s.setUserAgentString(settings.getSetUserAgentString());
        if (!TextUtils.isEmpty(settings.getAddUserAgentString())) s.setUserAgentString(s.getUserAgentString() + " " + settings.getAddUserAgentString());
    }

    // ---------------------------------------------------------------- 支付、三方应用、登录

    /**
     * 用 url 唤起三方应用，未安装时抛出 ActivityNotFoundException
     */
    public static void awakenThirdApp(Activity activity, String url) throws Exception {
        // The url is parsed as an intent: uri. The action and browsable category are forced and
        // any explicit component is cleared, so only activities that accept browsable links can be
        // started. A malformed url throws URISyntaxException.
        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        activity.startActivity(intent);
    }

    public static boolean dealWeiXinPay(Activity activity, String url) {
        // Returns false for other urls, so the caller keeps handling them. A matching url returns
        // true even when no app could open it, after showing a toast.
        if (TextUtils.isEmpty(url) || !url.startsWith("weixin://wap/pay?")) return false;
        try {
            awakenThirdApp(activity, url);
        } catch (Exception e) {
            MainThreadPostUtils.toast("请先安装微信");
        }
        return true;
    }

    public static boolean dealAliPay(Activity activity, IMaiaWebView webView, String url) {
        if (TextUtils.isEmpty(url) || !(url.startsWith("alipays://") || url.startsWith("alipay://"))) return false;
        try {
            awakenThirdApp(activity, url);
        } catch (Exception e) {
            MainThreadPostUtils.toast("请先安装支付宝");
        }
        return true;
    }

    public static void goToLogin(Activity activity) {
        // Navigates through ARouter to the login page path defined in BaseConstant.
        ARouter.getInstance().build(BaseConstant.PagePath.PAGE_LOGIN).navigation(activity);
    }
}
