/*
 * Shows one floating strip over the current top activity and, when the strip is tapped, removes it
 * and opens a web page through the JS bridge service with the given close listener. Every
 * successful show call first dismisses the layer held in mFloatingLayer, and dismiss clears that
 * field, so this instance tracks at most one layer at a time. bindDispatchTouchEvent is fed page
 * touch events and, on a down press, starts the strip's collapse animation early.
 */
package com.calsalia.app.maia.dxc.service;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.calsalia.app.maia.base.biz.service.DxcService;
import com.calsalia.app.maia.base.biz.service.JsBridgeService;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.common.provider.TopActivityProvider;
import com.calsalia.app.maia.base.util.ScreenUtils;
import com.calsalia.app.maia.dxc.view.DxcFloatingLayer;
import com.calsalia.app.maia.dxc.view.DxcFloatingLongStripView;
import com.calsalia.app.maia.webkit.WebPageClosedListener;

/**
 * 评价浮层服务：在最上层页面显示浮层，点击打开评价H5
 */
@Route(path = "/maia_dxc/service/dxc")
public class DxcServiceImpl implements DxcService {

    /** initDxc 之后才生效 */
    public static boolean mServiceInit;

    public DxcFloatingLayer mFloatingLayer;

    @Override
    public void init(Context context) {
    }

    @Override
    public void initDxc(Application application) {
        // Static, so this flag is shared by every instance of the service; nothing else is
        // prepared here.
        mServiceInit = true;
    }

    /**
     * @param type          浮层样式，目前只有长条样式
     * @param paddingRight  左右边距（px）
     * @param paddingBottom 底部边距（px）
     */
    @Override
    public void show(final String url, String title, int type, int paddingRight, int paddingBottom, final WebPageClosedListener onCloseEvent) {
        // Without a top activity nothing is shown, and any existing layer is left in place because
        // dismiss has not run yet.
        Activity activity = TopActivityProvider.getInstance().getTopActivity();
        if (activity == null) {
            return;
        }
        // The previous layer is removed before a new one is built, so only one strip is ever held
        // in mFloatingLayer.
        dismiss();
        DxcFloatingLongStripView view = DxcFloatingLongStripView.newInstance(activity, paddingRight);
        view.setCallback(new DxcFloatingLongStripView.Callback() {
            @Override
            public void onAnimationStart() {
            }

            @Override
            public void onAnimationEnd() {
            }

            @Override
            public void onClick(View v, String clickUrl) {
                // An empty URL from the view falls back to the URL passed to show.
                openEvaluatePage(TextUtils.isEmpty(clickUrl) ? url : clickUrl, onCloseEvent);
            }
        });
        // The strip is 40dp tall and spans the screen width minus paddingRight on each side; e.g.
        // on a 1080px-wide screen with paddingRight 60 it is 960px wide at x 60, and its top sits
        // paddingBottom plus its height above the screen bottom.
        int height = ScreenUtils.dpToPxInt(40);
        mFloatingLayer = new DxcFloatingLayer.Builder()
                .setContentView(view)
                .setSize(ScreenUtils.getScreenWidth() - paddingRight * 2, height)
                .setPosition(paddingRight, ScreenUtils.getScreenHeight() - paddingBottom - height)
                .setTips(title)
                .setUrl(url)
                .build();
        mFloatingLayer.show();
    }

    @Override
    public void show(String url, String title, int width, WebPageClosedListener onCloseEvent) {
        // Overload that supplies default margins of 20dp at the sides and 40dp at the bottom.
        show(url, title, width, ScreenUtils.dpToPxInt(20), ScreenUtils.dpToPxInt(40), onCloseEvent);
    }

    @Override
    public void dismiss() {
        if (mFloatingLayer != null) {
            mFloatingLayer.dismiss();
            // Clearing the field lets bindDispatchTouchEvent and later show calls treat the layer
            // as gone.
            mFloatingLayer = null;
        }
    }

    /**
     * 浮层之外（即页面上）按下时提前收起长条，与10秒自动收起效果相同
     */
    @Override
    public void bindDispatchTouchEvent(MotionEvent motionEvent) {
        // Reacts only to the first finger going down, and only while the layer holds a long strip
        // view.
        if (mFloatingLayer == null || motionEvent == null || motionEvent.getAction() != MotionEvent.ACTION_DOWN
                || !(mFloatingLayer.mContentView instanceof DxcFloatingLongStripView)) {
            return;
        }
        DxcFloatingLongStripView view = (DxcFloatingLongStripView) mFloatingLayer.mContentView;
        // Skips when the layer is not attached or the collapse has already started, so repeated
        // presses start the animation at most once.
        if (!mFloatingLayer.isAdd || view.isCancelAnim()) {
            return;
        }
        view.setCancelAnim(true);
        // Dropping the pending message stops the scheduled automatic collapse from running again
        // after this early start.
        view.mViewHandler.removeMessages(DxcFloatingLongStripView.MESSAGE_WHAT);
        view.startAnimator();
    }

    private void openEvaluatePage(String url, WebPageClosedListener onCloseEvent) {
        Activity activity = TopActivityProvider.getInstance().getTopActivity();
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        // The strip is removed before the page opens; if the bridge service is not registered it
        // is still removed, but no page opens.
        dismiss();
        JsBridgeService jsBridgeService = RouteProvider.getInstance().getService(JsBridgeService.class);
        if (jsBridgeService != null) {
            // The listener is set before openPage so the bridge already holds it when the opened
            // page later closes.
            jsBridgeService.setCurrentPageClosedListener(onCloseEvent);
            jsBridgeService.openPage(activity, url);
        }
    }
}
