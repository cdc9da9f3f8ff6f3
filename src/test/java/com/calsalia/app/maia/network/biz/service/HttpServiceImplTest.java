package com.calsalia.app.maia.network.biz.service;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calsalia.app.maia.base.biz.service.HttpService;
import com.calsalia.app.maia.base.common.http.HttpResponse;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.yiguan.Await;
import com.calsalia.app.yiguan.SdkManagerKt;

import java.io.File;
import java.util.HashMap;

import backend.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpServiceImplTest {

    @After
    public void tearDown() {
        BackendServer.stop();
        System.clearProperty("yiguan.backend");
    }

    /** An HTTP error from the server reaches the listener's failure callback, not its success one. */
    @Test
    public void httpErrorReachesOnFailed() throws Exception {
        System.setProperty("yiguan.backend", "http://127.0.0.1:" + BackendServer.start(0));
        SdkManagerKt.sdkInit();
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

        Await.until("the failure", () -> result[1] != null);
        Exception e = (Exception) result[1];
        assertTrue(String.valueOf(e), String.valueOf(e).contains("404"));
        assertNull(result[0]);
    }

    /** A blocking download the server answers with 404 gives no file. */
    @Test
    public void synDownloadOfMissingFileReturnsNull() throws Exception {
        System.setProperty("yiguan.backend", "http://127.0.0.1:" + BackendServer.start(0));
        SdkManagerKt.sdkInit();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "no-such.pdf");

        assertNull(RouteProvider.getInstance().getService(HttpService.class)
                .synDownload("https://api.example/download/no-such.pdf", file));
    }
}
