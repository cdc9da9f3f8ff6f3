/*
 * Loading dialog shown by adding a SupportLoadingFragment in a fragment transaction, configured
 * through Builder. The showing flag blocks a second show; dismiss clears it, and so does the
 * fragment's own dismiss listener. Both show and dismiss commit allowing state loss and do nothing
 * once the FragmentManager is destroyed.
 */
package com.calsalia.app.maia.network.ui;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * 请求时的加载框，基于SupportLoadingFragment；context不是FragmentActivity时不显示
 */
public class CommonLoadingView {
    public static final String TAG = "maia_network_loading";

    /**
     * Must be a FragmentActivity for show to do anything.
     */
    public Context context;
    public boolean cancelable;
    public View view;
    public SupportLoadingFragment fragment;
    public boolean showing;

    public boolean isShowing() {
        return showing;
    }

    public void show() {
        if (!(context instanceof FragmentActivity) || showing) {
            return;
        }
        FragmentActivity activity = (FragmentActivity) context;
        fragment = new SupportLoadingFragment();
        fragment.setCancelable(cancelable);
        fragment.setLoadingView(view);
        // Clears the flag when the fragment goes away on its own, for example on a cancel, so the
        // next show works.
        fragment.setDismissListener(() -> showing = false);
        FragmentManager fm = activity.getSupportFragmentManager();
        // If the manager is destroyed, nothing is added and showing stays false, although fragment
        // is already assigned.
        if (!fm.isDestroyed()) {
            showing = true;
            // commitAllowingStateLoss avoids the IllegalStateException a plain commit throws after
            // onSaveInstanceState.
            fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
        }
    }

    /**
     * 通过事务移除，与show的事务按顺序执行，show尚未生效时也能关闭
     */
    public void dismiss() {
        // Clearing fragment at the end makes a repeated dismiss a no-op.
        showing = false;
        if (fragment != null) {
            // The cast holds because fragment is set only after show's FragmentActivity check.
            FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
            if (!fm.isDestroyed()) {
                fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        }
        fragment = null;
    }

    public static class Builder {
        public Context context;
        public boolean cancelable;
        public View view;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        /**
         * No validation: a null or non-FragmentActivity context yields a view whose show does
         * nothing.
         */
        public CommonLoadingView build() {
            CommonLoadingView loadingView = new CommonLoadingView();
            loadingView.context = context;
            loadingView.cancelable = cancelable;
            loadingView.view = view;
            return loadingView;
        }
    }
}
