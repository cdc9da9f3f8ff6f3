/*
 * Wraps another OkHttp RequestBody so that writing it reports upload progress to an
 * HttpProgressListener. The content length and media type come from the wrapped body. writeTo
 * streams the wrapped body through a counting ForwardingSink, which emits a ProgressEvent after
 * every chunk passed down.
 */
package com.calsalia.app.maia.network.biz.request;

import com.calsalia.app.maia.base.common.http.HttpProgressListener;
import com.calsalia.app.maia.base.common.http.ProgressEvent;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class ProgressRequestBody extends RequestBody {

    /**
     * The body whose bytes, length and content type are actually sent; all real work is delegated
     * to it.
     */
    public RequestBody requestBody;
    /**
     * Replaced on each writeTo, so it holds the counting sink of the latest write.
     */
    public BufferedSink bufferedSink;
    /**
     * May be null; bytes are still counted, but no events are sent.
     */
    public HttpProgressListener progressListener;

    public ProgressRequestBody(RequestBody requestBody, HttpProgressListener progressListener) {
        this.requestBody = requestBody;
        this.progressListener = progressListener;
    }

    public static ProgressRequestBody create(RequestBody requestBody, HttpProgressListener progressListener) {
        ProgressRequestBody progressRequestBody = new ProgressRequestBody(requestBody, progressListener);
        return progressRequestBody;
    }

    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {

        // Each writeTo wraps the sink it is given in a new counting sink, so a second write (a
        // logging interceptor, a retry) goes to its own sink and counts from zero.
        bufferedSink = Okio.buffer(sink(sink));
        requestBody.writeTo(bufferedSink);
        // Flushing pushes the remaining buffered bytes through the counting sink, so the last
        // chunk is reported before writeTo returns.
        bufferedSink.flush();
    }

    // Wraps the sink to report upload progress after each write
    private Sink sink(Sink sink) {

        return new ForwardingSink(sink) {

            long contentLength = 0L;
            long bytesWritten = 0L;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // The wrapped length is cached on the first write; a length of zero is looked up
                // again on every write.
                if (contentLength == 0) {
                    contentLength = contentLength();
                }
                bytesWritten += byteCount;
                if (progressListener != null) {
                    ProgressEvent progressEvent = new ProgressEvent();
                    // The percentage is computed in float and truncated: 250 of 1000 bytes gives
                    // 25, and 999 of 1000 gives 99.
                    progressEvent.progress = (int) (bytesWritten * 100f / contentLength());
                    progressEvent.has = (int) bytesWritten;
                    progressEvent.total = (int) contentLength();
                    // done compares against the cached length, so it is true only when the running
                    // count equals that length exactly.
                    progressEvent.done = bytesWritten == contentLength;
                    progressListener.onProgress(progressEvent);
                }
            }
        };
    }

}
