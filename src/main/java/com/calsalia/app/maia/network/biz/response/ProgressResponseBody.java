/*
 * ResponseBody wrapper whose source counts bytes as the consumer reads them and reports a
 * ProgressEvent after each read, up to end of stream. Content type and length delegate to the
 * wrapped body. The kept status code lets the caller tell a full response from a partial one. The
 * source is built once and cached, so every read shares one counter.
 */
package com.calsalia.app.maia.network.biz.response;

import com.calsalia.app.maia.base.common.http.HttpProgressListener;
import com.calsalia.app.maia.base.common.http.ProgressEvent;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * 包装下载的响应体，读取时回调下载进度，并保留http状态码
 */
public class ProgressResponseBody extends ResponseBody {

    public ResponseBody responseBody;
    public HttpProgressListener progressListener;
    /**
     * HTTP status code passed in by MapDownFunction.
     */
    public int code;
    public BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, int code, HttpProgressListener progressListener) {
        this.responseBody = responseBody;
        this.code = code;
        this.progressListener = progressListener;
    }

    /**
     * 206：断点续传的部分内容
     */
    public boolean isRangeResponse() {
        return code == 206;
    }

    public boolean isNormalResponse() {
        return code == 200;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Cached because a second wrapper would start a new counter of its own.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(new ForwardingSource(responseBody.source()) {
                long bytesRead = 0L;
                boolean done = false;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long read = super.read(sink, byteCount);
                    // 读到结尾(-1)时才算完成，此时前面读到的数据都已交给调用方
                    if (progressListener == null || done) {
                        return read;
                    }
                    // contentLength is -1 when unknown; progress then stays 0 while has keeps
                    // counting.
                    long total = contentLength();
                    // The -1 end marker is not added to the count.
                    bytesRead += read == -1 ? 0 : read;
                    // After the end event done is true, so later reads return early and exactly
                    // one done event is sent.
                    done = read == -1;
                    ProgressEvent event = new ProgressEvent();
                    // The int casts wrap for counts above 2147483647 bytes.
                    event.has = (int) bytesRead;
                    event.total = (int) total;
                    // Example: 500 of 2000 bytes gives 500 * 100 / 2000 = 25.
                    event.progress = total > 0 ? (int) (bytesRead * 100f / total) : 0;
                    event.done = done;
                    progressListener.onProgress(event);
                    return read;
                }
            });
        }
        return bufferedSource;
    }
}
