/*
 * Buffers analytics events, compresses them into gzip JSON batches and posts them to a server that
 * the subclass defines. writeEvent time-stamps each event and stores it in mDataMap. It then
 * re-arms a one-second message on ReporterHandler, which runs collectionData. collectionData moves
 * the buffered events into the persistent event cache and starts an upload when the cached size or
 * the time since the last request passes a threshold. Uploads first resend stored gzip records one
 * at a time, then send cached events in size-capped batches. Each step chains to the next through
 * ExecutorUtils.submitSync, and mIsDispatching keeps a second upload from starting.
 */
package com.calsalia.app.maia.base.common.report;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.calsalia.app.maia.base.common.report.cache.ReportCacheTypeOfEvent;
import com.calsalia.app.maia.base.common.report.cache.ReportCacheTypeOfGzip;
import com.calsalia.app.maia.base.common.report.cache.ReportCacheTypeOfRequest;
import com.calsalia.app.maia.base.common.report.model.BaseReportModel;
import com.calsalia.app.maia.base.common.report.model.BaseReportResultModel;
import com.calsalia.app.maia.base.common.report.model.ReportGzipModel;
import com.calsalia.app.maia.base.util.ExecutorUtils;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.base.util.PhoneUtils;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSOkHttp3Instrumentation;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 统计抽象类
 *
 * @param <M> 待上报的数据格式
 * @param <R> 上报结果数据格式
 */
@NBSInstrumented
public abstract class MaiaReporter<M extends BaseReportModel, R extends BaseReportResultModel> {

    /**
     * ReporterHandler handles only this message code. writeEvent removes any pending copy before
     * it sends a new one, so a burst of writes triggers one collection pass.
     */
    public static final int MESSAGE_WHAT_COLLECTION_DATA = 999;                          //  收集数据消息

    /**
     * 50 * 1024 = 51200 bytes. The same limit starts an upload, caps the compressed size of each
     * event batch and drops any single event whose compressed size reaches it.
     */
    public static final long THRESHOLD_CONTENT_LENGTH = 50 * 1024;                       //  上传阈值：50KB
    /**
     * 3 * 60 * 1000 = 180000 ms, compared against the time since the last non-immediate request
     * was recorded in mCacheTypeOfRequest.
     */
    public static final long THRESHOLD_INTERVAL = 3 * 60 * 1000;                         //  上传阈值：3分钟

    public final ReportCacheTypeOfRequest mCacheTypeOfRequest;                           //  缓存Request发送记录
    /**
     * collectionData fills this cache. A batch leaves it when the upload succeeds, when it is
     * re-saved as a gzip record after a failure, or when a single item is dropped after a local
     * failure.
     */
    public final ReportCacheTypeOfEvent<M> mCacheTypeOfEvent;                            //  缓存原始数据
    public final ReportCacheTypeOfGzip mCacheTypeOfGzip;                                 //  缓存压缩数据

    /**
     * Created lazily by getDefaultHttpClient on first use, so a client assigned here beforehand is
     * used as is.
     */
    public OkHttpClient mOkHttpClient;
    /**
     * Keyed by event time in milliseconds; a key already in use moves on to the next free value, so
     * events written in the same millisecond are all kept. Insertion order is preserved for the upload.
     */
    public final Map<Long, M> mDataMap = new LinkedHashMap<>();
    /**
     * The same instance serializes request bodies and parses server responses into R.
     */
    public final Gson GSON = new Gson();
    /**
     * Built in the constructor, so it uses the Looper of the thread that constructs the reporter;
     * that thread must have one.
     */
    public final ReporterHandler mReporterHandler;
    public long mThresholdOfContentLength;
    public long mThresholdOfInterval;
    /**
     * Set just before an upload chain starts and cleared when the event phase ends or when a
     * non-immediate upload finds no URL. While it is true, collectionData only caches data.
     */
    private volatile boolean mIsDispatching;

