/*
 * Collects analytics events in memory, caches them on disk through pre-submit stores, and uploads
 * them as gzip-compressed POST bodies. Events enter through writeEvent or endEventDuration into
 * mDataMap, and each entry restarts a one-second main-thread timer whose message runs
 * collectionData on SharpExecutorUtils. collectionData moves the map into the event cache and
 * decides from the cached size and the time since the last request whether to upload. An upload
 * first sends cached gzip payloads one at a time in startDispatchReportGzip, then moves on to
 * startDispatchReportEvent, which sends events in size-bounded batches; each step schedules the
 * next from its HTTP callback after a 500 ms pause. writeEventImmediately skips the caches and
 * posts a single event, while the singleton's map, duration list, handler, lazily built client and
 * a preference flag make up the shared state.
 */
package com.calsalia.app.maia.sharp.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.calsalia.app.maia.base.common.http.BackendInterceptor;
import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.sharp.cache.SharpCacheTypeOfEvent;
import com.calsalia.app.maia.sharp.cache.SharpCacheTypeOfGzip;
import com.calsalia.app.maia.sharp.cache.SharpCacheTypeOfRequest;
import com.calsalia.app.maia.sharp.config.SharpGlobalConfig;
import com.calsalia.app.maia.sharp.env.SharpEnvironmentType;
import com.calsalia.app.maia.sharp.model.SharpCacheEventModel;
import com.calsalia.app.maia.sharp.model.SharpCacheGzipModel;
import com.calsalia.app.maia.sharp.model.SharpReportResultModel;
import com.calsalia.app.maia.sharp.util.SharpAppUtils;
import com.calsalia.app.maia.sharp.util.SharpExecutorUtils;
import com.calsalia.app.maia.sharp.util.SharpGZIPUtils;
import com.calsalia.app.maia.sharp.util.SharpNetRequestUtils;
import com.calsalia.app.maia.sharp.util.SharpPhoneUtils;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSOkHttp3Instrumentation;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Singleton reached through getInstance. Its handler is bound to the main looper, so collection
 * timers always fire on the UI thread, while the work they trigger runs on SharpExecutorUtils.
 */
@NBSInstrumented
public final class SharpManager {
    public static final String TAG = "Sharp";
    /**
     * Message id used both to cancel a pending collection timer and to recognise it in
     * handleMessage.
     */
    public static final int MESSAGE_WHAT_COLLECTION_DATA = 1002;
    public static final String PREFS_PATH = "sharp-prefs";
    /**
     * Preference key that reads false until the first gzip dispatch wipes the gzip cache once,
     * then stays true.
     */
    public static final String CLEAR_GZIP_FLAG = "clear_gzip_flag";

    /**
     * Created on first use by getPrefs and reused after that.
     */
    public static SharedPreferences sPrefs;
    /**
     * Pending events keyed by event time in milliseconds. LinkedHashMap keeps insertion order, so
     * collectionData copies them out in the order they were added.
     */
    public Map<Long, SharpCacheEventModel> mDataMap = new LinkedHashMap<>();
    /**
     * Open duration timers waiting for endEventDuration, which matches them by event name.
     */
    public List<SharpCacheEventModel> mEventDurations = new ArrayList<>();
    /**
     * Created when the singleton is constructed; the handler holds the manager only through a weak
     * reference.
     */
    public SharpHandler mSharpHandler = new SharpHandler(Looper.getMainLooper(), this);
    /**
     * Built once by getDefaultHttpClient. UV requests use it directly, and uploads derive a
     * builder from it.
     */
    public OkHttpClient mOkHttpClient;

    private SharpManager() {
    }

    /**
     * Holder idiom: MANAGER is created when this class is first initialised, on the first
     * getInstance call, and JVM class initialisation makes sure only one instance is built.
     */
    public static class SharpManagerHolder {
        public static final SharpManager MANAGER = new SharpManager();
    }

    public static SharedPreferences getPrefs() {
        if (sPrefs == null) {
            // Needs GlobalConfig's application to be set before the first call. Otherwise the
            // prefs file cannot be opened.
            sPrefs = GlobalConfig.getApplication().getSharedPreferences(PREFS_PATH,
                    Context.MODE_PRIVATE);
        }
        return sPrefs;
    }

