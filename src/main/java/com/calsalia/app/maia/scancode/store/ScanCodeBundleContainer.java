/*
 * Keeps process-wide scan-code callbacks in one shared instance: a single registered callback,
 * plus a list of callbacks whose removals are queued in a second list and applied together by
 * removeCallbacks. All three are public mutable fields, and no synchronization is shown.
 */
package com.calsalia.app.maia.scancode.store;

import com.calsalia.app.maia.base.biz.service.ScanCodeService;

import java.util.ArrayList;
import java.util.List;

public class ScanCodeBundleContainer {
    private ScanCodeBundleContainer() {
    }

    public static ScanCodeBundleContainer getInstance() {
        // Holder's static field is initialized when Holder is first used, so the instance is
        // created on the first call here.
        return ScanCodeBundleContainer.Holder.CONTAINER;
    }



    public void addCallback(ScanCodeService.Callback callback) {
        mCallbackList.add(callback);
    }

    /**
     * Only queues the callback for removal. It stays in mCallbackList until removeCallbacks runs.
     */
    public void addRemoveCallback(ScanCodeService.Callback callback) {
        mRemoveCallbackList.add(callback);
    }

    public void clearCallback() {
        mCallbackList.clear();
    }

    /**
     * 设置接口
     *
     * @param callback 接口
     */
    public void registerCallback(ScanCodeService.Callback callback) {
        mCallback = callback;
    }

    public ScanCodeService.Callback getCallback() {
        return mCallback;
    }

    /**
     * Returns the live list, so changes made by the caller also change the container's state.
     */
    public List<ScanCodeService.Callback> getCallbackList() {
        return mCallbackList;
    }

    public void removeCallbacks() {
        // removeAll drops every entry equal to a queued callback. The queue is then cleared so the
        // next batch starts empty.
        mCallbackList.removeAll(mRemoveCallbackList);
        mRemoveCallbackList.clear();
    }

    /**
     * 单例
     */
    public static class Holder {
        public static final ScanCodeBundleContainer CONTAINER = new ScanCodeBundleContainer();
    }

    /**
     * 接口
     */
    public ScanCodeService.Callback mCallback;
    public List<ScanCodeService.Callback> mCallbackList = new ArrayList<>();
    public List<ScanCodeService.Callback> mRemoveCallbackList = new ArrayList<>();

}