    /**
     * @param cacheTag 缓存写入的标签
     */
    public MaiaReporter(String cacheTag) {
        // getReportActualClass is called while the base constructor runs, before subclass fields
        // are initialized, so an override must not depend on instance state.
        this.mCacheTypeOfEvent = new ReportCacheTypeOfEvent<>(cacheTag, getReportActualClass());
        this.mCacheTypeOfGzip = new ReportCacheTypeOfGzip(cacheTag);
        this.mCacheTypeOfRequest = new ReportCacheTypeOfRequest(cacheTag);
        // The handler holds the reporter only weakly, so pending messages do not keep it alive.
        this.mReporterHandler = new ReporterHandler(this);

        this.mThresholdOfContentLength = THRESHOLD_CONTENT_LENGTH;
        this.mThresholdOfInterval = THRESHOLD_INTERVAL;
    }

    /**
     * 写入统计数据
     *
     * @param data 格式类型必须与"泛型M"一致
     */
    public void writeEvent(final M data) {
        // Map writes and the scheduling of the next collection run as a task on the ExecutorUtils
        // executor, the same one that runs collectionData.
        ExecutorUtils.submitSync(new Runnable() {
            @Override
            public void run() {
                // A null event is ignored without scheduling a collection.
                if (data == null) {
                    return;
                }

                //  设置当前上报时间
                data.setEventTime(System.currentTimeMillis());

                //  缓存统计数据
                long key = data.getEventTime();
                while (mDataMap.containsKey(key)) key++;
                // The time stamp is overwritten here. The key is advanced past used values, so two
                // events stamped 1000 ms are stored under 1000 and 1001.
                mDataMap.put(key, data);

                //  处理上报数据
                mReporterHandler.removeMessages(MESSAGE_WHAT_COLLECTION_DATA);
                // Debounce: collection runs one second after the most recent write, not after the
                // first.
                mReporterHandler.sendEmptyMessageDelayed(MESSAGE_WHAT_COLLECTION_DATA, 1000);
            }
        });
    }

    /**
     * 立即上传统计数据
     *
     * @param data 格式类型必须与"泛型M"一致
     */
    public void writeEventImmediately(M data) {
        // Sends one event directly, bypassing the caches, thresholds and mIsDispatching. With
        // isImmediately true, the last request time is not updated and a failure is only logged,
        // so the event is not retried.
        startReportEvent(Collections.singletonList(data), true, new ReportEventCallback() {
            @Override
            public void onReportEventSuccess() {
                LogUtils.i("上报成功");
            }

            @Override
            public void onReportEventFail(String errorJsonValue, String errorMessage) {
                LogUtils.i("上报失败, " + errorMessage);
            }
        });
    }

    /**
     * 设置数据量上传阈值，待上传的压缩数据达到该阈值时进行上传
     *
     * @param thresholdOfContentLength 阈值大小，单位字节
     */
    public void setThresholdOfContentLength(long thresholdOfContentLength) {
        // The new value is read through the getter at the next comparison; already cached data is
        // not re-filtered.
        this.mThresholdOfContentLength = thresholdOfContentLength;
    }

    /**
     * 设置时间间隔上传阈值，距上次请求超过该阈值时进行上传
     *
     * @param thresholdOfInterval 阈值大小，单位毫秒
     */
    public void setThresholdOfInterval(long thresholdOfInterval) {
        this.mThresholdOfInterval = thresholdOfInterval;
    }

    /**
     * 获取当前数据量上传阈值
     */
    public final long getThresholdOfContentLength() {
        return mThresholdOfContentLength;
    }

    /**
     * 获取当前时间间隔上传阈值
     */
    public final long getThresholdOfInterval() {
        return mThresholdOfInterval;
    }

    /**
     * 获取上报统计数据的Actual Type，该方法的使用是为了方便在获取时将json格式转换为该类型
     */
    public abstract Class<M> getReportActualClass();

    /**
     * 获取上报结果数据的Actual Type，该方法的使用是为了方便在上报结束时，将返回的json字符参数转换为该类型
     */
    public abstract Class<R> getReportResultActualClass();

