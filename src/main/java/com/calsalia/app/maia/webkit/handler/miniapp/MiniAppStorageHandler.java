/*
 * Answers web-view bridge requests that read, write, remove, clear and describe string entries in
 * MMKV stores: a per-mini-app store looked up by the app key through MiniAppStoreFactory, and a
 * shared encrypted store under the "common" app data directory. handler reads callback, key and
 * data from the query, checks that the mini-app store exists, and dispatches on the path. Plain
 * paths run their Sync twin on an ExecutorUtils thread; Sync paths run it on the calling thread.
 * Every outcome is posted to the main looper, which calls the named JS function with a
 * MiniAppStorageStatus code. The request's Message travels to worker and main-thread tasks through
 * a ThreadLocal, so a later request overwriting mMessage does not change which message a reply
 * uses.
 */
package com.calsalia.app.maia.webkit.handler.miniapp;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.calsalia.app.maia.base.common.provider.TopActivityProvider;
import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.util.ExecutorUtils;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.directory.DirectoryTypeOfBridge;
import com.calsalia.app.maia.webkit.handler.TypeStatus;
import com.calsalia.app.maia.webkit.mini.storage.MiniAppStoreFactory;
import com.calsalia.app.maia.webkit.type.WebkitType;
import com.calsalia.app.maia.webkit.util.BridgeUtil;
import com.tencent.mmkv.MMKV;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * 通过bridge类型的接口处理storage存储
 */
public class MiniAppStorageHandler implements IBridgehandler {

    public static final String HANDLER_NAME = "storage";

    /**
     * Matched exactly, leading slash included, against message.getPath() in handler; each of these
     * has a Sync twin that differs only in the thread it runs on.
     */
    public final static String PATH_SET_STORAGE = "/setStorage";
    public final static String PATH_GET_STORAGE = "/getStorage";
    public final static String PATH_CLEAR_STORAGE = "/clearStorage";
    public final static String PATH_REMOVE_STORAGE = "/removeStorage";
    public final static String PATH_GET_STORAGE_INFO = "/getStorageInfo";

    public final static String PATH_SET_STORAGE_SYNC = "/setStorageSync";
    public final static String PATH_GET_STORAGE_SYNC = "/getStorageSync";
    public final static String PATH_CLEAR_STORAGE_SYNC = "/clearStorageSync";
    public final static String PATH_REMOVE_STORAGE_SYNC = "/removeStorageSync";
    public final static String PATH_GET_STORAGE_INFO_SYNC = "/getStorageInfoSync";

    // 持久化到app目录
    public final static String PATH_SAVE_FOR_APP = "/saveForApp";
    public final static String PATH_GET_FOR_APP = "/getForApp";
    public final static String PATH_REMOVE_FOR_APP = "/removeForApp";
    public final static String PATH_GET_FOR_APP_INFO = "/getForAppInfo";
    /**
     * Directory name resolved under the DATAS directory type to locate the shared store's files.
     */
    public final static String SAVE_FOR_APP_STORAGE_PATH = "common";

    public final static String PATH_SAVE_FOR_APP_SYNC = "/saveForAppSync";
    public final static String PATH_GET_FOR_APP_SYNC = "/getForAppSync";
    public final static String PATH_REMOVE_FOR_APP_SYNC = "/removeForAppSync";
    public final static String PATH_GET_FOR_APP_INFO_SYNC = "/getForAppInfoSync";

    /**
     * 1,048,576 bytes per value, compared with the value's byte length; a value of exactly this
     * size passes.
     */
    public static final int MAX_ONE_TIME_SIZE = 1024 * 1024;
    /**
     * Total cap of 10,485,760 bytes. Each set path compares it against its own store's size, and the info
     * results report it as 10240.0.
     */
    public static final int MAX_TOTAL_SIZE = 10 * 1024 * 1024;

