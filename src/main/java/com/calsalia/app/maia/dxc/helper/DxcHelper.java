/*
 * Connects callers to the feedback service: it asks the backend whether the user should be invited
 * to give an evaluation and, if so, shows a floating entry through the DxcService found by the
 * router. checkEvaluate builds the request from the active DxcRequestType and reports start,
 * failure or the decision through a listener. show wraps the caller's listener, passes every
 * callback on to it, and displays the entry only when evaluation is needed. Touch forwarding,
 * dismiss and show do nothing until DxcServiceImpl.mServiceInit is set, but checkEvaluate runs
 * regardless. The showByAccount and showByPhone overloads pass null for the identifier they lack
 * and fill in default paddings.
 */
package com.calsalia.app.maia.dxc.helper;

import android.text.TextUtils;
import android.view.MotionEvent;

import com.calsalia.app.maia.base.biz.service.DxcService;
import com.calsalia.app.maia.base.biz.service.HttpService;
import com.calsalia.app.maia.base.common.http.HttpResponse;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.base.util.ScreenUtils;
import com.calsalia.app.maia.core.util.CommonUtils;
import com.calsalia.app.maia.core.util.MainThreadPostUtils;
import com.calsalia.app.maia.dxc.env.DxcRequestType;
import com.calsalia.app.maia.dxc.listener.DxcCheckEvaluateListener;
import com.calsalia.app.maia.dxc.model.CheckEvaluateModel;
import com.calsalia.app.maia.dxc.service.DxcServiceImpl;
import com.calsalia.app.maia.webkit.WebPageClosedListener;

import com.alibaba.fastjson.JSON;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 *  Feedback服务提供
 */
public final class DxcHelper {

    public static void bindDispatchTouchEvent(MotionEvent ev) {
        // Touch events are dropped, without looking up the service, until the service is marked as
        // initialised.
        if (!DxcServiceImpl.mServiceInit) {
            return;
        }
        RouteProvider.getInstance().getService(DxcService.class).bindDispatchTouchEvent(ev);
    }

    /**
     * 检查是否需要评价
     *
     * @param oaAccount     （为空时不传该参数）
     * @param phone         （为空时不传该参数）
     * @param clientType    （可不传该参数）
     */
    public static void checkEvaluate(String oaAccount, String phone, String clientType, final DxcCheckEvaluateListener checkEvaluateListener) {
        // Empty or null values are left out rather than stored, which also keeps nulls away from
        // ConcurrentHashMap, since it throws on a null value; for example, a null phone means the
        // request has no phone key at all.
        ConcurrentHashMap<String, Object> params = new ConcurrentHashMap<>();
        if (!TextUtils.isEmpty(GlobalConfig.getAppKey())) {
            params.put("appKey", GlobalConfig.getAppKey());
        }
        if (!TextUtils.isEmpty(oaAccount)) {
            params.put("oaAccount", oaAccount);
        }
        if (!TextUtils.isEmpty(phone)) {
            params.put("phone", phone);
        }
        if (!TextUtils.isEmpty(clientType)) {
            params.put("clientType", clientType);
        }

        // This common module map is passed alongside the body parameters; the active environment's
        // API key is added to it only when that key is non-empty.
        Map<String, Object> commonParams = CommonUtils.commonModuleParamsMap("2.0.1.0");
        if (!TextUtils.isEmpty(DxcRequestType.get().getHeaderKey())) {
            commonParams.put("X-Gaia-Api-Key", DxcRequestType.get().getHeaderKey());
        }

        // Start is reported before the post is issued, so it comes ahead of any success or failure
        // callback.
        if (checkEvaluateListener != null) {
            checkEvaluateListener.onCheckEvaluateStart();
        }

        RouteProvider.getInstance().getService(HttpService.class).post(DxcRequestType.get().getCheckEvaluateUri(), commonParams, params, new HttpResponse<CheckEvaluateModel>() {
            @Override
            public void onFailed(Exception e) {
                if (checkEvaluateListener != null) {
                    // A null exception is replaced by a fixed fallback message instead of being
                    // dereferenced.
                    checkEvaluateListener.onCheckEvaluateFail(e != null ? e.getMessage() : "未知错误");
                }
            }

            @Override
            public void onSucceed(CheckEvaluateModel response) {
                // A null body is reported as a failure, not as a success with needEval false.
                if (response == null) {
                    if (checkEvaluateListener != null) {
                        checkEvaluateListener.onCheckEvaluateFail("返回数据为null");
                    }
                    return;
                }
                LogUtils.e(JSON.toJSONString(response));
                if (checkEvaluateListener != null) {
                    // The model's getters return false and empty strings when its data part is
                    // missing, so a response without data reads as no evaluation needed.
                    checkEvaluateListener.onCheckEvaluateSuccess(response.isNeedEval(), response.getFloatingLayerWord(), response.getUrl());
                }
            }
        });
    }

