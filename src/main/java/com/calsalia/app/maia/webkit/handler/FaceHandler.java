/*
 * Bridges a web page's face living-detection request to the FaceLivingService found through
 * RouteProvider and reports the outcome back to JavaScript. handler accepts only the /livingdetect
 * path, and only with a non-empty query map and a web view still reachable through the weak
 * reference; it then starts detection with an anonymous callback. Each callback outcome calls
 * BridgeUtil.requestJsMethod with the function named by the query's "callback" key, a FaceStatus
 * code and text, and the message's QuickJs flag. Only success sends a payload.
 */
package com.calsalia.app.maia.webkit.handler;

import com.calsalia.app.maia.base.biz.service.FaceLivingService;
import com.calsalia.app.maia.base.common.ImageDataBean;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.entity.MaiaFaceLivingDetectCallback;
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.util.BridgeUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FaceHandler implements IBridgehandler {

    public static final String HANDLER_NAME = "face";

    public static final String LIVING_DETECT = "/livingdetect";

    /**
     * Weak so the handler does not keep the web view alive; once the view is collected, handler
     * returns false.
     */
    public WeakReference<IMaiaWebView> webViewReference;
    public FaceHandler(IMaiaWebView webView) {
        webViewReference = new WeakReference<>(webView);
    }

    public static FaceLivingService getService() {

        // Looked up on every call rather than cached.
        return RouteProvider.getInstance().getService(FaceLivingService.class);
    }

    @Override
    public boolean handler(Message message) {

        if (message == null) {
            return false;
        }

        Map<String, String> queryMap = message.getQueryMap();
        if (queryMap != null && !queryMap.isEmpty()) {
            if (webViewReference == null){
                return false;
            }

            // Resolved once here; the callbacks below capture this instance, so every reply goes
            // to the view that made the request.
            IMaiaWebView maiaWebView = webViewReference.get();

            if (maiaWebView == null) {
                return false;
            }

            switch (message.getPath()) {

                case LIVING_DETECT:
                    getService().openFaceLivingDetect(new MaiaFaceLivingDetectCallback() {
                        @Override
                        public void onCancel() {
                            BridgeUtil.requestJsMethod(maiaWebView, queryMap.get("callback"), null,
                                    FaceStatus.CANCEL.status(), FaceStatus.CANCEL.message(), message.isInvokeFromQuickJs());
                        }

                        @Override
                        public void onFail(int code, String msg) {
                            // The detection code is appended in parentheses, so code 7 gives the
                            // FAIL text followed by "(7)".
                            BridgeUtil.requestJsMethod(maiaWebView, queryMap.get("callback"), null,
                                    FaceStatus.FAIL.status(), FaceStatus.FAIL.message() + "(" + code + ")", message.isInvokeFromQuickJs());
                        }

                        @Override
                        public void onFailPermission() {
                            BridgeUtil.requestJsMethod(maiaWebView, queryMap.get("callback"), null,
                                    FaceStatus.FAIL_PERMISSION.status(), FaceStatus.FAIL_PERMISSION.message(), message.isInvokeFromQuickJs());
                        }

                        @Override
                        public void onOvertime() {
                            BridgeUtil.requestJsMethod(maiaWebView, queryMap.get("callback"), null,
                                    FaceStatus.OVERTIME.status(), FaceStatus.OVERTIME.message(), message.isInvokeFromQuickJs());
                        }

                        @Override
                        public void onSuccess(List<ImageDataBean> images) {
                            // Each image is rebuilt with its URL passed through
                            // BridgeUtil.encodePhotoPath and its sign kept as is; the new list is
                            // sent to JavaScript under "details".
                            List<ImageDataBean> tempImages = new ArrayList<>();
                            for (int i = 0; i < images.size(); i++) {
                                ImageDataBean imageDataBean = new ImageDataBean();
                                imageDataBean.setImageUrl(BridgeUtil.encodePhotoPath(images.get(i).getImageUrl()));
                                imageDataBean.setImageSign(images.get(i).getImageSign());
                                tempImages.add(imageDataBean);
                            }
                            Map<String, Object> params = new HashMap<>();
                            params.put("details", tempImages);
                            BridgeUtil.requestJsMethod(maiaWebView, queryMap.get("callback"), params,
                                    FaceStatus.SUCCESS.status(), FaceStatus.SUCCESS.message(), message.isInvokeFromQuickJs());
                        }
                    });
                    // True means the request was taken; the result arrives later through the
                    // callback.
                    return true;
            }
        }

        // Reached for a missing or empty query map, and for any path other than /livingdetect.
        return false;
    }
}