    /**
     * 获取上报server的url
     */
    public abstract String buildRequestUrl();

    /**
     * 获取URLRequest中的Header
     */
    public abstract Map<String, String> buildRequestHeader();

    /**
     * 获取URLRequest中的Params
     */
    public abstract List<Map<String, Object>> buildRequestBody(List<M> list);

    /**
     * 构建统计数据
     */
    private void collectionData() {
        // Runs on the executor: it drains memory into the event cache, then decides whether to
        // upload.
        ExecutorUtils.submitSync(new Runnable() {
            @Override
            public void run() {
                //  收集数据
                List<M> list = new ArrayList<>();
                // Null values are skipped, so they never reach the cache or the request body.
                for (Map.Entry<Long, M> entry : mDataMap.entrySet()) {
                    M data = entry.getValue();
                    if (data == null) continue;
                    list.add(data);
                }
                // The map is emptied even if the save below keeps only some events; the dropped
                // ones are lost.
                mDataMap.clear();

                //  超出阈值则删除
                byte[] requestBody = buildCompressedRequestBody(list);
                // If the whole drained list compresses under the threshold, it is saved as is. A
                // null body, meaning nothing was serializable, also takes this branch.
                if (requestBody == null || requestBody.length < getThresholdOfContentLength()) {
                    mCacheTypeOfEvent.savePreSummitData(list);
                } else {
                    // Otherwise each event is compressed alone, and only those under the threshold
                    // are kept. For example, with the 51200-byte limit, an event that compresses
                    // to 60000 bytes could never fit in a batch, so it is discarded here.
                    List<M> filterList = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        M data = list.get(i);
                        if (data == null) continue;
                        byte[] compressedBytes = buildCompressedRequestBody(Collections.singletonList(data));
                        if (compressedBytes == null) continue;
                        if (compressedBytes.length < getThresholdOfContentLength()) {
                            filterList.add(data);
                        }
                    }
                    mCacheTypeOfEvent.savePreSummitData(filterList);
                }

                //  如果没网络，则只保留缓存，暂不上传
                if (!PhoneUtils.isNetworkConnected()) return;
                // Data is already persisted at this point, so skipping while an upload runs loses
                // nothing; the next collection pass reconsiders it.
                if (mIsDispatching) return;
                //  判断大小是否超过阈值
                if (getPreSummitEventContentLength() + getPreSummitGzipContentLength() >= getThresholdOfContentLength()) {
                    // Size trigger: the compressed size of all cached events plus the stored gzip
                    // records is compared with the threshold.
                    LogUtils.i("开始上传，当前缓存中数据一共包含： gzip数据" + mCacheTypeOfGzip.getPreSummitDataList().size() + "条，event数据" + mCacheTypeOfEvent.getPreSummitDataList().size() + "条");
                    mIsDispatching = true;
                    // The chain always starts with the gzip records; startDispatchReportGzip moves
                    // to the cached events when it runs past the end of that list.
                    startDispatchReportGzip(mCacheTypeOfGzip.getPreSummitDataList(), 0, false);

                    return;
                }

                // Time trigger: this fires when at least the interval has passed since the last
                // recorded request. A last request time that was never updated makes the
                // difference large, so this fires whenever the interval allows.
                if (System.currentTimeMillis() - mCacheTypeOfRequest.getLastRequestTime() >= getThresholdOfInterval()) {
                    LogUtils.i("开始上传，当前缓存中数据一共包含： gzip数据" + mCacheTypeOfGzip.getPreSummitDataList().size() + "条，event数据" + mCacheTypeOfEvent.getPreSummitDataList().size() + "条");
                    mIsDispatching = true;
                    startDispatchReportGzip(mCacheTypeOfGzip.getPreSummitDataList(), 0, false);
                }
            }
        });
    }

    /**
     * 构建HttpClient
     */
    private OkHttpClient getDefaultHttpClient() {
        // Only the first call initializes the client; later calls reuse it.
        if (mOkHttpClient == null) {
            mOkHttpClient = NBSOkHttp3Instrumentation.init();
        }
        return mOkHttpClient;
    }

    /**
     * 尝试获取待上传event数据量的大小
     *
     * @return 单位是字节
     */
    private long getPreSummitEventContentLength() {
        // This rebuilds and compresses the whole cached list to measure it, so the cost grows with
        // the cache size.
        List<M> waitDataList = mCacheTypeOfEvent.getPreSummitDataList();
        if (waitDataList.isEmpty()) return 0;
        byte[] requestBody = buildCompressedRequestBody(waitDataList);
        if (requestBody == null) return 0;
        return requestBody.length;
    }

    /**
     * 尝试获取待上传gzip数据量的大小
     *
     * @return 单位是字节
     */
    private long getPreSummitGzipContentLength() {
        // The gzip cache reports its own size; this method does not recompress anything.
        return mCacheTypeOfGzip.getPreSummitDataContentLength();
    }

    /**
     * 分发上报Event
     */
    private void startDispatchReportEvent(final List<M> list, final int index, final boolean isImmediately) {
        // Reaching the end of the list or an invalid index ends the whole upload chain and clears
        // the dispatch flag.
        if (list == null || list.isEmpty() || index < 0 || index > list.size() - 1) {
            LogUtils.i("上传结束, gzip 数据还剩" + mCacheTypeOfGzip.getPreSummitDataList().size() + "条，event 数据还剩剩" + mCacheTypeOfEvent.getPreSummitDataList().size() + "条");
            mIsDispatching = false;
            return;
        }

        // Events are added one at a time and the batch is recompressed after each. The first event
        // that pushes the size past the threshold is removed and the loop stops, so each batch
        // stays at or below the limit.
        final List<M> targetReportList = new ArrayList<>();
        for (int i = index; i < list.size(); i++) {
            M model = list.get(i);
            if (model == null) continue;
            targetReportList.add(model);
            byte[] compressedBytes = buildCompressedRequestBody(targetReportList);
            if (compressedBytes == null) continue;
            // A strict greater-than is used here, while collectionData keeps events strictly below
            // the threshold. An event that compresses to exactly the threshold therefore fits
            // alone.
            if (compressedBytes.length > getThresholdOfContentLength()) {
                targetReportList.remove(targetReportList.size() - 1);
                break;
            }
        }
        // If the first event alone exceeds the limit, targetReportList is empty. startReportEvent
        // then fails with a null error value, so the failure branch drops that event and moves on.
        startReportEvent(targetReportList, isImmediately, new ReportEventCallback() {
            @Override
            public void onReportEventSuccess() {
                ExecutorUtils.submitSync(new Runnable() {
                    @Override
                    public void run() {
                        // Converts a zero-based index into one-based positions for the log. With
                        // index 3 and four events sent, the log reads 4 to 7, and the next call
                        // starts at index 7, the first unsent event.
                        int startIndex = index + 1;
                        int endIndex = index + targetReportList.size();
                        if (startIndex == endIndex) {
                            LogUtils.i("上传第" + startIndex + "条event数据成功");
                        } else {
                            LogUtils.i("上传第" + startIndex + "到" + endIndex + "条event数据成功");
                        }

                        // Sent events are removed from the persistent cache before the next batch.
                        // The list being walked is a separate snapshot, so index positions stay
                        // valid.
                        mCacheTypeOfEvent.deletePreSummitData(targetReportList);

                        try {
                            // Pauses 500 ms on the executor thread between requests, delaying
                            // other queued tasks as well.
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // The walk continues over the same snapshot, so events cached after the
                        // chain began wait for a later pass.
                        startDispatchReportEvent(list, endIndex, isImmediately);
                    }
                });

            }

            @Override
            public void onReportEventFail(String errorJsonValue, String errorMessage) {
                ExecutorUtils.submitSync(new Runnable() {
                    @Override
                    public void run() {
                        int startIndex = index + 1;
                        int endIndex = index + targetReportList.size();
                        if (startIndex == endIndex) {
                            LogUtils.i("上传第" + startIndex + "条event数据失败...");
                        } else {
                            LogUtils.i("上传第" + startIndex + "到" + endIndex + "条event数据失败...");
                        }

                        // A null or empty error value comes only from local failures (empty batch,
                        // empty body). Network and server failures pass the compressed body back
                        // as the value.
                        if (TextUtils.isEmpty(errorJsonValue)) {
                            //  1.如果返回的gzip值为空，则删除当前这条数据，继续上传下一条
                            M errorModel = list.get(index);
                            mCacheTypeOfEvent.deletePreSummitData(errorModel);

                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            // startIndex is index + 1, the next zero-based position.
                            startDispatchReportEvent(list, startIndex, isImmediately);
                        } else {
                            //  2.如果返回的gzip值不为空，则存到mCacheTypeOfGzip缓存中
                            mCacheTypeOfEvent.deletePreSummitData(targetReportList);

                            // The failed batch is kept as its already compressed body, encoded as
                            // an ISO-8859-1 string. It is resent byte for byte in a later gzip
                            // phase, and its events leave the event cache.
                            ReportGzipModel gzipModel = new ReportGzipModel();
                            gzipModel.setEventTime(System.currentTimeMillis());
                            gzipModel.setGzipString(errorJsonValue);
                            mCacheTypeOfGzip.savePreSummitData(gzipModel);

                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            // The whole batch is skipped in this walk because it now lives in the
                            // gzip cache.
                            startDispatchReportEvent(list, endIndex, isImmediately);
                        }
                    }
                });
            }
        });
    }

    /**
     * 分发上报Gzip
     */
    private void startDispatchReportGzip(final List<ReportGzipModel> list, final int index, final boolean isImmediately) {
        // After the last gzip record, or when there are none, the chain continues with the current
        // event cache from position zero.
        if (list == null || list.isEmpty() || index < 0 || index > list.size() - 1) {
            startDispatchReportEvent(mCacheTypeOfEvent.getPreSummitDataList(),0, isImmediately);
            return;
        }

        // Holds the current position for the callback chain. The next call reads it and adds one.
        final List<Integer> targetIndexList = Collections.singletonList(index);
        final ReportGzipModel targetReportGzipModel = list.get(index);
        // A null entry is skipped without a request or pause.
        if (targetReportGzipModel == null) {
            startDispatchReportGzip(list, index + 1, isImmediately);
            return;
        }
        byte[] gzipBodyString = null;
        try {
            //  与保存时的编码一致，保证压缩数据按字节原样还原
            gzipBodyString = targetReportGzipModel.getGzipString().getBytes(StandardCharsets.ISO_8859_1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed conversion leaves the bytes null, and startReportEvent then fails locally. That
        // failure, like any other, keeps the record and moves to the next.
        startReportEvent(gzipBodyString, isImmediately, new ReportEventCallback() {
            @Override
            public void onReportEventSuccess() {
                // This log shows the zero-based index, while the event logs show one-based
                // positions.
                LogUtils.i("上传第" + index + "条gzip数据成功.");
                notifyReportEventCompleted(true);
            }

            @Override
            public void onReportEventFail(String errorJsonValue, String errorMessage) {
                LogUtils.i("上传第" + index + "条gzip数据失败...");
                notifyReportEventCompleted(false);
            }

            private void notifyReportEventCompleted(final boolean isDeleteCacheData) {
                ExecutorUtils.submitSync(new Runnable() {
                    @Override
                    public void run() {
                        // A record is removed only after a successful upload. Failed records stay
                        // cached for the next gzip phase.
                        if (isDeleteCacheData) {
                            mCacheTypeOfGzip.deletePreSummitData(targetReportGzipModel);
                        }

                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The walk uses the original snapshot, so removing records from the cache
                        // does not shift its positions.
                        startDispatchReportGzip(list, targetIndexList.get(0) + 1, isImmediately);
                    }
                });
            }
        });
    }

    /**
     * 上传数据
     *
     * @param isImmediately 是否立即上报数据
     */
    private void startReportEvent(List<M> list, final boolean isImmediately, final ReportEventCallback callback) {
        // An empty list fails through the callback with a null error value, which the event walk
        // reads as a local failure.
        if (list == null || list.isEmpty()) {
            if (callback != null) {
                callback.onReportEventFail(null, "The parameter of list is empty");
            }
            return;
        }

        //  构造request的body，并压缩
        byte[] gzipBytes = buildCompressedRequestBody(list);
        // The overload that sends bytes handles the URL check, headers and the HTTP call.
        startReportEvent(gzipBytes, isImmediately, callback);
    }

    /**
     * 上传GZIP数据
     *
     * @param isImmediately 是否立即上报数据
     */
    private void startReportEvent(final byte[] gzipBytes, final boolean isImmediately, final ReportEventCallback callback) {
        // With no URL the method returns without calling the callback, so the chain stops. A
        // non-immediate call also clears the dispatch flag so that a later pass can retry.
        String uploadUrl = buildRequestUrl();
        if (TextUtils.isEmpty(uploadUrl)) {
            if (!isImmediately) {
                mIsDispatching = false;
            }
            return;
        }
        // Compression failures that yield null or zero bytes are reported before any request is
        // built.
        if (gzipBytes == null || gzipBytes.length <= 0) {
            if (callback != null) {
                callback.onReportEventFail(null, "The parameter of gzipBytes is empty");
            }
            return;
        }

        //  创建请求
        Request.Builder builder = new Request.Builder().url(uploadUrl);

        //  拼接Header
        Map<String, String> headerParams = buildRequestHeader();
        // Entries with an empty key or value are skipped. Both gzip headers are added only when
        // the subclass supplies a non-empty header map.
        if (headerParams != null && !headerParams.isEmpty()) {
            for (Map.Entry<String, String> entry : headerParams.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) continue;
                builder.header(key, value);
            }

            //  声明请求与响应均使用gzip压缩
            builder.header("Accept-Encoding", "gzip");
            builder.header("Content-Encoding", "gzip");
        }

        //  创建请求实体
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gzipBytes);
        // The body is always the gzip bytes, posted with a JSON media type.
        Request request = builder.post(requestBody).build();
        // enqueue runs asynchronously and calls back on an OkHttp thread. This is why the dispatch
        // callbacks resubmit their follow-up work to ExecutorUtils.
        getDefaultHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Only non-immediate uploads move the last request time, so writeEventImmediately
                // does not delay the interval trigger.
                if (!isImmediately) {
                    mCacheTypeOfRequest.updateRequestTime(System.currentTimeMillis());
                }
                if (callback != null) {
                    // ISO-8859-1 maps every byte to one char, so the failed body can later be
                    // turned back into the same bytes.
                    callback.onReportEventFail(new String(gzipBytes, StandardCharsets.ISO_8859_1), e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!isImmediately) {
                    mCacheTypeOfRequest.updateRequestTime(System.currentTimeMillis());
                }
                try {
                    // Reading or parsing errors, including an unusable result, fall into the catch
                    // below and are reported as failures carrying the body.
                    String responseBodyString = uncompressResponseBody(response.body().byteStream());
                    R result = NBSGsonInstrumentation.fromJson(GSON, responseBodyString, getReportResultActualClass());
                    // Success depends only on the parsed result's isOk, not on the HTTP status
                    // code.
                    if (result.isOk()) {
                        if (callback != null) {
                            callback.onReportEventSuccess();
                        }
                    } else {
                        if (callback != null) {
                            callback.onReportEventFail(new String(gzipBytes, StandardCharsets.ISO_8859_1), result.getMessage());
                        }
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onReportEventFail(new String(gzipBytes, StandardCharsets.ISO_8859_1), e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 对请求body进行压缩
     */
    private byte[] buildCompressedRequestBody(List<M> list) {
        // Returns null for a null or empty list, so callers treat null as nothing to send.
        byte[] result = null;

        if (list != null && !list.isEmpty()) {
            List<Map<String, Object>> waitUploadList = buildRequestBody(list);
            String requestBodyJsonString = NBSGsonInstrumentation.toJson(GSON, waitUploadList);
            result = compressRequestBody(requestBodyJsonString);
        }
        return result;
    }

    /**
     * 进行GZIP压缩
     */
    private byte[] compressRequestBody(String requestBodyString) {
        // A null or empty JSON string yields null instead of a gzip stream.
        if (requestBodyString == null || requestBodyString.length() <= 0) {
            return null;
        }

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        GZIPOutputStream gzip;
        try {
            // close writes the gzip trailer. If an exception occurs first, the method returns
            // whatever bytes the buffer holds at that point.
            gzip = new GZIPOutputStream(outputStream);
            gzip.write(requestBodyString.getBytes(StandardCharsets.UTF_8));
            gzip.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return outputStream.toByteArray();
    }

    /**
     * 解压gzip数据
     */
    private String uncompressResponseBody(InputStream stream) {
        String string = null;

        InputStreamReader inputStreamReader = null;
        BufferedInputStream inputStream = null;
        try {
            // Peeks two bytes to decide whether the response is gzip, whatever headers it carries.
            int headLength = 2;
            byte[] head = new byte[headLength];

            inputStream = new BufferedInputStream(stream);
            // mark and reset rewind the buffered stream, so the peeked bytes are still read as
            // part of the body.
            inputStream.mark(headLength);
            int headReadLength = inputStream.read(head);
            inputStream.reset();
            //  isGzip是否是支持Gzip压缩的流（前两个字节为gzip魔数 0x1F 0x8B）
            boolean isGzip = headReadLength != -1 && ((head[0] << 8) | (head[1] & 0xFF)) == 0x1F8B;
            // For 0x1F 0x8B, (0x1F << 8) | 0x8B equals 0x1F8B, so the stream is unzipped; anything
            // else is read as plain UTF-8.
            if (isGzip) {
                inputStreamReader = new InputStreamReader(new GZIPInputStream(inputStream), StandardCharsets.UTF_8);
            } else {
                inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
            }

            int bufferSize = 100;
            char[] bcs = new char[bufferSize];
            int count;
            StringBuilder builder = new StringBuilder();
            // The body is read in 100-char chunks until the reader returns -1. Any exception
            // leaves the result null.
            while ((count = inputStreamReader.read(bcs)) > 0) {
                builder.append(bcs, 0, count);
            }
            string = builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both the buffered stream and the reader are closed, each guarded separately so that
            // one failure does not skip the other.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return string;
    }

    /**
     * Failures carry the compressed body as an ISO-8859-1 string, or null when nothing was sent.
     * Dispatch uses that string to decide between dropping data and keeping it as a gzip record.
     */
    public interface ReportEventCallback {
        //  上报成功
        void onReportEventSuccess();

        //  上报失败
        void onReportEventFail(String errorGzipString, String errorMessage);
    }

    //  handler
    public static final class ReporterHandler extends Handler {

        /**
         * A weak reference, so a queued message does not keep the reporter reachable.
         */
        public WeakReference<MaiaReporter> reference;

        public ReporterHandler(MaiaReporter reporter) {
            reference = new WeakReference<>(reporter);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the reporter has been collected, the message is dropped silently.
            if (reference == null) {
                return;
            }

            MaiaReporter reporter = reference.get();
            if (reporter == null) {
                return;
            }

            switch (msg.what) {
                // This message runs collectionData; any other message code is ignored.
                case MESSAGE_WHAT_COLLECTION_DATA:
                    reporter.collectionData();
                    break;
                default:
                    break;
            }
        }
    }
}