    public static void dismiss() {
        if (!DxcServiceImpl.mServiceInit) {
            return;
        }
        // The service's dismiss runs in a runnable given to the main-thread poster rather than
        // directly on the calling thread.
        MainThreadPostUtils.post(new Runnable() {
            @Override
            public void run() {
                RouteProvider.getInstance().getService(DxcService.class).dismiss();
            }
        });
    }
    

    /**
     * After the initialisation check, the caller's listener receives every check callback, and the
     * entry is shown only when the backend reports that evaluation is needed.
     */
    public static void show(String oaAccount, String phone, String clientType,  final int paddingRight, final int paddingBottom, final DxcCheckEvaluateListener checkEvaluateListener, WebPageClosedListener webPageClosedListener) {
        if (!DxcServiceImpl.mServiceInit) {
            return;
        }
        checkEvaluate(oaAccount, phone, clientType, new DxcCheckEvaluateListener() {
            @Override
            public void onCheckEvaluateFail(String msg) {
                if (checkEvaluateListener != null) {
                    checkEvaluateListener.onCheckEvaluateFail(msg);
                }
            }

            @Override
            public void onCheckEvaluateStart() {
                if (checkEvaluateListener != null) {
                    checkEvaluateListener.onCheckEvaluateStart();
                }
            }

            @Override
            public void onCheckEvaluateSuccess(boolean success, String floatingLayerWord, String url) {
                if (checkEvaluateListener != null) {
                    checkEvaluateListener.onCheckEvaluateSuccess(success, floatingLayerWord, url);
                }
                // The caller learns the decision before the entry is shown; when needEval is
                // false, nothing is displayed.
                if (!success) {
                    return;
                }
                RouteProvider.getInstance().getService(DxcService.class).show(url, floatingLayerWord, 0, paddingRight, paddingBottom, webPageClosedListener);
            }
        });
    }

    /**
     * A null phone keeps the phone key out of the request parameters.
     */
    public static void showByAccount(String oaAccount, String clientType,  final int paddingRight, final int paddingBottom, final DxcCheckEvaluateListener checkEvaluateListener, WebPageClosedListener webPageClosedListener) {
        show(oaAccount, null, clientType, paddingRight, paddingBottom, checkEvaluateListener, webPageClosedListener);
    }

    public static void showByPhone(String phone, String clientType,  final int paddingRight, final int paddingBottom, final DxcCheckEvaluateListener checkEvaluateListener, WebPageClosedListener webPageClosedListener) {
        show(null, phone, clientType, paddingRight, paddingBottom, checkEvaluateListener, webPageClosedListener);
    }

    /**
     * Right padding defaults to 20 dp converted to pixels, and clientType is left out of the
     * request.
     */
    public static void showByAccount(String oaAccount, final int paddingBottom, final DxcCheckEvaluateListener checkEvaluateListener, WebPageClosedListener webPageClosedListener) {
        show(oaAccount, null, null, ScreenUtils.dpToPxInt(20), paddingBottom, checkEvaluateListener, webPageClosedListener);
    }

    public static void showByPhone(String phone, final int paddingBottom, final DxcCheckEvaluateListener checkEvaluateListener, WebPageClosedListener webPageClosedListener) {
        show(null, phone, null, ScreenUtils.dpToPxInt(20), paddingBottom, checkEvaluateListener, webPageClosedListener);
    }

    /**
     * Default paddings are 20 dp on the right and 40 dp at the bottom, converted to pixels each
     * time this is called.
     */
    public static void show(String oaAccount, String phone, String clientType, final DxcCheckEvaluateListener checkEvaluateListener, WebPageClosedListener webPageClosedListener) {
        show(oaAccount, phone, clientType, ScreenUtils.dpToPxInt(20), ScreenUtils.dpToPxInt(40), checkEvaluateListener, webPageClosedListener);
    }

    public static void showByAccount(String oaAccount, final DxcCheckEvaluateListener checkEvaluateListener, WebPageClosedListener webPageClosedListener) {
        show(oaAccount, null, null, ScreenUtils.dpToPxInt(20), ScreenUtils.dpToPxInt(40), checkEvaluateListener, webPageClosedListener);
    }

    public static void showByPhone(String phone, final DxcCheckEvaluateListener checkEvaluateListener, WebPageClosedListener webPageClosedListener) {
        show(null, phone, null, ScreenUtils.dpToPxInt(20), ScreenUtils.dpToPxInt(40), checkEvaluateListener, webPageClosedListener);
    }

}