    /**
     * Default returned by decodeString for a missing key; hasStorageData treats it as "no data",
     * so a stored value equal to this string is also answered with GET_STORAGE_FAIL.
     */
    public static final String GET_STORAGE_DEFAULT = "get_storage_fail";
    /**
     * Query parameter names read in handler; data, keys, currentSize and limitSize are also the
     * keys of the reply maps.
     */
    public static final String PARAM_CALLBACK = "callback";
    public static final String PARAM_KEY = "key";
    public static final String PARAM_DATA = "data";
    public static final String PARAM_KEYS = "keys";
    public static final String PARAM_CURRENT_SIZE = "currentSize";
    public static final String PRAM_LIMIT_SIZE = "limitSize";

    /**
     * Crypt key passed when opening the shared store; the fallback default store in getAppMMKV
     * opens without it.
     */
    public static final String MMKV_CRYPT_KEY = "mmkv_Encrypt_key";
    public static final String MA_KV_APP_DATA = "MA_KV_APP_DATA";

    /**
     * Selects this mini-app's store through MiniAppStoreFactory on every access.
     */
    public final String mAppKey;
    /**
     * Held weakly so the handler does not keep the web view alive; once it is collected, replies
     * are dropped in requestJsMethod.
     */
    public final WeakReference<IMaiaWebView> mWebViewReference;
    /**
     * Bound to the main looper; every reply to JS is posted through it.
     */
    public final Handler mHandler;
    /**
     * Last message passed to handler; used by currentMessage when the current thread has no
     * captured message, as on the Sync paths.
     */
    public Message mMessage;
    /**
     * Per-thread message set by execute and callbackToH5 around their tasks and removed in
     * finally.
     */
    private final ThreadLocal<Message> mCallMessage = new ThreadLocal<>();
    public final WebkitType mWebkitType;

    public MiniAppStorageHandler(IMaiaWebView webView, String appKey, WebkitType webkitType) {
        this.mAppKey = appKey;
        // Must run before any store is opened; getAppMMKV throws IllegalStateException when MMKV
        // has no root directory.
        MMKV.initialize(TopActivityProvider.getInstance().getTopActivity());
        mWebViewReference = new WeakReference<>(webView);
        mHandler = new Handler(Looper.getMainLooper());
        this.mWebkitType = webkitType;
    }

    @Override
    public boolean handler(Message message) {
        if (message == null) {
            return false;
        }
        // Set before any lookup so callbackToH5 and execute capture this request's message.
        mMessage = message;
        Map<String, String> param = message.getQueryMap();
        final String callback = param.get(PARAM_CALLBACK);
        final String key = param.get(PARAM_KEY);
        final String data = param.get(PARAM_DATA);
        MMKV mmkv = getMiniAppMMKV();
        // A missing mini-app store is reported as KEY_IS_EMPTY (1006), and the app-store paths are
        // refused too, since this check runs before dispatch.
        if (mmkv == null) {
            callbackToH5(callback, null, MiniAppStorageStatus.KEY_IS_EMPTY);
            return false;
        }
        String path = mMessage.getPath();
        switch (path) {
            case PATH_SET_STORAGE://setStorage(key, data)
                setStorage(key, data, callback);
                break;
            case PATH_GET_STORAGE://getStorage(key)
                getStorage(key, callback);
                break;
            case PATH_CLEAR_STORAGE:
                clearStorage(callback);
                break;
            case PATH_REMOVE_STORAGE:
                removeStorage(key, callback);
                break;
            case PATH_GET_STORAGE_INFO:
                getStorageInfo(callback);
                break;
            case PATH_SAVE_FOR_APP:
                saveForAppStorage(key, data, callback);
                break;
            case PATH_GET_FOR_APP:
                getForAppStorage(key, callback);
                break;
            case PATH_REMOVE_FOR_APP:
                removeForAppStorage(key, callback);
                break;
            case PATH_GET_FOR_APP_INFO:
                getForAppInfoStorage(callback);
                break;
            case PATH_SET_STORAGE_SYNC:
                setStorageSync(key, data, callback);
                break;
            case PATH_GET_STORAGE_SYNC:
                getStorageSync(key, callback);
                break;
            case PATH_CLEAR_STORAGE_SYNC:
                clearStorageSync(callback);
                break;
            case PATH_REMOVE_STORAGE_SYNC:
                removeStorageSync(key, callback);
                break;
            case PATH_GET_STORAGE_INFO_SYNC:
                getStorageInfoSync(callback);
                break;
            case PATH_SAVE_FOR_APP_SYNC:
                saveForAppStorageSync(key, data, callback);
                break;
            case PATH_GET_FOR_APP_SYNC:
                getForAppStorageSync(key, callback);
                break;
            case PATH_REMOVE_FOR_APP_SYNC:
                removeForAppStorageSync(key, callback);
                break;
            case PATH_GET_FOR_APP_INFO_SYNC:
                getForAppInfoStorageSync(callback);
                break;
            default:
                // Unknown paths send no reply to JS.
                LogUtils.e("传入的path不正确 path = " + mMessage.getPath());
                return false;
        }
        return true;
    }

