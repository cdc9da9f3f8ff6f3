/*
 * Static helpers grouped around a few shared flows. initRouter fills the RouteWarehouse indexes
 * from generated route classes and records version state via checkVersionChanged and
 * saveRouterVersion. buildPostcard and completePostcard then resolve paths against those indexes,
 * loading each route group lazily through loadGroup. The permission helpers map newer runtime
 * permissions to older equivalents per SDK level, with hasPermission as the core check. The
 * remaining methods read image headers from streams, compress, hash and DES-encrypt strings for
 * preferences, and build pinyin search keys for contacts by chaining toPinyinPair,
 * parseTokenCounts and joinCombinations.
 */
package app.util;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.arouter.exception.HandlerException;
import com.alibaba.android.arouter.exception.NoRouteFoundException;
import com.alibaba.android.arouter.facade.enums.TypeKind;
import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.k_2;
import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;
import com.facebook.common.file.FileUtils;
import com.facebook.imagepipeline.request.ImageRequest;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.base.util.StringUtils;
import com.calsalia.app.maia.base.util.ToastUtils;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.util.BridgeUtil;
import com.calsalia.app.maia.webkit.util.WebViewUtils;
import com.calsalia.app.yiguan.data.response.ContactBean;
import com.calsalia.app.yiguan.ui.activity.MainActivity;
import com.calsalia.common.utils.LogUtils.LogLevel;
import com.calsalia.library.baselib.ext.CommExtKt;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;

import image.load.OrientationReader;
import image.load.StreamOrientationReader;
import image.load.StreamTypeReader;
import image.load.TypeReader;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.MultiCacheKey;
import com.facebook.common.file.FileTreeVisitor;
import com.facebook.common.internal.Objects;
import com.facebook.common.internal.Objects.ToStringHelper;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.SimpleDataSource;
import com.facebook.drawee.drawable.ArrayDrawable;
import com.facebook.drawee.drawable.ForwardingDrawable;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils.ScaleType;
import com.facebook.drawee.drawable.VisibilityAwareDrawable;
import com.facebook.drawee.drawable.VisibilityCallback;
import com.facebook.imageformat.DefaultImageFormats;
import com.facebook.imagepipeline.image.EncodedImage;
import pay.data.ContextHolder;
import pay.stat.StatReporter;
import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IInterceptorGroup;
import com.alibaba.android.arouter.facade.template.IProvider;
import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.template.ILogger;
import com.alibaba.android.arouter.utils.ClassUtils;
import sdk.core.SdkCore;
import sdk.core.api.SdkService;
import sdk.core.api.SdkServiceImpl;
import widget.dialog.task.Task;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Static helpers for routing, permissions, images, storage and preferences.
 */
public class CommonUtils2 {

    /**
     * Package prefix that initRouter scans for generated route classes when it rebuilds the route
     * map instead of reading the cached one.
     */
    private final static String ROUTE_ROOT_PAKCNAME = "com.alibaba.android.arouter.routes";

    /**
     * Chunk size, in bytes, for the copy loops in gzip and gunzip; it bounds only the temporary
     * buffer, not the size of the data.
     */
    private final static int DEFAULT_INPUT_BUFFER_SIZE = 4096;

    /**
     * Read-ahead limit passed to mark() before header parsing, 5 * 1024 * 1024 = 5,242,880 bytes;
     * per the InputStream mark contract, the stream can be reset to the start only while no more
     * than this many bytes have been read past the mark.
     */
    private static final int MARK_POSITION = 5 * 1024 * 1024;

    /**
     * Set by initRouter and handed to each provider's init() in completePostcard, so providers
     * created before initRouter runs would receive null.
     */
    public static Context appContext;
    public static ThreadPoolExecutor executor;
    /**
     * Reset to false at the start of every initRouter call.
     */
    public static boolean routeMapLoaded;
    /**
     * Filled by checkVersionChanged only when the installed version differs from the cached one,
     * then persisted by saveRouterVersion, so the two calls must run in that order.
     */
    public static String lastVersionName;
    public static int lastVersionCode;
    public static volatile String cachedValue;
    public static volatile String cachedExtra;
    public static ScheduledExecutorService scheduler;

    /**
     * Parses a result string of the form {@code key={value};key={value}}.
     */
    public static Map<String,String> parseResultMap(String url){
        // Each ';' piece must contain "={" and a later "}", or substring throws; formatResult
        // catches that. Trace "resultStatus={9000}": the key is the 12 characters before "={", and
        // the value runs from index 14 to the last "}", giving "9000". A trailing ';' adds no
        // piece, because split drops trailing empty strings.
        String[] resultList = url.split(";");
        Map<String,String> resultMap = new HashMap<String,String>();
        for (String resultListStr:resultList){
            final String resultKey = resultListStr.substring(0, resultListStr.indexOf("={"));
            final String startFlag = resultKey + "={";
            int idx = resultListStr.indexOf(startFlag);
            resultMap.put(resultKey, resultListStr.substring(idx + startFlag.length(),
                    resultListStr.lastIndexOf("}")));
        }
        return resultMap;
    }

    /**
     * The isAtLeast* helpers compare the running SDK level with a named release; hasPermission and
     * needsPermissionRationale use them to pick per-release fallbacks.
     */
    public static boolean isAtLeastR() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    public static boolean isAtLeastS() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    /**
     * Decompresses the whole gzip payload into memory. Input that is not gzip fails with an
     * IOException, either from the GZIPInputStream constructor's header check or while reading.
     */
    public static byte[] gunzip(byte[] binaryData) throws IOException {
        InputStream is = null;
        ByteArrayInputStream bai = null;
        ByteArrayOutputStream result = null;
        try {
            bai = new ByteArrayInputStream(binaryData);
            is = new GZIPInputStream(bai);
            byte[] buffer = new byte[DEFAULT_INPUT_BUFFER_SIZE];
            result = new ByteArrayOutputStream();
            int len;
            // Copies until read() returns -1, so the result holds every decompressed byte however
            // many 4096-byte chunks it spans.
            while((len = is.read(buffer, 0, DEFAULT_INPUT_BUFFER_SIZE)) != -1) {
                result.write(buffer, 0, len);
            }
            result.flush();
            return result.toByteArray();
        } finally {
            // Each stream is closed in its own try so that a failure closing one does not skip the
            // others or hide the method's own exception.
            try {
                if(null != result)
                    result.close();
            } catch(Exception e) {
            }
            try {
                if(null != is)
                    is.close();
            } catch(Exception e) {
            }
            try {
                if(null != bai)
                    bai.close();
            } catch(Exception e) {
            }
        }
    }

    public static boolean isAtLeastM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Looks up only providersIndex, which initRouter fills from the Providers classes, so it
     * returns null for unregistered paths or before init. The Postcard carries just path and
     * group; completePostcard fills in the rest.
     */
    public static Postcard buildPostcard(String path) {
        RouteMeta routeInfo = RouteWarehouse.providersIndex.get(path);

        if (null == routeInfo) {
            return null;
        } else {
            return new Postcard(routeInfo.getPath(), routeInfo.getGroup());
        }
    }

    public static boolean isAtLeastO() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isAtLeastP() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /**
     * Throws with no message; computeSampleSize and skipFully use it for their preconditions.
     */
    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Whitespace-only strings count as non-empty here, unlike isBlankOrNull.
     */
    public static boolean isEmpty2(CharSequence str){
        return null == str || str.length() == 0;
    }

    public static void checkArgumentMessage(boolean expression, Object errorMessage) {
        if (!expression) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
    }

