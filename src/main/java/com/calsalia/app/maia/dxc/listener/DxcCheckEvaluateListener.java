package com.calsalia.app.maia.dxc.listener;

/**
 * 检查是否需要评价的回调
 */
public interface DxcCheckEvaluateListener {

    void onCheckEvaluateStart();

    void onCheckEvaluateFail(String msg);

    /**
     * @param needEval          是否需要评价
     * @param floatingLayerWord 浮层提示语
     * @param url               评价页地址
     */
    void onCheckEvaluateSuccess(boolean needEval, String floatingLayerWord, String url);
}