    /**
     * Runs on the main thread. Drops the reply when the web view is gone or no callback name was
     * given; otherwise hands the status code, message and the current request's QuickJs flag to
     * BridgeUtil, then logs the status message at error level even on success.
     */
    private void requestJsMethod(String callbackFrame, final Map<String, Object> data, TypeStatus typeStatus) {
        if (mWebViewReference == null) {
            return;
        }
        IMaiaWebView webView = mWebViewReference.get();
        if (webView == null) {
            return;
        }
        if (TextUtils.isEmpty(callbackFrame)) {
            return;
        }
        BridgeUtil.requestJsMethod(webView, callbackFrame, data, typeStatus.status(), typeStatus.message(), currentMessage().isInvokeFromQuickJs());
        LogUtils.e(typeStatus.message());
    }

    /**
     * 小程序获取存储数据
     *
     * @param key
     * @param callback
     */
    private void getStorage(final String key, final String callback) {
        // Moves the read off the calling thread; execute carries the current message along.
        execute(new Runnable() {
            @Override
            public void run() {
                getStorageSync(key, callback);
            }
        });
    }

    /**
     * Empty key is rejected before touching the store; a missing key reaches callbackGetResult as
     * the default sentinel.
     */
    private void getStorageSync(String key, String callback) {
        if (TextUtils.isEmpty(key)) {
            callbackToH5(callback, null, MiniAppStorageStatus.KEY_IS_EMPTY);
            return;
        }

        callbackGetResult(callback, getMiniAppStringData(key));
    }

    /**
     * 保存小程序数据
     *
     * @param key
     * @param data
     * @param callback
     */
    private void setStorage(final String key, final String data, final String callback) {
        execute(new Runnable() {
            @Override
            public void run() {
                setStorageSync(key, data, callback);
            }
        });
    }

    /**
     * Checks in order: non-empty key, per-value size, space left, write; the first failure replies
     * and returns. Example: with totalSize 10,000,000 and a 600,000-byte value, the size check
     * passes but 10,485,760 − 10,000,000 − 600,000 = −114,240, so N0_FREE_STORAGE_SPACE is sent.
     */
    private void setStorageSync(String key, String data, String callback) {
        if (TextUtils.isEmpty(key)) {
            callbackToH5(callback, null, MiniAppStorageStatus.KEY_IS_EMPTY);
            return;
        }
        String value = data;
        // Null or empty data counts as 0 bytes and passes both size checks.
        if (!checkValueSize(value)) {
            callbackToH5(callback, null, MiniAppStorageStatus.DATA_SIZE_OVERSIZE);
            return;
        }
        /**
         * 剩余空间是否足够
         */
        if (freeTotalSize(getDataSize(value)) < 0) {
            callbackToH5(callback, null, MiniAppStorageStatus.N0_FREE_STORAGE_SPACE);
            return;
        }
        /**
         * 存值是否成功
         */
        if (putMiniAppStringData(key, value)) {
            callbackToH5(callback, null, MiniAppStorageStatus.SUCCESS);
        } else {
            callbackToH5(callback, null, MiniAppStorageStatus.STORAGE_FAIL);
        }
    }

