/*
 * Calls the HttpService obtained through RouteProvider against the Backend rule's server and, for
 * a request that never ends, a local socket. Answers come back on other threads, so anonymous
 * HttpResponse listeners write into small arrays and each test polls them with Await.until.
 * sdkInit runs before each test, ahead of any service call.
 */
package com.calsalia.app.maia.network.biz.service;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;

import com.calsalia.app.maia.base.biz.service.HttpService;
import com.calsalia.app.maia.base.common.http.HttpOpt;
import com.calsalia.app.maia.base.common.http.HttpResponse;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.network.ui.CommonLoadingView;
import com.calsalia.app.yiguan.Await;
import com.calsalia.app.yiguan.Backend;
import com.calsalia.app.yiguan.SdkManagerKt;

import java.io.File;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpServiceImplTest {

    @Rule
    public final Backend backend = new Backend();

    @Before
    public void setUp() {
        SdkManagerKt.sdkInit();
    }

    /** An HTTP error from the server reaches the listener's failure callback, not its success one. */
    @Test
    public void httpErrorReachesOnFailed() throws Exception {
        // Slot 0 takes the success value and slot 1 the failure; an array lets the anonymous
        // listener write into a local.
        Object[] result = new Object[2];

        RouteProvider.getInstance().getService(HttpService.class).get("https://api.example/biz-edge/biz/v1/no/such", new HashMap<>(),
                new HttpResponse<String>() {
                    @Override
                    public void onSucceed(String s) {
                        result[0] = s;
                    }

                    @Override
                    public void onFailed(Exception e) {
                        result[1] = e;
                    }
                });

        // The wait keys on the failure slot; the 404 status must then appear in the exception's
        // text, and the success slot must still be empty.
        Await.until("the failure", () -> result[1] != null);
        Exception e = (Exception) result[1];
        assertTrue(String.valueOf(e), String.valueOf(e).contains("404"));
        assertNull(result[0]);
    }

    /** A blocking download the server answers with 404 gives no file. */
    @Test
    public void synDownloadOfMissingFileReturnsNull() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "no-such.pdf");

        // The download blocks and returns null when the server answers 404; the cache-dir file is
        // only where the body would have gone.
        assertNull(RouteProvider.getInstance().getService(HttpService.class)
                .synDownload("https://api.example/download/no-such.pdf", file));
    }

    /** A DELETE whose params go as a form (JSON params switched off) reaches the server as a DELETE. */
    @Test
    public void deleteWithFormParamsIsSentAsDelete() throws Exception {
        HttpOpt opt = HttpOpt.createUnbind(false);
        // Switching JSON params off sends the params as a form body.
        opt.isJsonParams = false;
        Map<String, Object> params = new HashMap<>();
        params.put("id", "7");
        // Only onFailed is overridden and the wait ends on it, so the server is expected to reject
        // the call; the check is only that the request log holds the method and path.
        Object[] failed = new Object[1];

        RouteProvider.getInstance().getService(HttpService.class).delete("https://api.example/biz-edge/biz/v1/items", new HashMap<>(), params,
                new HttpResponse<String>() {
                    @Override
                    public void onFailed(Exception e) {
                        failed[0] = e;
                    }
                }, opt);

        Await.until("the answer", () -> failed[0] != null);
        assertTrue(BackendServer.requests().toString(), BackendServer.requests().contains("DELETE /biz-edge/biz/v1/items"));
    }

    /** A cancel by the request's tag takes its loading away; a screen closed while a loading shows closes. */
    @Test
    public void cancelTakesTheLoadingAwayAndTheScreenClosesUnderALoading() throws Exception {
        HttpService service = RouteProvider.getInstance().getService(HttpService.class);
        ActivityController<AppCompatActivity> screen = Robolectric.buildActivity(AppCompatActivity.class).setup();
        // Port 0 picks a free port; the socket never accepts, so a request to it hangs until
        // cancelled, and try-with-resources closes it at the end.
        try (ServerSocket slow = new ServerSocket(0)) { // a server that never answers
            String url = "http://127.0.0.1:" + slow.getLocalPort() + "/slow";
            Map<String, Object> headers = new HashMap<>();
            // The request_tag header gives the request the tag that cancel("slow") later names.
            headers.put("request_tag", "slow");
            // This overload takes the activity, which is where the loading fragment appears, found
            // by CommonLoadingView.TAG.
            service.get(screen.get(), url, headers, new HashMap<>(), new HttpResponse<String>() {
            });
            Await.until("the loading", () -> screen.get().getSupportFragmentManager().findFragmentByTag(CommonLoadingView.TAG) != null);

            service.cancel("slow");
            Await.until("the loading taken away", () -> screen.get().getSupportFragmentManager().findFragmentByTag(CommonLoadingView.TAG) == null);

            // A second, untagged request puts a loading up again; the screen is then destroyed
            // under it, and the test passes if that throws nothing.
            service.get(screen.get(), url, new HashMap<>(), new HttpResponse<String>() {
            });
            Await.until("a second loading", () -> screen.get().getSupportFragmentManager().findFragmentByTag(CommonLoadingView.TAG) != null);
            screen.pause().stop().destroy();
        }
    }
}
