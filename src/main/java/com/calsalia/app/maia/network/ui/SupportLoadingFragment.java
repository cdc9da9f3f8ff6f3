/*
 * A frameless loading dialog that shows a caller-supplied view, or else one inflated from a
 * layout, and tells an optional listener each time it is dismissed. Most lifecycle callbacks wrap
 * the superclass call in begin and end calls to the tracing agent, so each traced span covers the
 * framework's own work.
 */
package com.calsalia.app.maia.network.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.calsalia.app.maia.network.R;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class SupportLoadingFragment extends DialogFragment {

    public NBSTraceUnit _nbs_trace;

    /**
     * Runs after every dismissal; null means nobody is told.
     */
    public DismissListener mDismissListener;

    public interface DismissListener {
        void onDismiss();
    }


    /**
     * Returned by onCreateView in place of an inflated layout when set beforehand; cleared in
     * onDestroy.
     */
    public View mLoadingView = null;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(SupportLoadingFragment.class.getName());
        super.onCreate(savedInstanceState);
        // The style must be set here, before the dialog is built, so the loading theme and
        // no-frame style apply.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.maia_network_Loading_Dialog);
        NBSFragmentSession.fragmentOnCreateEnd(SupportLoadingFragment.class.getName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(SupportLoadingFragment.class.getName(),
                "com.calsalia.app.maia.network.ui.SupportLoadingFragment", container);
        // Inflates only when no view was supplied; attachToRoot is false because the dialog
        // attaches the returned view itself.
        if (mLoadingView == null) {
            mLoadingView = inflater.inflate(R.layout.maia_network_loading_dialog, container, false);
        }
        View loadingView = mLoadingView;
        NBSFragmentSession.fragmentOnCreateViewEnd(SupportLoadingFragment.class.getName(),
                "com.calsalia.app.maia.network.ui.SupportLoadingFragment");
        return loadingView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissed only while the fragment is still attached to its host. The host is stopped
        // (or its state saved) by now, so the removal may not need that state.
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
        // Drops the view so a later onCreateView inflates again unless setLoadingView is called
        // first.
        mLoadingView = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Reads the field once, so the null check and the call use the same listener.
        DismissListener dismissListener = mDismissListener;
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    public void setDismissListener(DismissListener dismissListener) {
        mDismissListener = dismissListener;
    }

    /**
     * Takes effect only if called before onCreateView; after that the shown view has already been
     * returned.
     */
    public void setLoadingView(View loadingView) {
        mLoadingView = loadingView;

    }

    @Override
    public void onPause() {
        // Reports the pause together with whether the fragment is still visible, before the
        // superclass pauses it.
        NBSFragmentSession.getInstance().fragmentSessionPause(SupportLoadingFragment.class.getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(SupportLoadingFragment.class.getName(),
                "com.calsalia.app.maia.network.ui.SupportLoadingFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(SupportLoadingFragment.class.getName(),
                "com.calsalia.app.maia.network.ui.SupportLoadingFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(SupportLoadingFragment.class.getName(),
                        "com.calsalia.app.maia.network.ui.SupportLoadingFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(SupportLoadingFragment.class.getName(),
                "com.calsalia.app.maia.network.ui.SupportLoadingFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Reports the new visibility hint before the superclass records it.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, SupportLoadingFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