    /**
     * 清空缓存
     *
     * @param callback
     */
    private void clearStorage(final String callback) {
        execute(new Runnable() {
            @Override
            public void run() {
                clearStorageSync(callback);
            }
        });
    }

    /**
     * Clears only the mini-app store; the shared store is untouched. Always replies SUCCESS.
     */
    private void clearStorageSync(String callback) {
        getMiniAppMMKV().clear();
        callbackToH5(callback, null, MiniAppStorageStatus.SUCCESS);
    }

    /**
     * 删除存储对应的 key
     *
     * @param key
     * @param callback
     */
    private void removeStorage(final String key, final String callback) {
        execute(new Runnable() {
            @Override
            public void run() {
                removeStorageSync(key, callback);
            }
        });
    }

    /**
     * Unlike get and set, the key is not checked for emptiness, and SUCCESS is sent whether or not
     * the key existed.
     */
    private void removeStorageSync(String key, String callback) {
        getMiniAppMMKV().remove(key);
        callbackToH5(callback, null, MiniAppStorageStatus.SUCCESS);
    }

    private void getStorageInfo(final String callback) {
        execute(new Runnable() {
            @Override
            public void run() {
                getStorageInfoSync(callback);
            }
        });
    }

    private void getStorageInfoSync(final String callback) {
        callbackToH5(callback, getStorageInfoParam(), MiniAppStorageStatus.SUCCESS);
    }

    /**
     * 缓存数据信息
     */
    private Map<String, Object> getStorageInfoParam() {
        // Reports all keys, the store's totalSize in KB and the fixed limit, which getSizeByKb
        // turns into 10240.0.
        Map<String, Object> param = new HashMap<>();
        param.put(PARAM_KEYS, getMiniAppMMKV().allKeys());
        param.put(PARAM_CURRENT_SIZE, getSizeByKb(getMiniAppMMKV().totalSize()));
        param.put(PRAM_LIMIT_SIZE, getSizeByKb(MAX_TOTAL_SIZE));
        return param;
    }

    private void getForAppInfoStorage(final String callback) {
        execute(new Runnable() {
            @Override
            public void run() {
                getForAppInfoStorageSync(callback);
            }
        });
    }

    private void getForAppInfoStorageSync(String callback) {
        callbackToH5(callback, getForAppStorageInfoParams(), MiniAppStorageStatus.SUCCESS);
    }

    /**
     * Same shape as getStorageInfoParam, read from the shared store.
     */
    private Map<String, Object> getForAppStorageInfoParams() {
        Map<String, Object> param = new HashMap<>();
        param.put(PARAM_KEYS, getAppMMKV().allKeys());
        param.put(PARAM_CURRENT_SIZE, getSizeByKb(getAppMMKV().totalSize()));
        param.put(PRAM_LIMIT_SIZE, getSizeByKb(MAX_TOTAL_SIZE));
        return param;
    }

    /**
     * Divides by 1024, rounds half up to two decimals and floors the result at 0.01. Example: 1536
     * bytes gives 1.5, 5000 bytes gives 4.8828… → 4.88, 0 bytes gives 0.01.
     */
    private double getSizeByKb(final long byteSize) {
        // 1kb=1024byte
        double kb = (byteSize / 1024.0);
        BigDecimal b = new BigDecimal(kb);
        double kbSize = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        // A store of 0 bytes is therefore reported as 0.01, never 0.
        return kbSize >= 0.01 ? kbSize : 0.01;
    }

    private long totalSize() {
        return getMiniAppMMKV().totalSize();
    }

