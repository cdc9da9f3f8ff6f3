// Stand-in for RxHttp (liujingxing, not served): the error a parser throws for a failed response.
package rxhttp.wrapper.exception;

import java.io.IOException;

import okhttp3.Response;

public class ParseException extends IOException {
    private final String errorCode;
    private final String requestUrl;

    public ParseException(String code, String message, Response response) {
        super(message);
        errorCode = code;
        // Only the URL is kept, while RxHttp's exception also keeps the request method and the
        // response headers.
        requestUrl = response.request().url().toString();
    }

    public String getErrorCode() { return errorCode; }

    public String getRequestUrl() { return requestUrl; }

    @Override
    public String getLocalizedMessage() { return errorCode; }

    @Override
    public String toString() { return getClass().getName() + ": " + errorCode + " " + getMessage() + " (" + requestUrl + ")"; }
}
