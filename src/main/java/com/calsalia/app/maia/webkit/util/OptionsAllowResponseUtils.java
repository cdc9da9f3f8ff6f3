/*
 * Builds a canned 200 WebResourceResponse carrying CORS allow headers for a requested URL. It
 * takes the request's scheme and authority as the allowed origin, lists the allowed methods and
 * headers, and stamps an HTTP-style Date from the shared GMT formatter.
 */
package com.calsalia.app.maia.webkit.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.WebResourceResponse;

import androidx.collection.ArrayMap;

import com.calsalia.app.maia.base.util.LogUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class OptionsAllowResponseUtils {

    /**
     * The pattern has no zone field, so " GMT" is appended by hand when the Date header is built.
     */
    public static final SimpleDateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.US);

    static {
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * @param requestUrl 请求的资源地址
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static WebResourceResponse build(String requestUrl) {
        Date date = new Date();
        final String dateString = formatter.format(date);
        ArrayMap<String, String> headers = new ArrayMap<>();
        try {
            URI uri = new URI(requestUrl);
            final String urlStr = uri.getScheme() + "://" + uri.getAuthority();
            headers = new ArrayMap<String, String>() {
                {
                    put("Connection", "keep-alive");
                    put("Content-Type", "text/plain");
                    put("Content-Length", "0");
                    put("Date", dateString + " GMT");
                    put("Access-Control-Allow-Credentials", "true");
                    put("Access-Control-Allow-Headers", "x-gaia-api-key, content-type, access-control-request-headers, access-control-request-method, SESSIONID");
                    put("Access-Control-Allow-Methods", "GET, POST, DELETE, PUT, OPTIONS");
                    put("Access-Control-Allow-Origin", urlStr);
                }
            };
        } catch (URISyntaxException e) {
            // On a malformed URL the headers stay an empty map, so the response still returns
            // status 200 but carries no headers.
            LogUtils.e(e);
        }

        LogUtils.d(headers.toString());
        // The body is null, which agrees with the Content-Length of 0 in the headers.
        return new WebResourceResponse("text/plain", "UTF-8", 200, "OK", headers, null);
    }
}