    /**
     * 存入数据后剩余的空间
     *
     * @param needSpace
     * @return
     */
    private long freeTotalSize(final long needSpace) {
        // Negative means the new value does not fit. The size of a value already under the same
        // key is not subtracted.
        return (MAX_TOTAL_SIZE - totalSize()) - needSpace;
    }

    private boolean hasJSCallback(String callback) {
        return !TextUtils.isEmpty(callback);
    }

    private boolean checkValueSize(String value) {
        if (getDataSize(value) > MAX_ONE_TIME_SIZE) {
            return false;
        }
        return true;
    }

    private boolean putMiniAppStringData(String key, String value) {
        return getMiniAppMMKV().encode(key, value);
    }

    private String getMiniAppStringData(String key) {
        return getMiniAppMMKV().decodeString(key, GET_STORAGE_DEFAULT);
    }

    /**
     * Asks the factory again on each call; the null check in handler covers only the lookup made
     * there.
     */
    private MMKV getMiniAppMMKV() {
        return MiniAppStoreFactory.getMiniAppStore(mAppKey);
    }

    /**
     * With no callback name only a log line is written; otherwise a stored value goes back under
     * "data" with SUCCESS, and the sentinel becomes GET_STORAGE_FAIL.
     */
    private void callbackGetResult(String jsCallbackFrame, String data) {
        if (hasJSCallback(jsCallbackFrame)) {
            if (hasStorageData(data)) {
                callbackToH5(jsCallbackFrame, getCallbackParams(data), MiniAppStorageStatus.SUCCESS);
            } else {
                callbackToH5(jsCallbackFrame, null, MiniAppStorageStatus.GET_STORAGE_FAIL);
            }
        } else {
            LogUtils.e("H5端未传入接收回调方法");
        }
    }

