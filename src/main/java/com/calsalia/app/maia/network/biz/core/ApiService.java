/*
 * A single Retrofit interface for any endpoint: each method takes the full or relative URL through
 * @Url plus a header map. Text calls return Observable<Response<String>>, so callers can inspect
 * the status before parsing. Overloads differ in how the payload travels: none, a raw RequestBody,
 * or form fields. Downloads stream a raw ResponseBody, and uploads send multipart parts.
 */
package com.calsalia.app.maia.network.biz.core;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * 通用的Retrofit接口，url为完整地址或相对于baseUrl的路径
 */
public interface ApiService {

    @GET
    Observable<Response<String>> get(@Url String url, @HeaderMap Map<String, Object> headers);

    /**
     * QueryMap entries are appended to the URL's query string.
     */
    @GET
    Observable<Response<String>> get(@Url String url, @HeaderMap Map<String, Object> headers, @QueryMap Map<String, Object> params);

    @POST
    Observable<Response<String>> post(@Url String url, @HeaderMap Map<String, Object> headers);

    @POST
    Observable<Response<String>> post(@Url String url, @HeaderMap Map<String, Object> headers, @Body RequestBody body);

    /**
     * FormUrlEncoded with FieldMap produces a FormBody. This is the body type that HttpManager's
     * interceptor extends with default body params.
     */
    @FormUrlEncoded
    @POST
    Observable<Response<String>> post(@Url String url, @HeaderMap Map<String, Object> headers, @FieldMap Map<String, Object> params);

    @PUT
    Observable<Response<String>> put(@Url String url, @HeaderMap Map<String, Object> headers);

    @PUT
    Observable<Response<String>> put(@Url String url, @HeaderMap Map<String, Object> headers, @Body RequestBody body);

    @FormUrlEncoded
    @PUT
    Observable<Response<String>> put(@Url String url, @HeaderMap Map<String, Object> headers, @FieldMap Map<String, Object> params);

    @DELETE
    Observable<Response<String>> delete(@Url String url, @HeaderMap Map<String, Object> headers);

    @HTTP(method = "DELETE", hasBody = true)
    Observable<Response<String>> delete(@Url String url, @HeaderMap Map<String, Object> headers, @Body RequestBody body);

    @FormUrlEncoded
    @HTTP(method = "DELETE", hasBody = true)
    Observable<Response<String>> delete(@Url String url, @HeaderMap Map<String, Object> headers, @FieldMap Map<String, Object> params);

    @Streaming
    @GET
    Observable<Response<ResponseBody>> download(@Url String url, @HeaderMap Map<String, Object> headers);

    /**
     * Returns a Call rather than an Observable; the caller runs it, for example with execute() on
     * its own thread.
     */
    @Streaming
    @GET
    Call<ResponseBody> synDownload(@Url String url, @HeaderMap Map<String, Object> headers);

    /**
     * PartMap supplies named parts alongside the file parts. Because the result is not wrapped in
     * Response, the RxJava2 adapter emits HttpException for non-2xx statuses.
     */
    @Multipart
    @POST
    Observable<ResponseBody> upload(@Url String url, @HeaderMap Map<String, Object> headers, @PartMap Map<String, RequestBody> params, @Part List<MultipartBody.Part> parts);

    @Multipart
    @POST
    Observable<ResponseBody> upload(@Url String url, @HeaderMap Map<String, Object> headers, @Part List<MultipartBody.Part> parts);
}
