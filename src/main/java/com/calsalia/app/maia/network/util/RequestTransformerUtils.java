/*
 * Builds RxJava transformers that move Retrofit response streams and request bodies onto the io
 * scheduler, map them through the biz func classes and attach MapRetryFunction as the retry
 * handler. The Type-based transformerDown parses a string response into T and delivers it on the
 * Android main thread. The other three wrap bodies for progress reporting and keep delivery on an
 * io thread, so subscribers must switch threads before touching views.
 */
package com.calsalia.app.maia.network.util;

import android.content.Context;

import com.calsalia.app.maia.base.common.http.HttpProgressListener;
import com.calsalia.app.maia.network.biz.func.MapDownFunction;
import com.calsalia.app.maia.network.biz.func.MapNormalResonseFunction;
import com.calsalia.app.maia.network.biz.func.MapRetryFunction;
import com.calsalia.app.maia.network.biz.func.MapUpFunction;
import com.calsalia.app.maia.network.biz.request.ProgressRequestBody;
import com.calsalia.app.maia.network.biz.response.ProgressResponseBody;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;

public class RequestTransformerUtils {

    /**
     * retryWhen sits before map, so only errors from the upstream request reach MapRetryFunction
     * and resubscribe it; an exception thrown while MapNormalResonseFunction maps the response
     * goes straight to the subscriber.
     */
    public static <T> ObservableTransformer<Response<String>, T> transformerDown(final Type type) {
        return new ObservableTransformer<Response<String>, T>() {
            @Override
            public ObservableSource<T> apply(Observable<Response<String>> upstream) {
                return upstream.subscribeOn(Schedulers.io())
                    .retryWhen(new MapRetryFunction())
                    .map(new MapNormalResonseFunction<T>(type))
                    .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    public static ObservableTransformer<Response<ResponseBody>, ProgressResponseBody> transformerDown(final Context context, final HttpProgressListener listener) {
        return new ObservableTransformer<Response<ResponseBody>, ProgressResponseBody>() {

            @Override
            public ObservableSource<ProgressResponseBody> apply(Observable<Response<ResponseBody>> upstream) {
                // Here map comes before retryWhen, so an exception from MapDownFunction also
                // reaches the retry handler, and a retry resubscribes the whole upstream request.
                return upstream.subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                    .map(new MapDownFunction(context, listener))
                    .retryWhen(new MapRetryFunction());
            }
        };
    }

    /**
     * Same chain as the listener overload of transformerDown, with a null listener passed to
     * MapDownFunction.
     */
    public static ObservableTransformer<Response<ResponseBody>, ProgressResponseBody> transformer(final Context context) {
        return new ObservableTransformer<Response<ResponseBody>, ProgressResponseBody>() {

            @Override
            public ObservableSource<ProgressResponseBody> apply(Observable<Response<ResponseBody>> upstream) {
                return upstream.subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                    .map(new MapDownFunction(context, null))
                    .retryWhen(new MapRetryFunction());
            }
        };
    }

    /**
     * Wraps the outgoing body with a null listener; as in the download chains, results stay on an
     * io thread.
     */
    public static ObservableTransformer<RequestBody, ProgressRequestBody> transformerUp(final Context context) {
        return new ObservableTransformer<RequestBody, ProgressRequestBody>() {

            @Override
            public ObservableSource<ProgressRequestBody> apply(Observable<RequestBody> upstream) {
                return upstream.subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                    .map(new MapUpFunction(context, null))
                    .retryWhen(new MapRetryFunction());
            }
        };
    }

}