    /**
     * Captures the message on the calling thread, then posts. The posted task installs it in the
     * thread-local so requestJsMethod reads this request's QuickJs flag rather than whatever
     * mMessage holds by then; finally clears it so the main thread keeps no stale value.
     */
    private void callbackToH5(final String jsCallbackFrame, final Map<String, Object> params, final TypeStatus typeStatus) {
        final Message message = currentMessage();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallMessage.set(message);
                try {
                    requestJsMethod(jsCallbackFrame, params, typeStatus);
                } finally {
                    mCallMessage.remove();
                }
            }
        });
    }

    /**
     * Prefers the message captured for this task and falls back to the latest one.
     */
    private Message currentMessage() {
        Message message = mCallMessage.get();
        return message != null ? message : mMessage;
    }

    /**
     * Captures mMessage at submission time, before a later handler call can replace it, and
     * exposes it to the task through the thread-local.
     */
    private void execute(final Runnable task) {
        final Message message = mMessage;
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                mCallMessage.set(message);
                try {
                    task.run();
                } finally {
                    mCallMessage.remove();
                }
            }
        });
    }

    /**
     * Compares against the sentinel; null is treated as data present.
     */
    private boolean hasStorageData(String data) {
        return !TextUtils.equals(GET_STORAGE_DEFAULT, data);
    }

    private Map<String, Object> getCallbackParams(String jsonData) {
        Map<String, Object> param = new HashMap<>();
        param.put(PARAM_DATA, jsonData);
        return param;
    }

    private void callbackSetResult(String jsCallbackFrame, boolean isSuccess) {
        if (hasJSCallback(jsCallbackFrame)) {
            callbackToH5(jsCallbackFrame, null, isSuccess ? MiniAppStorageStatus.SUCCESS : MiniAppStorageStatus.FAIL);
        } else {
            LogUtils.e("H5端未传入接收回调方法");
        }
    }

    /**
     * Byte length in the platform default charset, UTF-8 on Android. Example: "ab中" is 5 bytes.
     * Null and empty give 0.
     */
    private int getDataSize(String data) {
        if (TextUtils.isEmpty(data) == true) {
            return 0;
        } else {
            int dataSize = data.getBytes().length;
            return dataSize;
        }
    }

    //-------------------------------【保存到app目录 持久化】-----------------------------------

    private String getStoragePath(String name) {
        return BridgeUtil.getOpenResourcesAbsolutePath(name, DirectoryTypeOfBridge.DATA);
    }

    /**
     * Resolves the shared store's directory under the DATAS directory type.
     */
    private String getAppStoragePath(String name) {
        return BridgeUtil.getOpenResourcesAbsolutePath(name, DirectoryTypeOfBridge.DATAS);
    }

    /**
     * Reopens the store by ID, crypt key and directory on each call. If that yields null and MMKV
     * is initialized, it returns the default store without the crypt key, so reads and writes land
     * in a different store.
     */
    private MMKV getAppMMKV() {
        MMKV appMMKV = MMKV.mmkvWithID(MA_KV_APP_DATA, 1, MMKV_CRYPT_KEY, getAppStoragePath(SAVE_FOR_APP_STORAGE_PATH));
        if (appMMKV == null) {
            if (MMKV.getRootDir() == null) {
                throw new IllegalStateException("You should Call MMKV.initialize() first.");
            }
            MMKV defaultMMKV = MMKV.defaultMMKV(1, null);
            return defaultMMKV;
        }
        return appMMKV;
    }

    private boolean putAppStringData(String key, String data) {
        return getAppMMKV().encode(key, data);
    }

    private String getAppStringData(String key) {
        return getAppMMKV().decodeString(key, GET_STORAGE_DEFAULT);
    }

    private void saveForAppStorage(final String key, final String data, final String callback) {
        execute(new Runnable() {
            @Override
            public void run() {
                saveForAppStorageSync(key, data, callback);
            }
        });
    }

    /**
     * Same checks, in the same order, as setStorageSync. The free-space check reads the size of
     * the app store, not the mini-app store.
     */
    private void saveForAppStorageSync(String key, String data, String callback) {
        // A missing key fails before any store access, so getAppMMKV is not reached.
        if (TextUtils.isEmpty(key)) {
            callbackToH5(callback, null, MiniAppStorageStatus.KEY_IS_EMPTY);
            return;
        }
        String value = data;
        if (!checkValueSize(value)) {
            callbackToH5(callback, null, MiniAppStorageStatus.DATA_SIZE_OVERSIZE);
            return;
        }
        /**
         * 剩余空间是否足够
         */
        if ((MAX_TOTAL_SIZE - getAppMMKV().totalSize()) - getDataSize(value) < 0) {
            // Space is measured against the shared store's own totalSize, separate from the
            // mini-app store's budget.
            callbackToH5(callback, null, MiniAppStorageStatus.N0_FREE_STORAGE_SPACE);
            return;
        }
        if (putAppStringData(key, value)) {
            callbackToH5(callback, null, MiniAppStorageStatus.SUCCESS);
        } else {
            callbackToH5(callback, null, MiniAppStorageStatus.STORAGE_FAIL);
        }
    }

    private void getForAppStorage(String key, String callback) {
        execute(new Runnable() {
            @Override
            public void run() {
                getForAppStorageSync(key, callback);
            }
        });
    }

    /**
     * Same flow as getStorageSync, reading the shared store.
     */
    private void getForAppStorageSync(String key, String callback) {
        if (TextUtils.isEmpty(key)) {
            callbackToH5(callback, null, MiniAppStorageStatus.KEY_IS_EMPTY);
            return;
        }
        callbackGetResult(callback, getAppStringData(key));
    }

    private void removeForAppStorage(final String key, final String callback) {
        execute(new Runnable() {
            @Override
            public void run() {
                removeForAppStorageSync(key, callback);
            }
        });
    }

    /**
     * Like removeStorageSync, no empty-key check and always SUCCESS.
     */
    private void removeForAppStorageSync(String key, String callback) {
        getAppMMKV().remove(key);
        callbackToH5(callback, null, MiniAppStorageStatus.SUCCESS);
    }

}
