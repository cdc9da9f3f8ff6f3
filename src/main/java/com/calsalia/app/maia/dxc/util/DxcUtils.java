package com.calsalia.app.maia.dxc.util;

import android.view.MotionEvent;

import com.calsalia.app.maia.dxc.helper.DxcHelper;
import com.calsalia.app.maia.dxc.listener.DxcCheckEvaluateListener;
import com.calsalia.app.maia.webkit.WebPageClosedListener;

/**
 * 二维车
 */
public final class DxcUtils {

    /**
     * 拦截点击事件
     */
    public static void bindDispatchTouchEvent(MotionEvent event) {
        // Every method in this class passes its arguments unchanged to DxcHelper, with nothing
        // added, so an overload here must match a DxcHelper overload.
        DxcHelper.bindDispatchTouchEvent(event);
    }

    /**
     * 关闭二维车
     */
    public static void dismiss() {
        // This takes no argument, so it cannot pick one overlay among several; which overlay
        // closes depends only on DxcHelper.
        DxcHelper.dismiss();
    }

    /**
     * 显示二维车
     * @param tips          提示文字
     * @param url           跳转链接
     * @param options       传参
     * @param marginEndDp   右边距，单位DP
     * @param gravity       方向，0：左，1：右
     * @param onCheckEvaluateListener 检测评测页
     * @param onClosedListener 关闭评测
     */
    public static void show(String tips, String url, String options, int marginEndDp, int gravity, DxcCheckEvaluateListener onCheckEvaluateListener, WebPageClosedListener onClosedListener) {
        // The gravity convention from the comment above is 0 for left and 1 for right. marginEndDp
        // is a dp value.
        DxcHelper.show(tips, url, options, marginEndDp, gravity, onCheckEvaluateListener, onClosedListener);
    }

    /**
     * 根据账号显示二维车
     *
     * @param tips          提示文字
     * @param account       账号
     * @param marginEndDp   右边距，单位DP
     * @param gravity       方向，0：左，1：右
     * @param onCheckEvaluateListener 检测评测页
     * @param onClosedListener 关闭评测
     */
    public static void showByAccount(String tips, String account, int marginEndDp, int gravity, DxcCheckEvaluateListener onCheckEvaluateListener, WebPageClosedListener onClosedListener) {
        // This overload is the same as show but is keyed by account, not by a url and options.
        DxcHelper.showByAccount(tips, account, marginEndDp, gravity, onCheckEvaluateListener, onClosedListener);
    }

    /**
     * 根据手机号显示二维车
     *
     * @param tips          提示文字
     * @param phone         手机号
     * @param marginEndDp   右边距，单位DP
     * @param gravity       方向，0：左，1：右
     * @param onCheckEvaluateListener 检测评测页
     * @param onClosedListener 关闭评测
     */
    public static void showByPhone(String tips, String phone, int marginEndDp, int gravity, DxcCheckEvaluateListener onCheckEvaluateListener, WebPageClosedListener onClosedListener) {
        DxcHelper.showByPhone(tips, phone, marginEndDp, gravity, onCheckEvaluateListener, onClosedListener);
    }

    /**
     * 显示二维车
     *
     * @param tips          提示文字
     * @param url           跳转链接
     * @param options       传参
     * @param onCheckEvaluateListener 检测评测页
     * @param onClosedListener 关闭评测
     */
    public static void show(String tips, String url, String options, DxcCheckEvaluateListener onCheckEvaluateListener, WebPageClosedListener onClosedListener) {
        // No margin or gravity is passed, so DxcHelper supplies whatever values it uses for them.
        DxcHelper.show(tips, url, options, onCheckEvaluateListener, onClosedListener);
    }


    /**
     * 根据账号显示二维车
     *
     * @param account       账号
     * @param marginEndDp   右边距，单位DP
     * @param onCheckEvaluateListener 检测评测页
     * @param onClosedListener 关闭评测
     */
    public static void showByAccount(String account, int marginEndDp, DxcCheckEvaluateListener onCheckEvaluateListener, WebPageClosedListener onClosedListener) {
        DxcHelper.showByAccount(account, marginEndDp, onCheckEvaluateListener, onClosedListener);
    }


    /**
     * 根据手机号显示二维车
     *
     * @param phone         手机号
     * @param marginEndDp   右边距，单位DP
     * @param onCheckEvaluateListener 检测评测页
     * @param onClosedListener 关闭评测
     */
    public static void showByPhone(String phone, int marginEndDp, DxcCheckEvaluateListener onCheckEvaluateListener, WebPageClosedListener onClosedListener) {
        DxcHelper.showByPhone(phone, marginEndDp, onCheckEvaluateListener, onClosedListener);
    }

    /**
     *根据账号显示二维车
     * @param account        账号
     * @param onCheckEvaluateListener  检测评测页
     * @param onClosedListener  关闭评测
     */
    public static void showByAccount(String account, DxcCheckEvaluateListener onCheckEvaluateListener, WebPageClosedListener onClosedListener) {
        // This is the shortest account overload; tips, margin and gravity are all left to
        // DxcHelper.
        DxcHelper.showByAccount(account, onCheckEvaluateListener, onClosedListener);
    }

    /**
     * 根据手机号打开二维车
     * @param phone 手机号
     * @param onCheckEvaluateListener 检测评测页
     * @param onClosedListener  关闭评测
     */
    public static void showByPhone(String phone, DxcCheckEvaluateListener onCheckEvaluateListener, WebPageClosedListener onClosedListener) {
        // This is the shortest phone overload; tips, margin and gravity are all left to DxcHelper.
        DxcHelper.showByPhone(phone, onCheckEvaluateListener, onClosedListener);
    }


}
