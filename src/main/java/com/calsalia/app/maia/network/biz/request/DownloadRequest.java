/*
 * Downloads a resource from mUrl through ApiService.download and writes the body to saveFile,
 * passing the context and an HttpProgressListener to the transformer. request(Type) ignores its
 * type argument and any params and sends only the URL and headers, which yields
 * ProgressResponseBody values. request(callback) writes each body to saveFile, switches to the
 * main thread and hands saveFile to the same bound or unbound observers that DeleteRequest uses,
 * with the same tag-based cancellation.
 */
package com.calsalia.app.maia.network.biz.request;

import android.content.Context;

import androidx.annotation.NonNull;

import com.calsalia.app.maia.base.common.http.HttpProgressListener;
import com.calsalia.app.maia.base.common.http.HttpResponseListener;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.core.util.FileUtils;
import com.calsalia.app.maia.network.biz.core.ApiService;
import com.calsalia.app.maia.network.biz.observer.ResponseObserver;
import com.calsalia.app.maia.network.biz.observer.UnbindResponseObserver;
import com.calsalia.app.maia.network.biz.response.ProgressResponseBody;
import com.calsalia.app.maia.network.biz.response.RequestTag;
import com.calsalia.app.maia.network.util.GenericTypeUtils;
import com.calsalia.app.maia.network.util.RequestTransformerUtils;

import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.ObservableSubscribeProxy;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;

public class DownloadRequest extends BaseRequest {

    public HttpProgressListener progressListener;
    public File saveFile;

    public DownloadRequest(@NonNull Context ctx, @NonNull ApiService apiService, File localPath, @NonNull
            HttpProgressListener listener) {
        super(ctx, apiService);
        this.progressListener = listener;
        this.saveFile = localPath;
        // An empty, non-null map: request(Type) never sends params, and with size zero the map
        // does not block setRequestBody.
        mParams = new HashMap<>();
    }

    @Override
    public <T> void request(HttpResponseListener<T> callback) {
        RequestTag tag = RequestTag.empty();
        if (null != mHeaders && mHeaders.containsKey("request_tag")) {
            tag = RequestTag.create((String) mHeaders.get("request_tag"));
        }
        // This class's request(Type) does not use the type argument.
        Observable<ProgressResponseBody> observable = request(GenericTypeUtils.getFirstGenericType(callback));
        if (mCancelBindLife) {
            observable.doOnError(new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtils.e(throwable.getMessage());
                        }
                    }).
                    //当响应成功时将下载文件写入saveFile
                            map(new Function<ProgressResponseBody, File>() {
                                @Override
                                public File apply(ProgressResponseBody responseBody) throws Exception {
                                    // The write happens in map, before observeOn, so disk I/O runs
                                    // on the thread that delivers the body and only the listener
                                    // callbacks move to the main thread.
                                    doWriteFile(responseBody);
                                    // saveFile is emitted even when doWriteFile wrote nothing, for
                                    // example when the body is null.
                                    return saveFile;
                                }
                            }).
                            observeOn(AndroidSchedulers.mainThread()).
                    subscribe(new UnbindResponseObserver(tag, callback));
        } else {
            // The listener is cast only to fit the observer's type parameter; at runtime it
            // receives the File emitted by map.
            AutoDisposeConverter transformer = autoDisposable(owner);
            ((ObservableSubscribeProxy) observable.doOnError(new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtils.e(throwable.getMessage(), throwable);
                        }
                    }).
                    //当响应成功时将下载文件写入saveFile
                            map(new Function<ProgressResponseBody, File>() {
                                @Override
                                public File apply(ProgressResponseBody responseBody) throws Exception {
                                    doWriteFile(responseBody);
                                    return saveFile;
                                }
                            }).
                            observeOn(AndroidSchedulers.mainThread())
                    .as(transformer)).
                    subscribe(new ResponseObserver<ProgressResponseBody>(owner, mShowDefaultLoading, mLoadingView, mCancelable, tag, (HttpResponseListener<ProgressResponseBody>) callback));
        }
    }

    @Override
    public Observable<ProgressResponseBody> request(Type type) throws IllegalArgumentException {
        if (mUrl == null) {
            throw new IllegalArgumentException("未设置url");
        }
        if (!mCancelBindLife && owner == null) {
            throw new IllegalArgumentException("未绑定LifecycleOwner");
        }
        return mApiService.download(mUrl, mHeaders).
                compose(RequestTransformerUtils.transformerDown(ctx, progressListener));
    }

    private void doWriteFile(ProgressResponseBody responseBody) {
        // A null body is logged and skipped; the caller still emits saveFile.
        if (responseBody == null) {
            LogUtils.d("responseBody为空");
            return;
        }
        LogUtils.d(saveFile.getPath() + "|"+FileUtils.getFileSize(saveFile.getPath())+"|" + responseBody.contentLength());
        // Resuming needs both the caller's breakpoint flag and a range response. Bytes are then
        // written with writeFileSeek using contentLength, and the existing file is not deleted
        // first. If neither check passes, nothing is written.
        if (mBreakpointDown && responseBody.isRangeResponse()) {
            FileUtils.writeFileSeek(saveFile, responseBody.byteStream(), responseBody.contentLength());
        } else if (responseBody.isNormalResponse()) {
            // A full response deletes any earlier file first, so leftover bytes from a partial
            // download are not mixed into the new one.
            if (saveFile.exists()) {
                FileUtils.deleteFile(saveFile.getPath());
            }
            FileUtils.writeFile(saveFile, responseBody.byteStream());
        }
    }
}