    /**
     * From API 24 this asks NotificationManager directly. On API 23 it calls the hidden
     * AppOpsManager.checkOpNoThrow through reflection with the OP_POST_NOTIFICATION op, the app
     * uid and the package name, and treats only MODE_ALLOWED as enabled. Any reflection failure
     * falls through to true, as do releases below 23.
     */
    public static boolean areNotificationsEnabled2(Context context) {
        if (Build.VERSION.SDK_INT >= 24) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            return manager.areNotificationsEnabled();
        } else if (CommonUtils2.isAtLeastM()) {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                Method method = appOps.getClass().getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
                Field field = appOps.getClass().getDeclaredField("OP_POST_NOTIFICATION");
                // OP_POST_NOTIFICATION is a static field, so the argument to get() is ignored by
                // reflection.
                int value = (Integer) field.get(Integer.class);
                int result = ((Integer) method.invoke(appOps, value, context.getApplicationInfo().uid,
                        context.getPackageName()));
                return result == AppOpsManager.MODE_ALLOWED;
            } catch (NoSuchMethodException | NoSuchFieldException | InvocationTargetException |
                     IllegalAccessException | RuntimeException e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    public static void checkArgumentNamed(final boolean isValid, @NonNull final String message) {
        if (!isValid) {
            throw new IllegalArgumentException(message);
        }
    }

    public static boolean hasPermission(Context context, String permission) {
        // Before M, permissions are granted on install/update, so they're always
        // available if listed in the manifest.
        if(!CommonUtils2.isAtLeastM()) {
            return true;
        }

        // These five settings-based permissions cannot be checked with checkSelfPermission, so
        // each maps to its own system query; the same set is listed in isSpecialPermission.
        if("android.permission.MANAGE_EXTERNAL_STORAGE".equals(permission)) {
            return hasAllFilesAccess(context);
        } else if("android.permission.REQUEST_INSTALL_PACKAGES".equals(permission)) {
            return CommonUtils2.isAtLeastO() ? context.getPackageManager().canRequestPackageInstalls() : true;
        } else if("android.permission.SYSTEM_ALERT_WINDOW".equals(permission)) {
            return CommonUtils2.isAtLeastM() ? Settings.canDrawOverlays(context) : true;
        } else if("android.permission.NOTIFICATION_SERVICE".equals(permission)) {
            return areNotificationsEnabled2(context);
        } else if("android.permission.WRITE_SETTINGS".equals(permission)) {
            return CommonUtils2.isAtLeastM() ? Settings.System.canWrite(context) : true;
        }

        // Before Android 12 the Bluetooth permissions do not exist as runtime permissions: a scan
        // is judged by coarse location, while connect and advertise count as granted.
        if (!CommonUtils2.isAtLeastS()) {
            if ("android.permission.BLUETOOTH_SCAN".equals(permission)) {
                return context.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION")
                        != PackageManager.PERMISSION_GRANTED ? false : true;
            } else if ("android.permission.BLUETOOTH_CONNECT".equals(permission)
                    || "android.permission.BLUETOOTH_ADVERTISE".equals(permission)) {
                return true;
            }
        }

        // Before Android 10, background location follows fine location, activity recognition
        // follows body sensors, and media location counts as granted.
        if (!CommonUtils2.isAtLeastQ()) {
            if ("android.permission.ACCESS_BACKGROUND_LOCATION".equals(permission)) {
                return context.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION")
                        != PackageManager.PERMISSION_GRANTED ? false : true;
            } else if ("android.permission.ACTIVITY_RECOGNITION".equals(permission)) {
                return context.checkSelfPermission("android.permission.BODY_SENSORS")
                        != PackageManager.PERMISSION_GRANTED ? false : true;
            } else if ("android.permission.ACCESS_MEDIA_LOCATION".equals(permission)) {
                return true;
            }
        }

        if (!CommonUtils2.isAtLeastP()) {
            if ("android.permission.ACCEPT_HANDOVER".equals(permission)) {
                return true;
            }
        }

        // Before Android 8, answering calls counts as granted and reading phone numbers follows
        // the phone state permission.
        if(!CommonUtils2.isAtLeastO()) {
            if ("android.permission.ANSWER_PHONE_CALLS".equals(permission)) {
                return true;
            } else if ("android.permission.READ_PHONE_NUMBERS".equals(permission)) {
                return context.checkSelfPermission("android.permission.READ_PHONE_STATE")
                        != PackageManager.PERMISSION_GRANTED ? false : true;
            }
        }
        // Any permission not matched above is checked directly.
        return context.checkSelfPermission(permission)
                != PackageManager.PERMISSION_GRANTED ? false: true;
    }

    public static <T> T checkNotNull(T reference, Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }

    /**
     * A null or empty list returns false from M on, but true below M, because the release check
     * runs first. Checking stops at the first denied entry, so [CAMERA, SYSTEM_ALERT_WINDOW] only
     * queries overlay access if the camera is granted.
     */
    public static boolean hasAllPermissions(Context context, List<String> permissions) {
        // Before M, permissions are granted on install/update, so they're always
        // available if listed in the manifest.
        if (!CommonUtils2.isAtLeastM()) {
            return true;
        }

        if (permissions == null || permissions.isEmpty()) {
            return false;
        }

        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    @NonNull
    public static <T> T checkNotNullMessage(@Nullable T reference, @NonNull String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }

    /**
     * From Android 11 this is the all-files-access setting; earlier it needs both storage
     * permissions. Those two go through the plain checkSelfPermission path in hasPermission, so
     * the mutual calls between these methods do not loop.
     */
    public static boolean hasAllFilesAccess(Context context) {
        if (CommonUtils2.isAtLeastR()) {
            return Environment.isExternalStorageManager();
        }
        return hasAllPermissions(context, asArrayList(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    public static <T> T requireNonNull(T obj) {
        if (obj == null)
            throw new NullPointerException();
        return obj;
    }

    /**
     * Both sides, scaled by 4/3 and truncated, must reach 2048, so each must be at least 1536:
     * 1536 gives 2048 and passes, while 1535 gives 2046 and fails.
     */
    public static boolean isLargeImage(int width, int height) {
        return scaleByFourThirds(width) >= 2048.0f && scaleByFourThirds(height) >= 2048;
    }

    /**
     * Throws an {@link IllegalStateException} if the given boolean {@code b} is {@code false} with
     * no message.
     *
     * @param b The boolean to check.
     */
    public static void checkState(boolean b) {
        if (!b) {
            throw new IllegalStateException();
        }
    }

    /**
     * A null image is never large. For 90 or 270 degree rotations, width and height are passed
     * swapped so the test uses the displayed orientation.
     */
    public static boolean isLargeImageInfo(EncodedImage imageInfo) {
        if (imageInfo == null) {
            return false;
        }
        if (imageInfo.getRotationAngle() != 90 && imageInfo.getRotationAngle() != 270) {
            return isLargeImage(imageInfo.getWidth(), imageInfo.getHeight());
        } else {
            return isLargeImage(imageInfo.getHeight(), imageInfo.getWidth());
        }
    }

    /**
     * Throws an {@link IllegalStateException} if the given boolean {@code b} is {@code false}
     * with the given {@code message}.
     */
    public static void checkStateMessage(boolean b, Object message) {
        if (!b) {
            throw new IllegalStateException(String.valueOf(message));
        }
    }

    /**
     * Only "content" URIs whose authority is exactly "media" match; a null uri gives false.
     */
    public static boolean isMediaStoreUri(Uri uri) {
        return uri != null && "content".equals(uri.getScheme()) &&
                "media".equals(uri.getAuthority());
    }

    /**
     * Builds every combination of the tokens of consecutive groups, joined by ",".
     *
     * @param tokenStr1 token groups
     * @return comma separated combinations
     */
    public static String joinCombinations(List<Map<String, Integer>> tokenStr1) {
        // Forms the cartesian product of the groups in order, concatenating one key from each
        // group. For [{zhang, chang}, {san}] the result is "zhangsan,changsan". The order is not
        // fixed, because Hashtable iteration order is unspecified, and the count values are
        // ignored. An empty list gives "".
        Map<String, Integer> last = null;
        for (int i = 0; i < tokenStr1.size(); i++) {
            Map<String, Integer> cur = new Hashtable<>();
            if (last != null) {
                for (String lString : last.keySet()) {
                    for (String cString : tokenStr1.get(i).keySet()) {
                        cur.put(lString + cString, 1);
                    }
                }
                // The previous product is cleared only when the new one has entries; its contents
                // are no longer needed once cur replaces it.
                if (cur.size() > 0) {
                    last.clear();
                }
            } else {
                for (String string : tokenStr1.get(i).keySet()) {
                    cur.put(string, 1);
                }
            }

            // An empty group yields an empty product, so last is kept and that group is skipped
            // instead of wiping every combination built so far.
            if (cur.size() > 0) {
                last = cur;
            }

        }
        StringBuilder stringBuilder = new StringBuilder();
        if (last != null) {
            for (String str : last.keySet()) {
                stringBuilder.append(str).append(",");
            }
        }
        // Drops the trailing comma left by the join loop; an empty builder is returned unchanged.
        StringBuilder result = stringBuilder.length() > 0 ? new StringBuilder(
                stringBuilder.substring(0, stringBuilder.length() - 1)) : stringBuilder;
        return result.toString();
    }

    /**
     * 判断版本是否变化
     *
     * @param context
     */
    public static boolean checkVersionChanged(Context context) {
        // Check version name and version code if it was been changed.
        PackageManager pm = null;
        // When package info cannot be read, the method falls through and reports a change, which
        // makes initRouter rebuild the route map. On a change it only records the new name and
        // code in static fields; saveRouterVersion writes them later.
        PackageInfo packageInfo = null;
        try {
            pm = context.getPackageManager();
            packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            ARouter.logger.error("ARouter::", "Get package info error.");
        }

        if (null != packageInfo) {
            String versionName = packageInfo.versionName;// Get version name
            int versionCode = packageInfo.versionCode;  // Get version code
            SharedPreferences sp = context.getSharedPreferences("SP_AROUTER_CACHE", Context.MODE_PRIVATE);
            String vn = sp.getString("LAST_VERSION_NAME",null);
            int vc = sp.getInt("LAST_VERSION_CODE",-1);
            if (!versionName.equals(vn) || versionCode != vc) { // update or reinstall
                lastVersionName = versionName;   // take note of 最后的版本号
                lastVersionCode = versionCode;
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Each byte is sign-extended before comparison with an unsigned char, so negative bytes never
     * match; in effect only characters 0 to 127 can compare equal.
     */
    public static boolean bytesEqualString(byte[] actualBytes, String expectedString) {
        if (actualBytes.length != expectedString.length()) {
            return false;
        }

        for (int i = 0; i < actualBytes.length; i++) {
            if (expectedString.charAt(i) != actualBytes[i]) {
                return false;
            }
        }

        return true;
    }

    public static boolean hasEntries(Map<?, ?> value){
        return null != value && !value.isEmpty();
    }

    /**
     * Synchronized, so group loading and provider creation happen at most once under concurrent
     * calls. If the path is unknown but its group is still indexed, the group is loaded and the
     * method recurses. Because loadGroup removes the group from groupsIndex, the second pass
     * either finds the route or throws NoRouteFoundException, so it recurses at most once per
     * group.
     */
    public static synchronized void completePostcard(Postcard postcard) {
        if (postcard == null) {
            throw new NoRouteFoundException("ARouter::" + "No postcard!");
        }

        RouteMeta routeMeta = RouteWarehouse.routes.get(postcard.getPath());
        if (null == routeMeta) {    // Maybe its does't exist, or didn't load.
            if (!RouteWarehouse.groupsIndex.containsKey(postcard.getGroup())) {
                throw new NoRouteFoundException("ARouter::" + "There is no route match the path [" + postcard.getPath() + "], in group [" + postcard.getGroup() + "]");
            } else {
                try {
                    if (ARouter.debuggable()) {
                        ARouter.logger.debug("ARouter::", String.format(Locale.getDefault(), "The group [%s] starts loading, trigger by [%s]", postcard.getGroup(), postcard.getPath()));
                    }

                    loadGroup(postcard.getGroup(), null);
                    if (ARouter.debuggable()) {
                        ARouter.logger.debug("ARouter::", String.format(Locale.getDefault(), "The group [%s] has already been loaded, trigger by [%s]", postcard.getGroup(), postcard.getPath()));
                    }
                } catch (Exception e) {
                    throw new HandlerException("ARouter::" + "Fatal exception when loading group meta. [" + e.getMessage() + "]");
                }

                completePostcard(postcard);   // Reload
            }
        } else {
            // Copies the route metadata onto the postcard; callers rely on the destination and
            // type being set after this returns.
            postcard.setDestination(routeMeta.getDestination());
            postcard.setType(routeMeta.getType());
            postcard.setPriority(routeMeta.getPriority());
            postcard.setExtra(routeMeta.getExtra());

            Uri rawUri = postcard.getUri();

            // Query values are injected with the types the route declares. Declared names missing
            // from the query map to null and are skipped by injectTypedValue. The declared names
            // and the raw uri string are also stored in the extras under fixed keys.
            if (null != rawUri) {   // Try to set params into bundle.
                Map<String, String> resultMap = parseQueryParams(rawUri);
                Map<String, Integer> paramsType = routeMeta.getParamsType();

                if (hasEntries(paramsType)) {
                    for (Map.Entry<String, Integer> params : paramsType.entrySet()) {
                        injectTypedValue(postcard, params.getValue(), params.getKey(), resultMap.get(params.getKey()));
                    }

                    postcard.getExtras().putStringArray("wmHzgD4lOj5o4241", paramsType.keySet().toArray(new String[0]));
                }

                postcard.getExtras().putString("NTeRQWvye18AkPd6G", rawUri.toString());
            }

            // Routes whose type ordinal is 2 are treated as providers and given an IProvider
            // instance; ordinal 6 only bypasses interceptors; other types keep normal
            // interception.
            int typeOrdinal = routeMeta.getType().ordinal();
            if (typeOrdinal == 2) {
                Class providerMeta = routeMeta.getDestination();
                IProvider instance = RouteWarehouse.providers.get(providerMeta);
                // One provider instance per class is cached in RouteWarehouse.providers, built
                // with the no-arg constructor and init(appContext). A failure is logged and raised
                // as HandlerException, and nothing is cached, so the next call tries again.
                if (null == instance) { // There's no instance of this provider
                    try {
                        instance = (IProvider) providerMeta.getConstructor().newInstance();
                        instance.init(appContext);
                        RouteWarehouse.providers.put(providerMeta, instance);
                    } catch (Exception e) {
                        ILogger androidLogger = ARouter.logger;
                        if (ILogger.isShowLog) {
                            Log.e(TextUtils.isEmpty("ARouter::") ? androidLogger.getDefaultTag() : "ARouter::", "Init provider failed!", e);
                        }
                        throw new HandlerException("Init provider failed!");
                    }
                }
                postcard.setProvider(instance);
                postcard.greenChannel();
            } else if (typeOrdinal == 6) {
                postcard.greenChannel();
            }
        }
    }

    /**
     * Returns true if any of the given permissions is denied and the system will no longer
     * show a rationale for it.
     */
    public static boolean needsPermissionRationale(Activity activity,
                                                   List<String> perms) {
        // Returns true at the first permission that is denied and for which the system would not
        // show a rationale; per the platform, that is also the case for a permission that was
        // never requested. Settings-based permissions and everything below M are skipped, and the
        // per-release mappings mirror hasPermission.
        for (String perm : perms) {
            if (!CommonUtils2.isAtLeastM() || isSpecialPermission(perm)) {
                continue;
            }
            if (!CommonUtils2.isAtLeastS()) {
                if ("android.permission.BLUETOOTH_SCAN".equals(perm)) {
                    if (!hasPermission(activity, "android.permission.ACCESS_COARSE_LOCATION")
                            && !activity.shouldShowRequestPermissionRationale("android.permission.ACCESS_COARSE_LOCATION")) {
                        return true;
                    }
                    continue;
                } else if ("android.permission.BLUETOOTH_CONNECT".equals(perm)
                        || "android.permission.BLUETOOTH_ADVERTISE".equals(perm)) {
                    // Granted by default before Android 12
                    continue;
                }
            }
            // From Android 10, background location with both it and fine location denied is judged
            // by fine location's rationale. If fine location is granted, the generic check at the
            // end decides.
            if (CommonUtils2.isAtLeastQ() && "android.permission.ACCESS_BACKGROUND_LOCATION".equals(perm)
                    && !hasPermission(activity, "android.permission.ACCESS_BACKGROUND_LOCATION")
                    && !hasPermission(activity, "android.permission.ACCESS_FINE_LOCATION")) {
                if (!activity.shouldShowRequestPermissionRationale("android.permission.ACCESS_FINE_LOCATION")) {
                    return true;
                }
                continue;
            }
            if (!CommonUtils2.isAtLeastQ()) {
                if ("android.permission.ACCESS_BACKGROUND_LOCATION".equals(perm)) {
                    if (!hasPermission(activity, "android.permission.ACCESS_FINE_LOCATION")
                            && !activity.shouldShowRequestPermissionRationale("android.permission.ACCESS_FINE_LOCATION")) {
                        return true;
                    }
                    continue;
                } else if ("android.permission.ACTIVITY_RECOGNITION".equals(perm)) {
                    if (!hasPermission(activity, "android.permission.BODY_SENSORS")
                            && !activity.shouldShowRequestPermissionRationale("android.permission.BODY_SENSORS")) {
                        return true;
                    }
                    continue;
                } else if ("android.permission.ACCESS_MEDIA_LOCATION".equals(perm)) {
                    continue;
                }
            }
            if (!CommonUtils2.isAtLeastP() && "android.permission.ACCEPT_HANDOVER".equals(perm)) {
                continue;
            }
            if (!CommonUtils2.isAtLeastO()) {
                if ("android.permission.ANSWER_PHONE_CALLS".equals(perm)) {
                    // Granted by default before Android 8
                    continue;
                } else if ("android.permission.READ_PHONE_NUMBERS".equals(perm)) {
                    if (!hasPermission(activity, "android.permission.READ_PHONE_STATE")
                            && !activity.shouldShowRequestPermissionRationale("android.permission.READ_PHONE_STATE")) {
                        return true;
                    }
                    continue;
                }
            }
            // Generic path for every permission not handled by the release-specific branches
            // above.
            if (!hasPermission(activity, perm)
                    && !activity.shouldShowRequestPermissionRationale(perm)) {
                return true;
            }
        }
        return false;
    }

    /**
     * "1,1 2,2"-->[([1, 2][2, 1;])
     *
     * @param tokenStr
     * @return
     */
    public static List<Map<String, Integer>> parseTokenCounts(String tokenStr) {
        // Groups are separated by spaces and tokens by commas, and each token's repeats are
        // counted. "zhang,zhang san" gives [{zhang:2}, {san:1}]. A double space yields an empty
        // token "", which contributes nothing when joinCombinations concatenates.
        List<Map<String, Integer>> result = new ArrayList<>();
        String[] tokenStrArr = tokenStr.split(" ");
        for (String ss : tokenStrArr) {
            Map<String, Integer> map = new Hashtable<>();
            for (String token : ss.split(",")) {
                Integer num = map.get(token);
                if (null != num) {
                    map.remove(token);
                    map.put(token, num + 1);
                } else {
                    map.put(token, 1);
                }
            }
            result.add(map);
        }
        return result;
    }

    /**
     * Lists the same five settings-based permissions that hasPermission handles before any release
     * checks; needsPermissionRationale skips them.
     */
    public static boolean isSpecialPermission(String permission) {
        return "android.permission.MANAGE_EXTERNAL_STORAGE".equals(permission)
                || "android.permission.REQUEST_INSTALL_PACKAGES".equals(permission)
                || "android.permission.SYSTEM_ALERT_WINDOW".equals(permission)
                || "android.permission.NOTIFICATION_SERVICE".equals(permission)
                || "android.permission.WRITE_SETTINGS".equals(permission);
    }

    /**
     * Deletes every entry inside the directory; returns whether all deletions succeeded.
     */
    public static boolean deleteContents(File directory) {
        // A null listing (not a directory, or an I/O error) counts as success. The &= keeps
        // deleting after a failure but still reports it.
        File[] files = directory.listFiles();
        boolean success = true;
        if (files != null) {
            for (File file : files) {
                success &= deleteRecursively(file);
            }
        }
        return success;
    }

    /**
     * The result of deleteContents is not checked, but a directory that still has children fails
     * its own delete, so failures still surface as false.
     */
    public static boolean deleteRecursively(File file) {
        if (file.isDirectory()) {
            deleteContents(file);
        }
        return file.delete();
    }

    /**
     * Empty input is ignored. Web URLs and fast-app entries open the H5 page; anything else is
     * parsed as a bridge message and dispatched on its path. Unknown paths do nothing, and parse
     * errors, including a null path, are only logged.
     */
    public static void handleBridgeUrl(Context context, String url) {
        if (StringUtils.isEmpty(url)) return;
        if (BridgeUtil.isFastAppEntry(url) || url.startsWith("http")) {
            CommExtKt.jumpH5Page(context, url, true, "");
        } else {
            try {
                Message msg = WebViewUtils.creatMessage(url);
                LogUtils.d("message:" + msg.toString());
                switch (msg.getPath()) {
                    case "/case0":
                        Bundle bundle = new Bundle();
                        bundle.putInt("SELECT_INDEX", 4);
                        CommExtKt.toStartActivity(context, MainActivity.class, bundle);
                        ToastUtils.show(context, "case0");
                        break;
                    case "/case1":
                        ToastUtils.show(context, "case1");
                        break;
                }
            } catch (Exception e) {
                LogUtils.e("e==" + e.getMessage());
            }
        }
    }

    /**
     * Without metadata it returns 1. Otherwise it raises the divisor until the longer side is at
     * most 2048. For a 5000x3000 JPEG: 5000 becomes 2 and then 4, where 1250 stops it. A non-JPEG
     * goes 1, 2, 3, where 5000/3 = 1666 stops it. The division is integer before the float
     * comparison.
     */
    public static int computeSampleSize(ImageRequest imageRequest, EncodedImage imageInfo) {
        if (!EncodedImage.isMetaDataAvailable(imageInfo)) {
            return 1;
        }
        checkArgument(EncodedImage.isMetaDataAvailable(imageInfo));
        int sampleSize = 1;
        int maxDimension = Math.max(imageInfo.getHeight(), imageInfo.getWidth());
        while (maxDimension / sampleSize > 2048.0f) {
            // JPEG can only be downsampled by powers of two
            if (imageInfo.getImageFormat() == DefaultImageFormats.JPEG) {
                sampleSize *= 2;
            } else {
                sampleSize++;
            }
        }
        return sampleSize;
    }

    /**
     * Blends the color towards white by the given fraction, keeping its alpha.
     */
    public static int lightenColor(int color, float fraction) {
        // Each channel becomes c*(1-f) + 255*f, truncated. Black with f = 0.5 gives 127 per
        // channel; f = 1 gives white. Alpha is copied unchanged.
        float red = Color.red(color);
        float inverse = 1.0f - fraction;
        int green = (int) ((Color.green(color) * inverse / 255.0f + fraction) * 255.0f);
        int blue = (int) ((Color.blue(color) * inverse / 255.0f + fraction) * 255.0f);
        return Color.argb(Color.alpha(color), (int) ((red * inverse / 255.0f + fraction) * 255.0f), green, blue);
    }

    /**
     * Only a showing dialog is dismissed; any exception from dismiss() is printed rather than
     * thrown.
     */
    public static void dismissDialog(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * An existing directory is accepted as is. An existing file at that path is deleted first; if
     * that fails, the CreateDirectoryException carries a FileDeleteException cause. mkdirs
     * returning false is tolerated when the directory exists anyway, for example after a
     * concurrent creation.
     */
    public static void ensureDirectory(File directory) throws FileUtils.CreateDirectoryException {
        if (directory.exists()) {
            if (directory.isDirectory()) {
                return;
            }
            if (!directory.delete()) {
                throw new FileUtils.CreateDirectoryException(directory.getAbsolutePath(),
                        new FileUtils.FileDeleteException(directory.getAbsolutePath()));
            }
        }
        if (!directory.mkdirs() && !directory.isDirectory()) {
            throw new FileUtils.CreateDirectoryException(directory.getAbsolutePath());
        }
    }

    /**
     * Adding 0.5 before truncation rounds positive values half up: 10 dp at density 2.75 is 27.5 +
     * 0.5, giving 28 px.
     */
    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Returns the part after "=" without quotes, or null if there is none.
     */
    public static String extractValue(String pair) {
        // Only the text between the first and second '=' is returned, so "a=b=c" gives "b" and
        // "a=" gives null. Every double quote is removed, so k="v" gives v.
        String[] parts = pair.split("=");
        String value;
        if (parts.length > 1) {
            value = parts[1];
            if (value.contains("\"")) {
                value = value.replaceAll("\"", "");
            }
        } else {
            value = null;
        }
        return value;
    }

    /**
     * Rethrows {@code t} if it is a runtime exception or {@code Error}. Does nothing otherwise.
     */
    public static void rethrowRuntime(Throwable t) {
        // Checked exceptions pass through silently; callers must handle them themselves.
        if (t instanceof Error) {
            throw (Error) t;
        }
        if (t instanceof RuntimeException) {
            throw (RuntimeException) t;
        }
    }

    public static void logError(String message) {
        LogLevel level = LogLevel.E;
    }

    /**
     * Reads up to {@code length} bytes, stopping early only at the end of the stream.
     *
     * @return the number of bytes read
     */
    public static int readFully(InputStream in, byte[] buffer, int offset, int length) throws IOException {
        // Returns fewer than length bytes only when the stream ends; a zero length returns 0
        // without reading.
        if (length < 0) {
            throw new IndexOutOfBoundsException("len is negative");
        }
        int total;
        int read;
        for (total = 0; total < length; total += read) {
            read = in.read(buffer, offset + total, length - total);
            if (read == -1) {
                break;
            }
        }
        return total;
    }

    /**
     * Three bytes in little-endian order, so 0x01 0x02 0x03 gives 0x030201. At end of stream,
     * read() returns -1, which the mask turns into 0xFF, so a short stream is not detected.
     */
    public static int readInt24(InputStream is) throws IOException {
        return ((is.read() & 0xFF)
                | ((is.read() & 0xFF) << 8)
                | ((is.read() & 0xFF) << 16)) ;
    }

    /**
     * 两个对象是否相等
     *
     * @param o1 对象1
     * @param o2 对象2
     * @return 是否相等
     */
    public static boolean objectsEqual(Object o1, Object o2) {
        return (o1 == o2) || (o1 != null && o1.equals(o2));
    }

    /**
     * Reads n bytes little- or big-endian and throws at end of stream. Bytes 0x12 0x34 give 0x3412
     * little-endian and 0x1234 big-endian; for n above 4, the earliest bytes are shifted out of
     * the int.
     */
    public static int readIntN(InputStream is, int n, boolean littleEndian) throws IOException {
        int result = 0;
        for(int i = 0; i < n; ++i) {
            int next = is.read();
            if(next == -1) {
                throw new IOException("no more bytes");
            }
            if (littleEndian) {
                result |= (next & 0xFF) << (8 * i);
            } else {
                result = (result << 8) | (next & 0xFF);
            }
        }
        return result;
    }

    /**
     * The bitmap is treated as 480 dpi and scaled to the screen density, so a 300 px wide image
     * decodes at 200 px on a 320 dpi screen. Any failure is swallowed and null is returned.
     */
    public static Drawable decodeBase64Drawable(String base64Img, Context cxt) {
        BitmapDrawable bd = null;
        ByteArrayInputStream bais = null;
        try {
            byte[] b = Base64.decode(base64Img, Base64.DEFAULT);
            bais = new ByteArrayInputStream(b);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDensity = 480;
            options.inTargetDensity = cxt.getResources().getDisplayMetrics().densityDpi;
            Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeStream(bais, null, options);
            bd = new BitmapDrawable(cxt.getResources(), bitmap);
        } catch (Throwable e) {
        } finally {
            try {
                if (null != bais) {
                    bais.close();
                }
            } catch (Throwable e) {
            }
        }
        return bd;
    }

    /**
     * The target is deleted first so the rename can replace it. On failure the cause is chosen in
     * order: the target still exists, the source's parent is missing, or the source is missing;
     * otherwise the cause is null.
     */
    public static void renameFile(File source, File target) throws FileUtils.RenameException {
        IOException cause = null;
        if (source == null) {
            throw new NullPointerException();
        }
        target.delete();
        if (source.renameTo(target)) {
            return;
        }
        if (target.exists()) {
            cause = new FileUtils.FileDeleteException(target.getAbsolutePath());
        } else if (!source.getParentFile().exists()) {
            cause = new FileUtils.ParentDirNotFoundException(source.getAbsolutePath());
        } else if (!source.exists()) {
            cause = new FileNotFoundException(source.getAbsolutePath());
        }
        throw new FileUtils.RenameException("Unknown error renaming " + source.getAbsolutePath()
                + " to " + target.getAbsolutePath(), cause);
    }

    /**
     * 格式化错误信息
     *
     * @param template 错误信息模版（包参）
     * @param args 错误信息模版要填充的参数
     * @return 用模版和填充参数组合起来的错误信息
     */
    public static String lenientFormat(String template,  Object... args) {
        // A null template becomes "null". Each %s takes the next argument, surplus arguments are
        // appended in brackets, and surplus placeholders stay literal. ("a %s b %s", 1) gives "a 1
        // b %s", and ("x %s", 1, 2, 3) gives "x 1 [2, 3]".
        template = String.valueOf(template);

        // start substituting the arguments into the '%s' placeholders
        StringBuilder builder = new StringBuilder(template.length() + args.length * 16);
        int templateStart = 0;
        int i = 0;
        while (i < args.length) {
            int placeholderStart = template.indexOf("%s", templateStart);
            if (placeholderStart == -1) {
                break;
            }
            builder.append(template.substring(templateStart, placeholderStart));
            builder.append(args[i++]);
            templateStart = placeholderStart + 2;
        }
        builder.append(template.substring(templateStart));

        // if we run out of placeholders, append the extra args in square braces
        if (i < args.length) {
            builder.append(" [");
            builder.append(args[i++]);
            while (i < args.length) {
                builder.append(", ");
                builder.append(args[i++]);
            }
            builder.append(']');
        }

        return builder.toString();
    }

    /**
     * 对Data进行sha1编码
     *
     * @param input 需要编码的data
     * @return 编码后的Base64字符串
     * @throws UnsupportedEncodingException
     */
    public static String sha1Base64(CacheKey input) throws UnsupportedEncodingException {
        // Hashes the UTF-8 bytes of the key's uri string. The 20-byte digest encodes as 27
        // URL-safe characters, with no padding or line breaks, so it fits in file names.
        byte[] data = input.getUriString().getBytes("UTF-8");
        MessageDigest sha1 = null;
        try {
            sha1 = MessageDigest.getInstance("SHA-1");
            sha1.update(data, 0, data.length);
            return Base64.encodeToString(sha1.digest(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * In decrypt mode the input is Base64 and the output is decoded with the platform default
     * charset. In encrypt mode the input is UTF-8 and the output is unwrapped Base64. Any
     * exception, such as a bad key length or a padding failure when decrypting with the wrong key,
     * yields null, which getLocalPreference relies on to try its fallback key.
     */
    public static String desCrypt(int mode, String message, String key) {
        String returnStr;
        try {
            SecretKeySpec deskey = new SecretKeySpec(key.getBytes(), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(mode, deskey);
            byte[] text;
            if (mode == Cipher.DECRYPT_MODE) {
                text = Base64.decode(message, Base64.DEFAULT);
            } else {
                text = message.getBytes("UTF-8");
            }
            byte[] encrypt = cipher.doFinal(text);
            if (mode == Cipher.DECRYPT_MODE) {
                returnStr = new String(encrypt);
            } else {
                returnStr = Base64.encodeToString(encrypt, Base64.NO_WRAP);
            }
            return returnStr;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Each frame goes on its own line with an "    at " prefix and a trailing newline, so an empty
     * array gives "".
     */
    public static String stackTraceToString(StackTraceElement[] stackTrace) {
        StringBuilder builder = new StringBuilder();
        for (StackTraceElement element : stackTrace) {
            builder.append("    at ").append(element.toString()).append("\n");
        }
        return builder.toString();
    }

    /**
     * A null drawable is ignored; the visibility callback is attached only to
     * VisibilityAwareDrawable instances.
     */
    public static void setDrawableCallback(Drawable drawable, Drawable.Callback callback, VisibilityCallback visibilityCallback) {
        if (drawable != null) {
            drawable.setCallback(callback);
            if (drawable instanceof VisibilityAwareDrawable) {
                ((VisibilityAwareDrawable) drawable).setVisibilityCallback(visibilityCallback);
            }
        }
    }

    /**
     * Reads a preference value, decrypting it when {@code decrypt} is set. Values that only
     * decrypt with the legacy key are re-stored with the current key.
     */
    public static String getLocalPreference(String preferenceName, String key, boolean decrypt) {
        // Returns null until ContextHolder.context is set. When decrypting, the package-prefix key
        // is tried first, then a fixed fallback key. A value that decrypts only with the fallback
        // key is stored again under the current key, so later reads take the first path. If both
        // fail, the result is null or empty instead of ciphertext.
        Context context = ContextHolder.context;
        if (context == null) {
            return null;
        }
        String value = context.getSharedPreferences(preferenceName, 0).getString(key, null);
        if (!TextUtils.isEmpty(value) && decrypt) {
            String desKey = getPackagePrefix();
            String plain = decryptDes(value, desKey);
            if (TextUtils.isEmpty(plain)) {
                plain = decryptDes(value, "YOUR_KEY");
                if (!TextUtils.isEmpty(plain)) {
                    putLocalPreference(preferenceName, key, plain, true);
                }
            }
            if (TextUtils.isEmpty(plain)) {
                String.format("LocalPreference::getLocalPreferences failed %s\uff0c%s", value, desKey);
            }
            value = plain;
        }
        return value;
    }

    /**
     * Unsigned 16-bit little-endian, from 0 to 65535; at end of stream each missing byte reads as
     * 0xFF.
     */
    public static int readShort(InputStream is) throws IOException {
        return ((is.read() & 0xFF) | ((is.read() & 0xFF) << 8));
    }

    /**
     * Puts a raw uri query value into the postcard bundle with the declared type.
     * @param postcard
     * @param typeDef
     * @param key
     * @param value
     */
    public static void injectTypedValue(Postcard postcard,Integer typeDef, String key, String value){
        // Empty keys or values are skipped. The type is matched against TypeKind ordinals. A parse
        // failure, such as "abc" for an int, is only logged, and the key stays unset. Boolean
        // parsing never fails: anything other than "true", ignoring case, is false. Parcelable
        // values are ignored; object, unknown and undeclared types are stored as strings.
        if (isEmpty2(key)||isEmpty2(value)) return;
        try {
            if (null != typeDef) {
                if (typeDef == TypeKind.BOOLEAN.ordinal()) {
                    postcard.getExtras().putBoolean(key, Boolean.parseBoolean(value));
                } else if (typeDef == TypeKind.BYTE.ordinal()) {
                    postcard.getExtras().putByte(key, Byte.parseByte(value));
                } else if (typeDef == TypeKind.SHORT.ordinal()) {
                    postcard.getExtras().putShort(key, Short.parseShort(value));
                } else if (typeDef == TypeKind.INT.ordinal()) {
                    postcard.getExtras().putInt(key, Integer.parseInt(value));
                } else if (typeDef == TypeKind.LONG.ordinal()) {
                    postcard.getExtras().putLong(key, Long.parseLong(value));
                } else if (typeDef == TypeKind.FLOAT.ordinal()) {
                    postcard.getExtras().putFloat(key, Float.parseFloat(value));
                } else if (typeDef == TypeKind.DOUBLE.ordinal()) {
                    postcard.getExtras().putDouble(key, Double.parseDouble(value));
                } else if (typeDef == TypeKind.STRING.ordinal()) {
                    postcard.getExtras().putString(key, value);
                } else if (typeDef == TypeKind.PARCELABLE.ordinal()) {
                    // Pass
                } else if (typeDef == TypeKind.OBJECT.ordinal()) {
                    postcard.getExtras().putString(key, value);
                } else {
                    postcard.getExtras().putString(key, value);
                }

            } else {
                postcard.getExtras().putString(key, value);
            }
        } catch (Throwable ex) {
            ARouter.logger.warning("ARouter::", "LogisticsCenter setValue failed! " + ex.getMessage());
        }
    }

    /**
     * Skips exactly {@code count} bytes in {@code in} unless the end of the stream is reached.
     *
     * @return the number of bytes actually skipped; this will be less than {@code count} only if the
     * end of the stream was reached
     */
    public static long skipFully(InputStream in, long count) throws IOException {
        // skip() may return 0 without being at the end of the stream, so one read() tells a stall
        // from the end, and a byte read counts as skipped. For count 10 with a zero skip and a
        // byte read, 9 remain and the loop continues.
        checkArgument(count >= 0);
        for (long remaining = count; remaining > 0; ) {
            long skipped = in.skip(remaining);
            if (skipped <= 0) {
                if (in.read() == -1) {
                    return count - remaining;
                } else if (--remaining == 0) {
                    return count;
                }
            } else {
                remaining -= skipped;
            }
        }
        return count;
    }

    /**
     * Parses a pay result; falls back to a cancelled result when it cannot be parsed.
     */
    public static Map<String, String> formatResult(String result) {
        // The default map holds a status code, a memo and an empty result, all taken from k_2. It
        // is returned only if parsing throws, including on null input; the failure is reported
        // through StatReporter.
        k_2 status = k_2.b(k_2.CANCELED.a());
        HashMap<String, String> map = new HashMap<>();
        Map<String, String> resultMap = map;
        map.put("resultStatus", Integer.toString(status.a()));
        map.put("memo", status.b());
        map.put("result", "");
        try {
            resultMap = parseResultMap(result);
        } catch (Throwable e) {
            StatReporter.report("biz", "FormatResultEx", e);
        }
        return resultMap;
    }

    @Nullable
    public static ScaleTypeDrawable unwrapDrawable(@Nullable Drawable parentDrawable) {
        // Searches depth-first through forwarding wrappers and array layers in layer order, and
        // returns the first ScaleTypeDrawable found, or null.
        if (parentDrawable == null) {
            return null;
        }

        if (parentDrawable instanceof ScaleTypeDrawable) {
            return (ScaleTypeDrawable) parentDrawable;
        }

        if (parentDrawable instanceof ForwardingDrawable) {
            ForwardingDrawable forwardingDrawable = (ForwardingDrawable) parentDrawable;
            return unwrapDrawable(forwardingDrawable.getDrawable());
        }

        if (parentDrawable instanceof ArrayDrawable) {
            ArrayDrawable arrayDrawable = (ArrayDrawable) parentDrawable;
            for (int i = 0, n = arrayDrawable.getNumberOfLayers(); i < n; i++) {
                ScaleTypeDrawable drawable = unwrapDrawable(arrayDrawable.getDrawable(i));
                if (drawable != null) {
                    return drawable;
                }
            }
        }

        return null;
    }

    /**
     * Pairs are split on '&', and the name ends at the first '=' inside its pair. Names and values
     * are decoded, pairs with empty names are dropped, and a later duplicate overwrites an earlier
     * one. "a=1&b&=x&a=2" gives {a: "2", b: ""}. A missing query gives an empty map, and the
     * result cannot be modified.
     */
    public static Map<String, String> parseQueryParams(Uri uri) {
        String query = uri.getEncodedQuery();
        if (query == null) {
            return Collections.emptyMap();
        }

        Map<String, String> result = new LinkedHashMap<>();

        int start = 0;
        do {
            int next = query.indexOf('&', start);
            int end = (next == -1) ? query.length() : next;

            int separator = query.indexOf('=', start);
            if (separator > end || separator == -1) {
                separator = end;
            }

            String name = query.substring(start, separator);
            if (!TextUtils.isEmpty(name)) {
                String value = (separator == end) ? "" : query.substring(separator + 1, end);
                result.put(Uri.decode(name), Uri.decode(value));
            }

            // Move start to end of name.
            start = end + 1;
        } while (start < query.length());

        return Collections.unmodifiableMap(result);
    }

    /**
     * Opens this app's system details screen by using its own package: uri as data.
     */
    public static Intent buildAppSettingsIntent(Context context) {
        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.setData(CommonUtils2.packageUri(context));
        return i;
    }

    /**
     * Runs each given task in order.
     */
    public static void runAll(Task... tasks) {
        // Tasks run on the calling thread; an exception from one task stops the rest.
        for (Task task : tasks) {
            task.execute();
        }
    }

    /**
     * Stores a preference value, encrypting it when {@code encrypt} is set.
     */
    public static void putLocalPreference(String preferenceName, String key, String value, boolean encrypt) {
        // Does nothing until ContextHolder.context is set. Values are encrypted with the
        // package-prefix key. If encryption fails, null is stored, which SharedPreferences treats
        // as removing the key. apply() writes asynchronously.
        Context context = ContextHolder.context;
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferenceName, 0);
        if (encrypt) {
            String desKey = getPackagePrefix();
            String encrypted = desCrypt(Cipher.ENCRYPT_MODE, value, desKey);
            if (TextUtils.isEmpty(encrypted)) {
                String.format("LocalPreference::putLocalPreferences failed %s\uff0c%s", value, desKey);
            }
            value = encrypted;
        }
        sharedPreferences.edit().putString(key, value).apply();
    }

    /**
     * NEW_TASK lets a non-activity context start it, and CLEAR_TASK discards the existing task, so
     * the splash screen starts a fresh stack.
     */
    public static void launchSplashActivity(Context context) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(context.getPackageName(), "com.calsalia.app.yiguan.ui.activity.SplashActivity"));
        context.startActivity(intent);
    }

    /**
     * A resource id of 0 means the attribute is unset and gives null; the drawable is loaded
     * without a theme.
     */
    public static Drawable getDrawableFromAttr(Context context, TypedArray typedArray, int attrId) {
        int drawableId = typedArray.getResourceId(attrId, 0);
        Drawable drawable = null;
        if (drawableId != 0) {
            Resources resources = context.getResources();
            drawable = resources.getDrawable(drawableId);

        }
        return drawable;
    }

    /**
     * A prefix longer than the data never matches; an empty prefix always does.
     */
    public static boolean startsWithBytes(byte[] data, byte[] prefix) {
        if (prefix.length > data.length) {
            return false;
        }
        for (int i = 0; i < prefix.length; i++) {
            if (data[i] != prefix[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * 对Data进行sha1编码
     *
     * @param input input data
     * @return 编码后的Base64字符串
     */
    public static String sha1Encoded(CacheKey input) {
        // For a MultiCacheKey only its first sub-key is hashed; sha1AsList hashes every sub-key.
        try {
            if (input instanceof MultiCacheKey) {
                return sha1Base64(((MultiCacheKey) input).getCacheKeys().get(0));
            }
            return sha1Base64(input);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Numeric anonymous-class suffixes are collapsed, and then the text after the last '$', or
     * else the last '.', is used: "a.b.Outer$Inner" gives "Inner" and "a.b.Top" gives "Top".
     */
    public static ToStringHelper toStringHelper(Object self) {
        String className = self.getClass().getName().replaceAll("\\$[0-9]+", "\\$");
        int lastIndex = className.lastIndexOf('$');
        if (lastIndex == -1) {
            lastIndex = className.lastIndexOf('.');
        }
        String simpleName = className.substring(lastIndex + 1);
        return Objects.toStringHelper(simpleName);
    }

    /**
     * Four bytes little-endian. Each byte is masked after shifting so sign extension from the byte
     * casts cannot spread into higher bits: 0x78 0x56 0x34 0x12 gives 0x12345678.
     */
    public static int readInt32LE(InputStream is) throws IOException {
        byte b0 = (byte) is.read();
        byte b1 = (byte) is.read();
        byte b2 = (byte) is.read();
        return ((byte) is.read() << 24) & 0xFF000000 | (b2 << 16) & 0xFF0000 | (b1 << 8) & 0xFF00 | b0 & 0xFF;
    }

    /**
     * 保存最新版本号
     *
     * @param context
     */
    public static void saveRouterVersion(Context context) {
        // Writes only what checkVersionChanged recorded, and is skipped while the name is empty or
        // the code is 0, so calling it without a detected change writes nothing.
        if (!TextUtils.isEmpty(lastVersionName) && 0 != lastVersionCode) {
            context.getSharedPreferences("SP_AROUTER_CACHE", Context.MODE_PRIVATE)
                    .edit().putString("LAST_VERSION_NAME", lastVersionName)
                    .putInt("LAST_VERSION_CODE", lastVersionCode)
                    .apply();
        }
    }

    /**
     * A null stream gives an unknown orientation. Streams without mark support are wrapped in a
     * buffer drawn from the pool, then marked so the parsers can read the header and rewind.
     */
    public static int getOrientation(@NonNull List<ImageHeaderParser> parsers, @Nullable InputStream is,
                              @NonNull ArrayPool byteArrayPool) throws IOException {
        if (is == null) {
            return ImageHeaderParser.UNKNOWN_ORIENTATION;
        }

        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }
        is.mark(MARK_POSITION);

        return getOrientationFromParsers(parsers, new StreamOrientationReader(is, byteArrayPool));
    }

    /**
     * Each directory gets a pre-visit, then its files are visited and subdirectories recursed,
     * then a post-visit. An unreadable directory gets only the pre- and post-visits.
     */
    public static void walkFileTree(File directory, FileTreeVisitor visitor) {
        visitor.preVisitDirectory(directory);
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    walkFileTree(file, visitor);
                } else {
                    visitor.visitFile(file);
                }
            }
        }
        visitor.postVisitDirectory(directory);
    }

    /**
     * finish() writes the gzip trailer before toByteArray; without it the returned bytes would
     * lack the trailer, since the stream is closed only afterwards.
     */
    public static byte[] gzip(byte[] binaryData) throws IOException {
        InputStream is = null;
        GZIPOutputStream os = null;
        ByteArrayOutputStream result = null;
        try {
            is = new ByteArrayInputStream(binaryData);
            result = new ByteArrayOutputStream();
            os = new GZIPOutputStream(result);
            byte[] buffer = new byte[DEFAULT_INPUT_BUFFER_SIZE];
            int len;
            while((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            os.flush();
            os.finish();
            return result.toByteArray();
        } finally {
            try {
                if(null != is)
                    is.close();
            } catch(Exception e) {
            }
            try {
                if(null != result)
                    result.close();
            } catch(Exception e) {
            }
            try {
                if(null != os)
                    os.close();
            } catch(Exception e) {
            }
        }
    }

    /**
     * Parsers are tried in list order, and the first known orientation wins, so the order of the
     * list sets precedence.
     */
    public static int getOrientationFromParsers(@NonNull List<ImageHeaderParser> parsers, OrientationReader orientationReader)
            throws IOException {
        int parsersSize = parsers.size();
        for (int i = 0; i < parsersSize; i++) {
            ImageHeaderParser parser = parsers.get(i);
            int orientation = orientationReader.getOrientation(parser);
            if (orientation != ImageHeaderParser.UNKNOWN_ORIENTATION) {
                return orientation;
            }
        }

        return ImageHeaderParser.UNKNOWN_ORIENTATION;
    }

    /**
     * Returns the sandbox gateway address in sandbox mode and otherwise the production address,
     * whatever the context.
     */
    public static String getGatewayUrl(Context context) {
        if (EnvUtils.isSandBox()) {
            return "https://mobilegw.alipaydev.com/mgw.htm";
        }
        if (context == null) {
            return "https://mobilegw.alipay.com/mgw.htm";
        }
        TextUtils.isEmpty("https://mobilegw.alipay.com/mgw.htm");
        return "https://mobilegw.alipay.com/mgw.htm";
    }

    public static Uri packageUri(Context context) {
        return Uri.parse("package:" + context.getPackageName());
    }

    /**
     * Extracts the trade_token value from the "result={...}" part of a pay result.
     */
    public static String extractTradeToken(String result) {
        // Within each "result={...}" piece, 8 characters of prefix and the closing brace are
        // stripped, and the parameters are split on '&'. The quoted form strips the 13 characters
        // of `trade_token="` and the closing quote, while the unquoted form strips 12 characters.
        // A later matching piece overwrites an earlier token.
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        String token = null;
        String[] parts = result.split(";");
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].startsWith("result={") && parts[i].endsWith("}")) {
                String[] params = parts[i].substring(8, parts[i].length() - 1).split("&");
                for (int k = 0; k < params.length; k++) {
                    if (params[k].startsWith("trade_token=\"") && params[k].endsWith("\"")) {
                        token = params[k].substring(13, params[k].length() - 1);
                        break;
                    }
                    if (params[k].startsWith("trade_token=")) {
                        token = params[k].substring(12);
                        break;
                    }
                }
            }
        }
        return token;
    }

    /**
     * Maps the boolean to 0 for granted and -1 for denied, the same values as PackageManager's
     * granted and denied constants.
     */
    public static int checkPermissionCode(Context context, String permission){
       boolean has= CommonUtils2.hasPermission(context,permission);
       if(has){
           return 0;
       }else{
           return -1;
       }
    }

    /**
     * Numbers lose every "-", space and "+86", and only 11-digit results starting with "1" are
     * kept. A bad row is logged and skipped, the list is sorted by ContactBean's natural order,
     * and any query failure, including a null cursor, gives an empty list.
     */
    public static List<ContactBean> getContacts(Context context) {
        List<ContactBean> contactBeans = new ArrayList<>();
        Cursor phoneCursor = null;
        try {
            phoneCursor = context.getContentResolver().
                    query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER,
                                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME},
                            null, null, null);
            while (phoneCursor.moveToNext()) {
                try {
                    String tel = phoneCursor.getString(phoneCursor.getColumnIndex
                            (ContactsContract.CommonDataKinds.Phone.NUMBER));
                    tel = tel.replace("-", "").replace(" ", "").replace("+86", "");
                    if (StringUtils.isNotEmpty(tel) && tel.startsWith("1")&&tel.length()==11) {
                        String name = phoneCursor.getString(phoneCursor.getColumnIndex
                                (ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        String[] pinyinPair = toPinyinPair(name);
                        ContactBean contactBean = new ContactBean(name, tel,
                                pinyinPair[0], pinyinPair[1]);
                        contactBeans.add(contactBean);
                    }
                } catch (Exception rowException) {
                    LogUtils.e("getContacts row skipped: " + rowException.getMessage());
                }
            }
            Collections.sort(contactBeans);
        } catch (Exception e) {
            e.getMessage();
            LogLevel level = LogLevel.E;
            contactBeans = new ArrayList<>();
        } finally {
            if (null != phoneCursor && !phoneCursor.isClosed()) phoneCursor.close();
        }
        return contactBeans;
    }

    /**
     * Each char above 128 is replaced by all its lowercase, toneless readings, comma-separated,
     * and the spell string gets their first letters. Other chars are copied, and every char is
     * followed by a space. For a two-Hanzi name whose first char reads "zhang" or "chang" and
     * whose second reads "san", the results are "zhangsan,changsan" and "zs,cs". Ordinary spaces
     * become empty groups and drop out.
     */
    public static String[] toPinyinPair(String gbString) {
        StringBuilder utfString = new StringBuilder();
        StringBuilder spellString = new StringBuilder();
        char[] chars = gbString.toCharArray();
        HanyuPinyinOutputFormat pyoutput = new HanyuPinyinOutputFormat();
        pyoutput.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        pyoutput.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] > 128){
                // 中文字符
                try {
                    String[] spells = PinyinHelper.toHanyuPinyinStringArray(chars[i], pyoutput);
                    if (spells != null) {
                        for (int k = 0; k < spells.length; k++) {
                            utfString.append(spells[k]);
                            spellString.append(spells[k].charAt(0));
                            if(k != spells.length - 1){
                                utfString.append(",");
                                spellString.append(",");
                            }
                        }
                    }
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.getMessage();
                    LogLevel level = LogLevel.E;
                }
            } else {
                utfString.append(chars[i]);
                spellString.append(chars[i]);
            }
            utfString.append(" ");
            spellString.append(" ");
        }
        // Duplicate readings collapse when counted, so repeated readings produce no repeated
        // combinations.
        String full = joinCombinations(parseTokenCounts(utfString.toString()));
        String spell = joinCombinations(parseTokenCounts(spellString.toString()));
        return new String[] {full,spell};
    }

    /**
     * Clears the system property and deletes its config file on external storage.
     * @param configKey
     * @return "" if the config file was deleted, otherwise null
     */
    public static String clearSystemConfig(String configKey){
        // Clears the system property, then deletes .SystemConfig/<key> under the external storage
        // root if that file exists. The result is "" when the file existed, regardless of whether
        // the delete succeeded, and null otherwise, including when storage is unavailable.
        try {
            System.clearProperty(configKey);
        } catch (Throwable e) {
            //ignore
        }
        String keyValue = "";
        if(CommonUtils2.isBlankOrNull(keyValue)){
            String path = ".SystemConfig" + File.separator + configKey;
            try {
                if (isExternalStorageReady()) {
                    String external_path = Environment.getExternalStorageDirectory().getAbsolutePath();
                    File keyFile = new File(external_path, path);
                    if (keyFile.exists()) {
                        keyFile.delete();
                        return keyValue;
                    }
                }
            } catch (Exception e) {
            }
            keyValue = null;
        }
        return keyValue;
    }

    /**
     * 对Data进行sha1编码
     *
     * @param input 需要编码的data
     * @return 编码后的Base64字符串
     */
    public static List<String> sha1AsList(CacheKey input) {
        // Returns one hash per sub-key of a MultiCacheKey, in order, or a single-element list for
        // any other key.
        try {
            if (input instanceof MultiCacheKey) {
                List<CacheKey> keys = ((MultiCacheKey) input).getCacheKeys();
                List<String> hashes = new ArrayList<String>(keys.size());
                for (int i = 0; i < keys.size(); i++) {
                    hashes.add(sha1Base64(keys.get(i)));
                }
                return hashes;
            }
            List<String> list = new ArrayList<String>(1);
            list.add(sha1Base64(input));
            return list;
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Instantiates the group class and loads its routes into RouteWarehouse.routes, then removes
     * the group from groupsIndex so each group loads only once. If instantiation throws, the group
     * stays indexed and the exception propagates.
     */
    public synchronized static void loadGroup(String groupName, final IRouteGroup callback) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
        if (RouteWarehouse.groupsIndex.containsKey(groupName)) {
            // 根据组名实例化，然后填充路由数据
            ((IRouteGroup) RouteWarehouse.groupsIndex.get(groupName).getConstructor().newInstance()).loadInto(RouteWarehouse.routes);
            RouteWarehouse.groupsIndex.remove(groupName);
        }
    }

    /**
     * A missing attribute reads as -2 and throws. -1 gives null, meaning no scale type, and 0 to 8
     * map to the ScaleType constants in the order shown.
     */
    public static ScaleType parseScaleType(TypedArray a, int index) {
        switch (a.getInt(index, -2)) {
            case -1:
                return null;
            case 0:
                return ScaleType.FIT_XY;
            case 1:
                return ScaleType.FIT_START;
            case 2:
                return ScaleType.FIT_CENTER;
            case 3:
                return ScaleType.FIT_END;
            case 4:
                return ScaleType.CENTER;
            case 5:
                return ScaleType.CENTER_INSIDE;
            case 6:
                return ScaleType.CENTER_CROP;
            case 7:
                return ScaleType.FOCUS_CROP;
            case 8:
                return ScaleType.FIT_BOTTOM_START;
            default:
                throw new RuntimeException("XML attribute not specified!");
        }
    }

    /**
     * MATCH_DEFAULT_ONLY limits the query to activities declaring CATEGORY_DEFAULT, the ones an
     * implicit startActivity can reach.
     */
    public static boolean isIntentResolvable(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return !list.isEmpty();
    }

    @NonNull
    public static ImageHeaderParser.ImageType getImageType(@NonNull List<ImageHeaderParser> parsers, @Nullable InputStream is,
                                                    @NonNull ArrayPool byteArrayPool) throws IOException {
        // Same stream preparation as getOrientation: a null stream gives UNKNOWN, a stream without
        // mark support is buffered, and the stream is marked so the type can be read and rewound.
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }

        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }
        is.mark(MARK_POSITION);

        return getImageTypeFromParsers(parsers, new StreamTypeReader(is));
    }

    /**
     * Null or no items gives null rather than an empty list; hasAllPermissions would treat that
     * null as false.
     */
    public static <T> ArrayList<T> asArrayList(final T... items) {
        if (items == null || items.length == 0) {
            return null;
        }
        final ArrayList<T> list = new ArrayList<>(items.length);
        for (final T item : items) {
            list.add(item);
        }
        return list;
    }

    @NonNull
    public static ImageHeaderParser.ImageType getImageTypeFromParsers(@NonNull List<ImageHeaderParser> parsers, TypeReader imageTypeReader)
            throws IOException {
        // The first parser that reports a known type wins, so parser order sets precedence.
        int parsersSize = parsers.size();
        for (int i = 0; i < parsersSize; i++) {
            ImageHeaderParser parser = parsers.get(i);
            ImageHeaderParser.ImageType type = imageTypeReader.getType(parser);
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }

        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    @SafeVarargs
    public static <T> ArrayList<T> concatArrays(final T[]... moreItems) {
        // Arrays are appended in argument order; no arrays gives an empty list, not null.
        final ArrayList<T> resultList = new ArrayList<>();
        if (moreItems == null || moreItems.length == 0) {
            return resultList;
        }
        for (final T[] otherItems : moreItems) {
            Collections.addAll(resultList, otherItems);
        }
        return resultList;
    }

    /**
     * Reads the width and height of a lossy VP8 frame.
     *
     * @param is stream positioned at the VP8 chunk size
     * @return width as first and height as second, or null if the start code does not match
     * @throws IOException
     */
    public static Pair<Integer, Integer> readVp8Size(final InputStream is)
            throws IOException {
        // Skips 7 bytes, then needs the start code 0x9d 0x01 0x2a, and reads width and then height
        // as 16-bit little-endian values; any other start code gives null.
        is.skip(7);
        short startCode0 = (short) (is.read() & 0xFF);
        short startCode1 = (short) (is.read() & 0xFF);
        short startCode2 = (short) (is.read() & 0xFF);
        if (startCode0 == 0x9d && startCode1 == 1 && startCode2 == 0x2a) {
            return new Pair<>(CommonUtils2.readShort(is), CommonUtils2.readShort(is));
        }
        return null;
    }

    /**
     * ASCII is always available on the platform, so the catch is reached only if the charset
     * lookup itself fails.
     */
    public static byte[] getAsciiBytes(String value) {
        try {
            return value.getBytes("ASCII");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("ASCII not found!", e);
        }
    }

    /**
     * Reads the width and height of a lossless VP8L image.
     *
     * @param is stream positioned at the VP8L chunk size
     * @return width as first and height as second, or null if the signature does not match
     * @throws IOException
     */
    public static Pair<Integer, Integer> readVp8LSize(final InputStream is) throws IOException {
        // Skips the 4-byte chunk size and requires the 0x2f signature, then unpacks two 14-bit
        // fields, each stored minus one. Bytes C3 BF 00 give a width of (0xFF | 0x03<<8) + 1 =
        // 1024 and a height of (0xBF<<2 | 3) + 1 = 768.
        readInt32LE(is);
        if ((byte) (is.read() & 0xFF) != 0x2f) {
            return null;
        }
        int data0 = is.read() & 0xFF;
        int data1 = is.read() & 0xFF;
        int data2 = is.read() & 0xFF;
        int data3 = is.read() & 0xFF;
        // 14 bits width - 1 followed by 14 bits height - 1
        Integer width = (data0 | (data1 & 0x3F) << 8) + 1;
        Integer height = ((data3 & 0xF) << 10 | data2 << 2 | (data1 & 0xC0) >> 6) + 1;
        return new Pair<>(width, height);
    }

    /**
     * Creates the SdkCore singleton under a lock on its class, and then the service wrapper.
     * packageName is used only when the core is first created, and a null context gives null.
     */
    public static SdkService getRouterInstance(Context context, String packageName){
        if (context == null){
            return null;
        }
        if (SdkServiceImpl.instance == null){
            SdkCore core;
            synchronized (SdkCore.class) {
                if (SdkCore.instance == null) {
                    SdkCore.instance = new SdkCore(context, packageName);
                }
                core = SdkCore.instance;
            }
            SdkServiceImpl.core = core;
            SdkServiceImpl.instance = new SdkServiceImpl();
        }
        return SdkServiceImpl.instance;
    }

    /**
     * The data source is already in its failed state when returned, so subscribers see the failure
     * at once.
     */
    public static <T> DataSource<T> immediateFailedDataSource(Throwable failure) {
        SimpleDataSource<T> dataSource = SimpleDataSource.create();
        dataSource.setFailure(failure);
        return dataSource;
    }

    /**
     * Returns the first 8 characters of the package name, padded with zeros.
     */
    public static String getPackagePrefix() {
        // Eight zeros are appended before taking 8 characters, so a package "ab.cd" gives
        // "ab.cd000", and a missing context gives "unknow00". The 8 characters form the 8-byte DES
        // key used by the preference helpers.
        String packageName="";
        String replyString;
        try {
            packageName = ContextHolder.context.getApplicationContext()
                    .getPackageName();
        } catch (Throwable e) {
            //ignore
        }
        if (TextUtils.isEmpty(packageName)) {
            replyString = "unknow";
        } else {
            replyString = packageName;
        }
        replyString = replyString + "00000000";
        return replyString.substring(0, 8);
    }

    /*
     * Loads the router map and the root elements of the router index.
     */
    public static synchronized void initRouter(Context context, ThreadPoolExecutor tpe) throws HandlerException {
        // Stores the context and executor, then builds the route class set. A debuggable build or
        // a version change rescans the route package, caches the result and saves the version.
        // Otherwise the cached set is read. The Root, Interceptors and Providers classes then fill
        // their warehouse indexes, and any exception is rethrown as HandlerException.
        appContext = context;
        executor = tpe;
        try {
            long startInit = System.currentTimeMillis();

            routeMapLoaded = false;
            Set<String> routerMap;
            // It will rebuild router map every times when debuggable.
            if (ARouter.debuggable() || checkVersionChanged(context)) {
                ARouter.logger.info("ARouter::", "Run with debug mode or new install, rebuild router map.");
                // 找出包名是"com.alibaba.android.arouter.routes"的ClassName集合
                routerMap = ClassUtils.getFileNameByPackageName(appContext, ROUTE_ROOT_PAKCNAME);

                // An empty scan result is not written, so a previously cached set stays in
                // preferences.
                if (!routerMap.isEmpty()) {
                    //持久化路由表 "ROUTER_MAP"
                    context.getSharedPreferences("SP_AROUTER_CACHE", Context.MODE_PRIVATE).edit().putStringSet("ROUTER_MAP", routerMap).apply();
                }
                //持久化版本号 "LAST_VERSION_NAME"  "LAST_VERSION_CODE"
                saveRouterVersion(context);

            } else {
                ARouter.logger.info("ARouter::", "Load router map from cache.");
                // Copied into a new HashSet because the set returned by SharedPreferences must not
                // be modified.
                routerMap = new HashSet<>(context.getSharedPreferences("SP_AROUTER_CACHE", Context.MODE_PRIVATE).getStringSet("ROUTER_MAP", new HashSet<String>()));
            }

            ARouter.logger.info("ARouter::", "Find router map finished, map size = " + routerMap.size() + ", cost " + (System.currentTimeMillis() - startInit) + " ms.");
            startInit = System.currentTimeMillis();

            // Each class is dispatched by name prefix; classes matching none of the three prefixes
            // are ignored.
            for (String className : routerMap) {
                if (className.startsWith("com.alibaba.android.arouter.routes.ARouter$$Root")) {
                    ((IRouteRoot) (Class.forName(className).getConstructor().newInstance())).loadInto(RouteWarehouse.groupsIndex);
                } else if (className.startsWith("com.alibaba.android.arouter.routes.ARouter$$Interceptors")) {
                    ((IInterceptorGroup) (Class.forName(className).getConstructor().newInstance())).loadInto(RouteWarehouse.interceptorsIndex);
                } else if (className.startsWith("com.alibaba.android.arouter.routes.ARouter$$Providers")) {
                    ((IProviderGroup) (Class.forName(className).getConstructor().newInstance())).loadInto(RouteWarehouse.providersIndex);
                }
            }

            ARouter.logger.info("ARouter::", "Load root element finished, cost " + (System.currentTimeMillis() - startInit) + " ms.");

            if (RouteWarehouse.groupsIndex.size() == 0) {
                ARouter.logger.error("ARouter::", "No mapping files were found, check your configuration please!");
            }

            if (ARouter.debuggable()) {
                ARouter.logger.debug("ARouter::", String.format(Locale.getDefault(), "LogisticsCenter has already been loaded, GroupIndex[%d], InterceptorIndex[%d], ProviderIndex[%d]", RouteWarehouse.groupsIndex.size(), RouteWarehouse.interceptorsIndex.size(), RouteWarehouse.providersIndex.size()));
            }
        } catch (Exception e) {
            throw new HandlerException("ARouter::" + "ARouter init logistics center exception! [" + e.getMessage() + "]");
        }
    }

    public static String decryptDes(String message, String key) {
        return desCrypt(Cipher.DECRYPT_MODE, message, key);
    }

    public static boolean isAtLeastQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * 判断是否非空
     *
     * @param stringToTest 需要判断的目标字符串
     * @return 目标字符串是不是非空且不全是空格
     */
    public static boolean isNotBlank(String stringToTest) {
        // True only for a non-null string with at least one non-whitespace character.
        return ! isBlankOrNull(stringToTest);
    }

    /**
     * Uses the default charset, so any non-ASCII character produces negative bytes and fails. Only
     * bytes 32 to 126 pass, and an empty string passes.
     */
    public static boolean isPrintableAscii(String string) {
        for (byte b : string.getBytes()) {
            if (b <= 31 || b >= 127) {
                return false;
            }
        }
        return true;
    }

    /**
     * Integer.MIN_VALUE marks an unknown dimension and fails. Width and height are not swapped, so
     * 384x512 fails while 512x384 passes.
     */
    public static boolean isWithinThumbnailSize(int width, int height) {
        return width != Integer.MIN_VALUE && height != Integer.MIN_VALUE && width <= 512 && height <= 384;
    }

    /**
     * Multiplies the alpha of the color by the given alpha (0-255).
     */
    public static int multiplyColorAlpha(int color, int alpha) {
        // Adding alpha>>7 maps 128 to 255 onto 129 to 256, so >>8 approximates division by 255. An
        // opaque color with alpha 128 gives 255*129 >> 8 = 128. Alpha 0 clears the alpha byte, and
        // the RGB bits are always kept.
        if (alpha == 255) {
            return color;
        }
        if (alpha == 0) {
            return color & 0xFFFFFF;
        }
        return color & 0xFFFFFF | (color >>> 24) * (alpha + (alpha >> 7)) >> 8 << 24;
    }

    /**
     * Blank input gives null. Otherwise the result is 40 lowercase hex characters, two per byte,
     * because %02x formats a negative byte as unsigned. Any exception gives null.
     */
    public static String sha1HexDigest(String src) {
        try {
            if (isBlankOrNull(src)) {
                return null;
            }
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(src.getBytes("UTF-8"));
            byte[] digest = md.digest();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < digest.length; i++) {
                String temp = String.format("%02x", digest[i]);
                sb.append(temp);
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The output is a 4-byte little-endian prefix holding source.length(), a UTF-16 char count
     * rather than a byte count, followed by the gzip of the UTF-8 bytes. "abc" gets the prefix 03
     * 00 00 00. URL-safe Base64 without NO_WRAP keeps padding and line breaks, and a failure gives
     * "".
     */
    public static String gzipBase64(String source){
        try {
            byte totalLength[] = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(source.length()).array();
            ByteArrayOutputStream finOuts = new ByteArrayOutputStream(source.length());
            GZIPOutputStream gzipOuts = new GZIPOutputStream(finOuts);
            gzipOuts.write(source.getBytes("UTF-8"));
            gzipOuts.close();
            finOuts.close();
            byte[] mingBai = new byte[totalLength.length + finOuts.toByteArray().length];
            System.arraycopy(totalLength, 0, mingBai, 0, totalLength.length);
            System.arraycopy(finOuts.toByteArray(), 0, mingBai, totalLength.length,
                    finOuts.toByteArray().length);
            return Base64.encodeToString(mingBai, Base64.URL_SAFE);
        } catch (Exception e) {

        }
        return "";
    }

    /**
     * Unwraps parameterized types to their raw class, so List<String> gives List. Wildcards, type
     * variables and generic arrays throw IllegalArgumentException.
     */
    public static Class<?> getRawClass(Type type) {
        while (!(type instanceof Class<?>)) {
            if (!(type instanceof ParameterizedType)) {
                throw new IllegalArgumentException("TODO");
            }
            type = ((ParameterizedType) type).getRawType();
        }
        return (Class) type;
    }

    /**
     * A null map, a missing key and a key mapped to null all return the default.
     */
    public static String getValueOrDefault(Map<String, String> map, String key, String defaultValue) {
        if (map == null) {
            return defaultValue;
        }
        String value = map.get(key);
        if (value == null) {
            return defaultValue;
        }
        return value;
    }

    /**
     * Multiplies by about 4/3 and truncates: 768 gives 1024, and 1535 gives 2046.
     */
    public static int scaleByFourThirds(int value) {
        return (int) (value * 1.3333334f);
    }

    /**
     * Null values remove their keys, and commit() writes synchronously on the calling thread,
     * unlike the apply() used elsewhere.
     */
    public static void putPreferences(Context context, String preferenceName, Map<String, String> values) {
        SharedPreferences.Editor editor = context.getSharedPreferences(preferenceName, 0).edit();
        if (editor != null) {
            for (String key : values.keySet()) {
                editor.putString(key, values.get(key));
            }
            editor.commit();
        }
    }

    /**
     * EXIF orientations 6, 3 and 8 map to 90, 180 and 270 degrees. Every other value, including
     * the mirrored ones, gives 0.
     */
    public static int exifToDegrees(int exifOrientation) {
        int rotationDegrees = 0;
        switch (exifOrientation) {
            case 6: rotationDegrees = 90; break;
            case 3: rotationDegrees = 180; break;
            case 8: rotationDegrees = 270; break;
            default:
                rotationDegrees = 0;
                break;
        }
        return rotationDegrees;
    }

    /**
     * 是否本地存储可用
     * @return
     */
    public static boolean isExternalStorageReady() {
        // Read-only mounted storage counts as ready, so callers that write must still handle write
        // failures.
        String status = Environment.getExternalStorageState();
        boolean isEnabled = false;
        if (status != null && status.length() > 0) {
            isEnabled = status.equals(Environment.MEDIA_MOUNTED) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(status);

            if (isEnabled) {
                isEnabled = (Environment.getExternalStorageDirectory() != null);
            }
        }
        return isEnabled;
    }

    /**
     * 判断该类是否是基本数据类型、包装类、String 或 Void
     */
    public static boolean isPrimitiveOrWrapper(Class<?> type) {
        // isPrimitive is also true for void.class, so both void and Void are accepted, along with
        // the eight wrappers and String.
        if (type.isPrimitive()) {
            return true;
        }

        if (type.equals(String.class)) {
            return true;
        }
        if (type == Integer.class) {
            return true;
        }
        if (type == Long.class) {
            return true;
        }
        if (type == Double.class) {
            return true;
        }
        if (type == Float.class) {
            return true;
        }
        if (type == Boolean.class) {
            return true;
        }
        if (type == Short.class) {
            return true;
        }
        if (type == Character.class) {
            return true;
        }
        if (type == Byte.class) {
            return true;
        }
        if (type == Void.class) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否为空
     *
     * @param stringToTest 需要判断的目标字符串
     * @return 目标字符串是不是空指针或者全空格
     */
    public static boolean isBlankOrNull(String stringToTest) {

        // Uses Character.isWhitespace, so tabs and newlines count as blank as well as spaces.
        if (stringToTest == null) {
            return true;
        }

        int strLength = stringToTest.length();

        if (strLength == 0) {
            return true;
        }

        for (int i = 0; i < strLength; i++) {
            if (! Character.isWhitespace(stringToTest.charAt(i))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Two nulls are equal; a null and a non-null are not.
     */
    public static boolean equalsSafe(String a, String b) {
        if (a == null) return b == null;
        return a.equals(b);
    }

    /**
     * Produces the same result as sha1HexDigest: null for blank input or on any exception,
     * otherwise 40 lowercase hex characters.
     */
    public static String calculateShaId(String content) {
        String hexDigest = null;
        try {
            if (isBlankOrNull(content)) {
                return null;
            }
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] bytes = content.getBytes("UTF-8");
            digest.update(bytes);
            bytes = digest.digest();
            // byte[] to hex String
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                builder.append(String.format("%02x", b));
            }
            hexDigest = builder.toString();
        }
        catch (Exception e) {
        }
        return hexDigest;
    }

    /**
     * 读取指定位置文件的数据
     * @param path
     * @param targetFile
     * @return 文件内容，文件不存在时为 null
     */
    public static String readFileText(String path, String targetFile) {
        // A missing file gives null. Lines are joined with no separator, because readLine strips
        // line ends, so "a\nb" gives "ab". A read error returns whatever was read so far rather
        // than null.
        StringBuilder fileContent = new StringBuilder();
        BufferedReader reader = null;
        try {
            File files = new File(path, targetFile);
            if (!files.exists()) {
                return null;
            }
            String line = null;
            InputStreamReader isr = new InputStreamReader(new FileInputStream(files), "UTF-8");
            reader = new BufferedReader(isr);
            while ((line = reader.readLine()) != null) {
                fileContent.append(line);
            }
        } catch (FileNotFoundException e) {
            //ignore
        } catch (IOException e) {
            //ignore
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Throwable e) {
            }
        }
        return fileContent.toString();
    }
}
