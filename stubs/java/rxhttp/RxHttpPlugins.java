// Stand-in for RxHttp (liujingxing, not served): keeps the OkHttpClient that every request runs on.
package rxhttp;

import okhttp3.OkHttpClient;

public final class RxHttpPlugins {
    private static final RxHttpPlugins plugins = new RxHttpPlugins();
    private static OkHttpClient okClient;

    public static RxHttpPlugins init(OkHttpClient okHttpClient) {
        okClient = okHttpClient;
        return plugins;
    }

    public static synchronized OkHttpClient getOkHttpClient() {
        if (okClient == null) okClient = new OkHttpClient();
        return okClient;
    }
}
