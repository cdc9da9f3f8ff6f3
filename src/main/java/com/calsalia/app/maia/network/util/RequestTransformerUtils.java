package com.calsalia.app.maia.network.util;

import android.content.Context;

import com.calsalia.app.maia.base.common.http.HttpProgressListener;
import com.calsalia.app.maia.network.biz.func.MapDownFunction;
import com.calsalia.app.maia.network.biz.func.MapNormalResonseFunction;
import com.calsalia.app.maia.network.biz.func.MapRetryFunction;
import com.calsalia.app.maia.network.biz.func.MapUpFunction;
import com.calsalia.app.maia.network.biz.request.ProgressRequestBody;
import com.calsalia.app.maia.network.biz.response.ProgressResponseBody;

import i.b.n0.a;
import i.b.q;
import i.b.v;
import i.b.w;

import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;

public class RequestTransformerUtils {

    /**
     * The type decides what MapNormalResonseFunction maps the response to. T is not checked
     * against it, so a mismatch only shows up when the value is used.
     */
    public static <T> w<Response<String>, T> transformerDown(final Type type) {
        return new w<Response<String>, T>() {
            @Override
            public v<T> apply(q<Response<String>> upstream) {
                // retryWhen sits before map here, so only upstream failures resubscribe. An error
                // thrown while mapping the body is not retried.
                return upstream.subscribeOn(a.b_3)
                    .retryWhen(new MapRetryFunction())
                    .map(new MapNormalResonseFunction<T>(type))
                    .observeOn(i.b.d0.b.a.a());
            }
        };
    }

    public static w<Response<ResponseBody>, ProgressResponseBody> transformerDown(final Context context, final HttpProgressListener listener) {
        return new w<Response<ResponseBody>, ProgressResponseBody>() {

            @Override
            public v<ProgressResponseBody> apply(q<Response<ResponseBody>> upstream) {
                // map comes before retryWhen, so a failure inside MapDownFunction also
                // resubscribes and repeats the request.
                return upstream.subscribeOn(a.b_3).observeOn(a.b_3)
                    .map(new MapDownFunction(context, listener))
                    .retryWhen(new MapRetryFunction());
            }
        };
    }

    /**
     * Same pipeline as transformerDown, but MapDownFunction gets no progress listener.
     */
    public static w<Response<ResponseBody>, ProgressResponseBody> transformer(final Context context) {
        return new w<Response<ResponseBody>, ProgressResponseBody>() {

            @Override
            public v<ProgressResponseBody> apply(q<Response<ResponseBody>> upstream) {
                return upstream.subscribeOn(a.b_3).observeOn(a.b_3)
                    .map(new MapDownFunction(context, null))
                    .retryWhen(new MapRetryFunction());
            }
        };
    }

    public static w<RequestBody, ProgressRequestBody> transformerUp(final Context context) {
        return new w<RequestBody, ProgressRequestBody>() {

            @Override
            public v<ProgressRequestBody> apply(q<RequestBody> upstream) {
                // Upload counterpart. MapUpFunction gets no listener, and a mapping failure is
                // retried as well.
                return upstream.subscribeOn(a.b_3).observeOn(a.b_3)
                    .map(new MapUpFunction(context, null))
                    .retryWhen(new MapRetryFunction());
            }
        };
    }

}