    public static void saveClearGzipDataFlag(boolean flag) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean(CLEAR_GZIP_FLAG, flag);
        // apply writes to disk asynchronously, but the in-memory value is visible to
        // getClearGzipDataFlag at once.
        editor.apply();
    }

    public static boolean getClearGzipDataFlag() {
        // Defaults to false, so on a fresh install startDispatchReportGzip clears the gzip cache
        // the first time it runs.
        return getPrefs().getBoolean(CLEAR_GZIP_FLAG, false);
    }

    /**
     * 获取单例实例
     *
     * @return 返回单例实例
     */
    public static SharpManager getInstance() {
        return SharpManagerHolder.MANAGER;
    }

    /**
     * 全局默认OKHTTP实例
     *
     * @return 返回OKHTTP实例
     */
    private OkHttpClient getDefaultHttpClient() {
        if (mOkHttpClient == null) {
            // BackendInterceptor is added here. UV calls use this client, and uploads build their
            // client from it with newBuilder, so both pass through the interceptor.
            mOkHttpClient = NBSOkHttp3Instrumentation.init().newBuilder().addInterceptor(new BackendInterceptor()).build();
        }
        return mOkHttpClient;
    }

    /**
     * Static nested class, so it holds no implicit reference to the manager; the only link is the
     * weak reference below.
     */
    public static class SharpHandler extends Handler {
        public WeakReference<SharpManager> reference;

        public SharpHandler(@NonNull Looper looper, SharpManager manager) {
            super(looper);
            reference = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            if (reference == null) {
                return;
            }
            // The holder keeps the singleton strongly reachable, so this lookup returns the
            // manager while that holder is loaded.
            SharpManager manager = reference.get();
            if (manager == null) {
                return;
            }
            if (msg.what == MESSAGE_WHAT_COLLECTION_DATA) {
                // collectionData only submits a task to the executor, so the main thread is not
                // blocked here.
                manager.collectionData();
            }
        }
    }

    /**
     * 设置修改上传临界最小值
     *
     * @param maxContentLength byte为单位
     */
    public void setThresholdOfContentLength(long maxContentLength) {
        // Zero or negative values are ignored, and the previous threshold stays in force.
        if (maxContentLength <= 0) {
            return;
        }
        SharpGlobalConfig.setThresholdOfContentLength(maxContentLength);
    }

    /**
     * 设置修改上传的最小周期
     *
     * @param interval 周期以毫秒为单位
     */
    public void setThresholdOfInterval(long interval) {
        // Zero or negative values are ignored, and the previous interval stays in force.
        if (interval <= 0) {
            return;
        }
        SharpGlobalConfig.setThresholdOfInterval(interval);
    }

    /**
     * 立即上传
     *
     * @param eventName        事件名称
     * @param extKey           事件扩展key
     * @param otherExtKey      事件扩展Value
     * @param eventMappingData 事件map对象
     */
    public void writeEventImmediately(String eventName, String extKey,
                                      String otherExtKey, Map<String, Object> eventMappingData) {
        // Delegates with null sourceTag and componentVersion and a duration of 0, which leaves the
        // duration unset.
        writeEventImmediately(null, null, eventName, extKey, otherExtKey, 0,
                eventMappingData);
    }

    /**
     * 记录uv事件
     *
     * @param appId    平台申请的应用ID
     * @param deviceId 设备id
     * @param userId   用户名
     */
    public void writeUVEvent(String appId, String deviceId, String userId) {
        // If the current environment has no UV address, nothing is sent.
        String uvUri = SharpEnvironmentType.get().getUVStatisticsUri();
        if (TextUtils.isEmpty(uvUri)) {
            return;
        }

        Uri.Builder uriBuilder = Uri.parse(uvUri).buildUpon();
        uriBuilder.appendQueryParameter("appId", appId);
        uriBuilder.appendQueryParameter("deviceId", deviceId);
        uriBuilder.appendQueryParameter("userId", userId);

        Request request = new Request.Builder()
                .url(uriBuilder.build().toString())
                .addHeader("apiKey", SharpEnvironmentType.get().getUVStatisticsApiKey())
                .addHeader("Origin", "company.example")
                .get()
                .build();
        // Runs asynchronously on OkHttp's dispatcher. The outcome is only logged; nothing is
        // cached or retried.
        getDefaultHttpClient().newCall(request).enqueue(
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e(TAG, "UV上报失败, " + e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        Log.i(TAG, "UV上报成功," + response.message());
                    }
                }
        );
    }

    /**
     * 开始记录事件耗时
     *
     * @param eventName 事件名
     */
    public void beginEventDuration(String eventName) {
        // Recreates the list if it has been set to null, so a start is never lost.
        if (mEventDurations == null) {
            mEventDurations = new ArrayList<>();
        }
        SharpCacheEventModel cacheEventModel = new SharpCacheEventModel();
        cacheEventModel.setEventName(eventName);
        cacheEventModel.setStartTime(System.currentTimeMillis());
        // Each call adds a separate entry, so the same name can have several open starts at once.
        mEventDurations.add(cacheEventModel);
    }

    /**
     * 结束记录事件耗时
     *
     * @param eventName        事件名
     * @param eventMappingData 事件map
     */
    public void endEventDuration(final String eventName,
                                 Map<String, Object> eventMappingData) {
        endEventDuration(eventName, null, null, eventMappingData);
    }

    /**
     * 结束记录事件耗时
     *
     * @param eventName        事件名
     * @param sourceTag        模块来源
     * @param componentVersion 组件版本
     * @param eventMappingData 事件map
     */
    public void endEventDuration(final String eventName,
                                 String sourceTag,
                                 String componentVersion,
                                 Map<String, Object> eventMappingData) {
        // eventName.trim() dereferences the name, so a null name throws NullPointerException,
        // while a blank name returns without any change.
        if (mEventDurations == null ||
                mEventDurations.size() == 0 ||
                TextUtils.isEmpty(eventName.trim())) {
            return;
        }
        // Reversing in place puts the most recently appended start at the front, so the loop below
        // matches the newest open start with this name.
        Collections.reverse(mEventDurations);
        for (int i = 0; i < mEventDurations.size(); i++) {
            SharpCacheEventModel cacheEventModel = mEventDurations.get(i);
            if (TextUtils.equals(cacheEventModel.getEventName(), eventName)) {
                long currentTime = System.currentTimeMillis();
                long durTime;
                String durTimeDesc;

                cacheEventModel.setEventName(eventName);
                // The event time is when the duration ends, not when it began.
                cacheEventModel.setEventTime(System.currentTimeMillis());

                // Worked example: a start at 10,000 ms ended at 10,750 ms gives a duration of 750.
                durTime = currentTime - cacheEventModel.getStartTime();
                cacheEventModel.setDurations(durTime);
                cacheEventModel.setSourceTag(sourceTag);
                cacheEventModel.setComponentVersion(componentVersion);
                cacheEventModel.setEventMapping(eventMappingData);
                durTimeDesc = "总计时间戳: " + durTime;
                Log.d(TAG, durTimeDesc);
                // Events are keyed by event time in milliseconds; a key already in use moves on to
                // the next free value, so events recorded in the same millisecond are all kept.
                synchronized (mDataMap) {
                    long key = cacheEventModel.getEventTime();
                    while (mDataMap.containsKey(key)) key++;
                    mDataMap.put(key, cacheEventModel);
                }
                // Removing and re-posting makes this a debounce. Events at 0, 400 and 900 ms lead
                // to a single collection at about 1,900 ms, and a steady stream keeps pushing it
                // back.
                mSharpHandler.removeMessages(MESSAGE_WHAT_COLLECTION_DATA);
                mSharpHandler.sendEmptyMessageDelayed(MESSAGE_WHAT_COLLECTION_DATA,
                        1000);
                // Only the matched start is removed, and break stops the loop, so one end call
                // consumes exactly one start.
                mEventDurations.remove(cacheEventModel);
                break;
            }
        }
    }

    /**
     * 延迟上传
     *
     * @param eventName        事件名称
     * @param durations        事件结束到开始一共用了多长时间
     * @param extKey           事件扩展key
     * @param otherExtKey      事件扩展Value
     * @param eventMappingData 事件map对象
     */
    public void writeEvent(final String eventName,
                           final long durations, final String extKey,
                           final String otherExtKey, Map<String, Object> eventMappingData) {
        // Delegates with null sourceTag and componentVersion.
        writeEvent(eventName, durations, null, null, extKey, otherExtKey, eventMappingData);
    }

    /**
     * 延迟上传
     *
     * @param eventName        事件名称
     * @param durations        事件结束到开始一共用了多长时间
     * @param sourceTag        事件来源组件名
     * @param componentVersion 上报事件所属组件版本
     * @param extKey           事件扩展key
     * @param otherExtKey      事件扩展Value
     * @param eventMappingData 事件map对象
     */
    public void writeEvent(final String eventName,
                           final long durations,
                           final String sourceTag,
                           final String componentVersion,
                           final String extKey,
                           final String otherExtKey,
                           Map<String, Object> eventMappingData) {
        // A blank name is dropped, and a null name throws before any work is queued.
        if (TextUtils.isEmpty(eventName.trim())) {
            return;
        }
        // The model is built on the executor thread, so its event time is when the task runs
        // rather than when writeEvent was called.
        SharpExecutorUtils.submit(new Runnable() {
            @Override
            public void run() {
                SharpCacheEventModel model = new SharpCacheEventModel();
                model.setEventName(eventName);
                model.setEventMapping(eventMappingData);
                model.setEventTime(System.currentTimeMillis());
                model.setExtKey(extKey);
                model.setOtherExtKey(otherExtKey);
                model.setSourceTag(sourceTag);
                model.setComponentVersion(componentVersion);
                // A duration of 0 means "no duration", and the model keeps its default value.
                if (durations != 0) {
                    model.setDurations(durations);
                }

                // Uses the same collision rule as endEventDuration: two events stamped 1,700 ms
                // are stored under keys 1,700 and 1,701.
                long key = model.getEventTime();
                while (mDataMap.containsKey(key)) key++;
                mDataMap.put(key, model);
                mSharpHandler.removeMessages(MESSAGE_WHAT_COLLECTION_DATA);
                mSharpHandler.sendEmptyMessageDelayed(MESSAGE_WHAT_COLLECTION_DATA,
                        1000);
            }
        });
    }

    /**
     * 立即上传
     *
     * @param eventName        事件名称
     * @param extKey           事件扩展key
     * @param otherExtKey      事件扩展Value
     * @param eventMappingData 事件map对象
     */
    public void writeEventImmediately(String sourceTag, String eventName, String extKey,
                                      String otherExtKey, Map<String, Object> eventMappingData) {
        // Delegates with a null componentVersion and a duration of 0.
        writeEventImmediately(sourceTag, null, eventName, extKey, otherExtKey, 0,
                eventMappingData);
    }

    /**
     * 立即上传
     *
     * @param sourceTag        事件来源组件名
     * @param componentVersion 上报事件所属组件版本
     * @param eventName        事件名称
     * @param extKey           事件扩展key
     * @param otherExtKey      事件扩展Value
     * @param durations        事件时长
     * @param eventMappingData 事件map对象
     */
    public void writeEventImmediately(String sourceTag, String componentVersion, String eventName,
                                      String extKey, String otherExtKey, long durations,
                                      Map<String, Object> eventMappingData) {
        // A blank name is dropped, and a null name throws.
        if (TextUtils.isEmpty(eventName.trim())) {
            return;
        }
        SharpCacheEventModel model = new SharpCacheEventModel();
        model.setEventName(eventName);
        model.setEventMapping(eventMappingData);
        model.setEventTime(System.currentTimeMillis());
        model.setExtKey(extKey);
        model.setOtherExtKey(otherExtKey);
        model.setSourceTag(sourceTag);
        model.setComponentVersion(componentVersion);
        if (durations != 0) {
            model.setDurations(durations);
        }
        // Passing true stops the request from updating the last-request time that collectionData's
        // interval check reads. The event never enters a cache, so a failed send is only logged.
        startReportEvent(Collections.singletonList(model), true,
                new ReportEventCallback() {
                    @Override
                    public void onReportEventSuccess() {
                        Log.i(TAG, "上报成功");
                    }

                    @Override
                    public void onReportEventFail(String errorGzipString, String e) {
                        Log.i(TAG, "上报失败, " + e);
                    }
                });
    }

    /**
     * Triggered only from the main-thread handler; all of its work runs on the executor.
     */
    private void collectionData() {
        SharpExecutorUtils.submit(new Runnable() {
            @Override
            public void run() {
                List<SharpCacheEventModel> list = new ArrayList<>();
                // endEventDuration puts from the caller's thread under the same lock, so no event
                // is put between the copy and the clear.
                synchronized (mDataMap) {
                    Iterator<Map.Entry<Long, SharpCacheEventModel>> s = mDataMap.entrySet().iterator();
                    while (s.hasNext()) {
                        Map.Entry<Long, SharpCacheEventModel> entry = s.next();
                        SharpCacheEventModel model = entry.getValue();
                        if (model == null) {
                            continue;
                        }
                        list.add(model);
                    }
                    mDataMap.clear();
                }

                // Compresses the whole batch to measure it against the upload threshold.
                byte[] eventEncrypts = SharpNetRequestUtils.buildCompressedRequestBody(list);
                // A batch under the threshold, or one that fails to compress, is cached whole.
                // Otherwise each event is measured alone: with a 10,000-byte threshold, an event
                // compressing to 3,000 is kept, while one at 11,000 or one that fails to compress
                // is dropped.
                if (eventEncrypts == null || eventEncrypts.length < SharpGlobalConfig.getThresholdOfContentLength()) {
                    SharpCacheTypeOfEvent.savePreSummitData(list);
                } else {
                    List<SharpCacheEventModel> newPreSummitList = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        SharpCacheEventModel model = list.get(i);
                        if (model == null) {
                            continue;
                        }
                        byte[] currentIndexEventEncrypts =
                                SharpNetRequestUtils
                                        .buildCompressedRequestBody(
                                                Collections.singletonList(model));
                        if (currentIndexEventEncrypts == null) {
                            continue;
                        }
                        if (currentIndexEventEncrypts.length < SharpGlobalConfig.getThresholdOfContentLength()) {
                            newPreSummitList.add(model);
                        }
                    }
                    SharpCacheTypeOfEvent.savePreSummitData(newPreSummitList);
                }

                // When offline, the events stay cached and wait for a later collection.
                if (!SharpPhoneUtils.isNetworkConnected()) {
                    return;
                }
                long eventSumLength = SharpCacheTypeOfEvent.getPreSummitDataContentLength() + SharpCacheTypeOfGzip.getPreSummitDataContentLength();
                // Uploads when the two caches together reach the size threshold. Otherwise it
                // uploads only once the interval since the last scheduled request has passed; with
                // a 60,000 ms interval and 50,000 ms elapsed, it waits.
                if (eventSumLength >= SharpGlobalConfig.getThresholdOfContentLength()) {
                    Log.i(TAG, "开始上传，当前缓存中数据一共包含： gzip数据" + SharpCacheTypeOfGzip.getPreSummitDataList().size() +
                            "条，event数据" + SharpCacheTypeOfEvent.getPreSummitDataList().size() + "条");
                    // An upload always starts with the gzip cache at index 0. The false flag means
                    // request times are recorded.
                    startDispatchReportGzip(SharpCacheTypeOfGzip.getPreSummitDataList(), 0, false);
                } else {
                    long currentTime = System.currentTimeMillis() - SharpCacheTypeOfRequest.getLastRequestTime();
                    if (currentTime >= SharpGlobalConfig.getThresholdOfInterval()) {
                        Log.i(TAG, "开始上传，当前缓存中数据一共包含： gzip数据" + SharpCacheTypeOfGzip.getPreSummitDataList().size() +
                                "条，event数据" + SharpCacheTypeOfEvent.getPreSummitDataList().size() + "条");
                        startDispatchReportGzip(SharpCacheTypeOfGzip.getPreSummitDataList(), 0, false);
                    }
                }
            }
        });
    }

    /**
     * 开始分发上报gzip数据
     *
     * @param tempCollectionList 当前执行上传的collection
     * @param index              当前队列下标
     */
    private void startDispatchReportGzip(final List<SharpCacheGzipModel> tempCollectionList, final int index, final boolean isImmediately) {
        List<SharpCacheGzipModel> finalList;
        // On the first dispatch after install, the gzip cache is cleared and the flag is set. The
        // freshly read list is used instead of the argument, and later calls use the list passed
        // in.
        if (!getClearGzipDataFlag()) {
            SharpCacheTypeOfGzip.clearAll();
            saveClearGzipDataFlag(true);
            finalList = SharpCacheTypeOfGzip.getPreSummitDataList();
        } else {
            finalList = tempCollectionList;
        }
        // An empty list or an index past the end ends the gzip phase. Control then passes to the
        // event phase at index 0, using the event cache as it stands.
        if (finalList == null || finalList.isEmpty() || index < 0 || index > finalList.size() - 1) {
            startDispatchReportEvent(SharpCacheTypeOfEvent.getPreSummitDataList(), 0, isImmediately);
            return;
        }
        byte[] gzipRequestBody = null;
        // Captures the index in a final list so the nested callback can compute the next position.
        final List<Integer> targetReportIndexCollections = Collections.singletonList(index);
        final SharpCacheGzipModel targetReportGzipModel = finalList.get(index);
        // Null entries are skipped by recursing at once with the next index, with no request and
        // no pause.
        if (targetReportGzipModel == null) {
            startDispatchReportGzip(finalList, index + 1, isImmediately);
            return;
        }
        // If compression throws, the body stays null. startReportEvent then reports an empty-body
        // failure, and the chain moves on without deleting the entry.
        try {
            gzipRequestBody = SharpGZIPUtils.compressRequestBody(targetReportGzipModel.getGzipString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each cached gzip payload is sent in its own request.
        startReportEvent(gzipRequestBody, isImmediately, new ReportEventCallback() {
            @Override
            public void onReportEventSuccess() {
                Log.i(TAG, "上传第" + index + "条gzip数据成功.");
                notifyReportEventCompleted(true);
            }

            @Override
            public void onReportEventFail(String errorGzipString, String e) {
                Log.i(TAG, "上传第" + index + "条gzip数据失败..." + e);
                notifyReportEventCompleted(false);
            }

            // On success the entry is deleted from the gzip cache; on failure it stays for a later
            // round. Either way, the next index is sent after 500 ms on the executor.
            private void notifyReportEventCompleted(final boolean isDeleteCacheData) {
                SharpExecutorUtils.submit(new Runnable() {
                    @Override
                    public void run() {
                        if (isDeleteCacheData) {
                            //删除指定的预上传缓存数据
                            SharpCacheTypeOfGzip.deletePreSummitData(targetReportGzipModel);
                        }
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        //继续开始下一次上传
                        startDispatchReportGzip(finalList, targetReportIndexCollections.get(0) + 1, isImmediately);
                    }
                });
            }
        });
    }

    /**
     * 开始分发上传event数据
     *
     * @param tempEventCollectionList 数据源
     * @param index                   当前索引
     * @param isImmediately           是否立即上报
     */
    private void startDispatchReportEvent(final List<SharpCacheEventModel> tempEventCollectionList, final int index, final boolean isImmediately) {
        // End of the whole chain; only the counts left in both caches are logged.
        if (tempEventCollectionList == null || tempEventCollectionList.isEmpty() ||
                index < 0 || index > tempEventCollectionList.size() - 1) {
            Log.i(TAG, "上传结束, gzip 数据还剩" + SharpCacheTypeOfGzip.getPreSummitDataList().size() + "条，event 数据还剩剩" +
                    SharpCacheTypeOfEvent.getPreSummitDataList().size() + "条");
            return;
        }
        final List<SharpCacheEventModel> targetReportList = new ArrayList<>();
        // Builds a greedy batch: events are added from index until the compressed batch exceeds
        // the threshold. With a 10,000-byte threshold, if three events compress to 9,500 and a
        // fourth brings the batch to 10,400, the fourth is removed and three are sent.
        for (int i = index; i < tempEventCollectionList.size(); i++) {
            SharpCacheEventModel model = tempEventCollectionList.get(i);
            if (model == null) {
                continue;
            }
            targetReportList.add(model);
            // The batch is recompressed after each addition, so the work grows with batch size.
            byte[] encryptEventEncrypts = SharpNetRequestUtils.buildCompressedRequestBody(targetReportList);
            if (encryptEventEncrypts != null &&
                    encryptEventEncrypts.length > SharpGlobalConfig.getThresholdOfContentLength()) {
                targetReportList.remove(targetReportList.size() - 1);
                break;
            }
        }

        // If the first event alone is over the threshold, the batch is empty. startReportEvent
        // then fails with a null errorGzipString, which the failure branch handles below.
        startReportEvent(targetReportList, isImmediately, new ReportEventCallback() {
            @Override
            public void onReportEventSuccess() {
                SharpExecutorUtils.submit(new Runnable() {
                    @Override
                    public void run() {
                        // One-based positions, used only for the log text.
                        int startIndex = index + 1;
                        int endIndex = index + targetReportList.size();
                        if (startIndex == endIndex) {
                            Log.i(TAG, "上传第" + startIndex + "条event数据成功");
                        } else {
                            Log.i(TAG, "上传第" + startIndex + "到" + endIndex + "条event数据成功");
                        }
                        SharpCacheTypeOfEvent.deletePreSummitData(targetReportList);
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Moves past the sent batch after deleting it from the event cache.
                        startDispatchReportEvent(tempEventCollectionList, index + targetReportList.size(), isImmediately);
                    }
                });
            }

            @Override
            public void onReportEventFail(final String errorGzipString, String e) {
                SharpExecutorUtils.submit(new Runnable() {
                    @Override
                    public void run() {
                        int startIndex = index + 1;
                        int endIndex = index + targetReportList.size();
                        if (startIndex == endIndex) {
                            Log.i(TAG, "上传第" + startIndex + "条event数据失败...");
                        } else {
                            Log.i(TAG, "上传第" + startIndex + "到" + endIndex + "条event数据失败...");
                        }
                        // An empty errorGzipString means nothing was sent, because the list or
                        // body was empty. Only the event at index is deleted, and the chain
                        // advances by one, so an oversized single event is dropped instead of
                        // being retried forever.
                        if (TextUtils.isEmpty(errorGzipString)) {
                            //删除指定的预上传缓存数据
                            SharpCacheTypeOfEvent.deletePreSummitData(tempEventCollectionList.get(startIndex - 1));
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            startDispatchReportEvent(tempEventCollectionList,
                                    startIndex, isImmediately);
                        } else {
                            // A real send or server failure moves the batch out of the event cache
                            // into the gzip cache as its decompressed body text. The next round's
                            // gzip phase recompresses and retries it, and this round continues
                            // after the batch.
                            SharpCacheTypeOfEvent.deletePreSummitData(targetReportList);
                            SharpCacheGzipModel errorGzipCache = new SharpCacheGzipModel();
                            errorGzipCache.setEventTime(System.currentTimeMillis());
                            errorGzipCache.setGzipString(errorGzipString);
                            SharpCacheTypeOfGzip.savePreSummitData(errorGzipCache);
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            startDispatchReportEvent(tempEventCollectionList,
                                    endIndex, isImmediately);
                        }
                    }
                });
            }
        });
    }

    /**
     * 事件上报集合处理
     *
     * @param events          事件集合
     * @param isImmediately   是否立即上传
     * @param reportCallback 上报回调
     */
    private void startReportEvent(List<SharpCacheEventModel> events, boolean isImmediately, ReportEventCallback reportCallback) {
        // An empty list fails with a null errorGzipString, which the event dispatcher treats as
        // "skip one event".
        if (events == null || events.isEmpty()) {
            if (reportCallback != null) {
                reportCallback.onReportEventFail(null, "The parameter of list is empty");
            }
            return;
        }
        // The compressed body may be null, and the byte overload reports that as a failure.
        startReportEvent(SharpNetRequestUtils.buildCompressedRequestBody(events), isImmediately, reportCallback);
    }

    /**
     * 事件上报处理
     *
     * @param gzipBytes     数据体
     * @param reportCallback 上报回调
     */
    private void startReportEvent(final byte[] gzipBytes,
                                  final boolean isImmediately,
                                  final ReportEventCallback reportCallback) {
        // With no upload address, it returns without invoking the callback. The dispatch chain
        // stops there, and cached data stays for a later collection.
        String uri = SharpEnvironmentType.get().getDataUploadUri();
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        // An empty body fails with a null errorGzipString, so callers treat it as nothing sent.
        if (gzipBytes == null || gzipBytes.length <= 0) {
            if (reportCallback != null) {
                reportCallback.onReportEventFail(null, "The parameter of gzipBytes is empty");
            }
            return;
        }
        Request.Builder builder = new Request.Builder();
        // The headers describe the app and device. The body is the gzip-compressed JSON built by
        // SharpNetRequestUtils.
        builder.url(uri)
                .addHeader(SharpNetRequestUtils.PARAM_MAIA_PLATFORM, SharpNetRequestUtils.PARAM_MAIA_ANDROID)
                .addHeader(SharpNetRequestUtils.PARAM_MAIA_APP_KEY, SharpGlobalConfig.getAppKey())
                .addHeader(SharpNetRequestUtils.PARAM_MAIA_APP_VERSION, SharpAppUtils.getVersionName(SharpGlobalConfig.getApplicationContext()))
                .addHeader(SharpNetRequestUtils.PARAM_MAIA_APP_BUILD_VERSION, String.valueOf(SharpAppUtils.getVersionCode(SharpGlobalConfig.getApplicationContext())))
                .addHeader(SharpNetRequestUtils.PARAM_MAIA_DEVICE_ID, SharpPhoneUtils.getDeviceId(SharpGlobalConfig.getApplicationContext()))
                .addHeader(SharpNetRequestUtils.PARAM_MAIA_BRAND, Build.BRAND)
                .addHeader(SharpNetRequestUtils.PARAM_MAIA_MODEL, Build.MODEL)
                .addHeader(SharpNetRequestUtils.PARAM_MAIA_SCREEN_SIZE,
                        String.valueOf(SharpPhoneUtils.getScreenHeightPixels(SharpGlobalConfig.getApplicationContext()) + "*" +
                                SharpPhoneUtils.getScreenWidthPixels(SharpGlobalConfig.getApplicationContext())))
                .addHeader(SharpNetRequestUtils.PARAM_MAIA_OS_VERSION, Build.VERSION.RELEASE)
                .addHeader(SharpNetRequestUtils.PARAM_MAIA_SDK_VERSION, "2.0.2.2")
                .addHeader(SharpNetRequestUtils.PARAM_MAIA_ACCEPT_ENCODING, "gzip")
                .addHeader(SharpNetRequestUtils.PARAM_MAIA_CONTENT_ENCODING, "gzip")
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gzipBytes));

        String gaiaKey = SharpEnvironmentType.get().getApiKey();
        // The API key header is added only when the environment provides one.
        if (!TextUtils.isEmpty(gaiaKey)) {
            builder.addHeader(SharpNetRequestUtils.PARAM_MAIA_X_GAIA_API_KEY, gaiaKey);
        }

        // Each upload uses a client derived from the shared one with 60-second connect, read and
        // write timeouts. newBuilder keeps the shared client's interceptors.
        OkHttpClient.Builder clientBuilder = getDefaultHttpClient().newBuilder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS);
        NBSOkHttp3Instrumentation.builderInit(clientBuilder)
                .newCall(builder.build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Only scheduled uploads record the request time, on failure as well as
                        // success, so a failed attempt still starts a new interval.
                        if (!isImmediately) {
                            SharpCacheTypeOfRequest.updateRequestTime(System.currentTimeMillis());
                        }
                        if (reportCallback != null) {
                            reportCallback.onReportEventFail(SharpGZIPUtils.uncompressToString(gzipBytes), e.getMessage());
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        if (!isImmediately) {
                            SharpCacheTypeOfRequest.updateRequestTime(System.currentTimeMillis());
                        }
                        try {
                            // The response body is decompressed before being parsed as a result
                            // model.
                            SharpReportResultModel resultModel =
                                    NBSGsonInstrumentation.fromJson(new Gson(),
                                            SharpGZIPUtils.uncompressResponseBody(response.body().byteStream()),
                                            SharpReportResultModel.class);
                            // A result code of "0" means success. Any other code, or an exception
                            // while reading or parsing (including a null body), reports failure
                            // with the decompressed request body so the dispatcher can cache it
                            // again.
                            if (TextUtils.equals(resultModel.getCode(), String.valueOf(0))) {
                                if (reportCallback != null) {
                                    reportCallback.onReportEventSuccess();
                                }
                            } else {
                                if (reportCallback != null) {
                                    reportCallback.onReportEventFail(SharpGZIPUtils.uncompressToString(gzipBytes), resultModel.getMessage());
                                }
                            }
                        } catch (Exception e) {
                            if (reportCallback != null) {
                                reportCallback.onReportEventFail(SharpGZIPUtils.uncompressToString(gzipBytes), e.getMessage());
                            }
                        }
                    }
                });
    }

    /**
     * 事件上报回调接口
     */
    public interface ReportEventCallback {
        /**
         * 上报成功
         */
        void onReportEventSuccess();

        /**
         * 上报失败
         *
         * @param e 失败描述
         */
        void onReportEventFail(String errorGzipString, String e);
    }
}
