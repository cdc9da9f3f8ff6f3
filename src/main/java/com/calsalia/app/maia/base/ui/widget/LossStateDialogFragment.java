/*
 * Base for dialog fragments that can be shown and closed even after the host has saved its state.
 * Subclasses supply a layout id through getContentLayout and bind views in initView, which
 * onViewCreated calls once the inflated view exists. show resets two private DialogFragment flags
 * by reflection and then adds the fragment with commitAllowingStateLoss, while close uses
 * dismissAllowingStateLoss. Lifecycle overrides are wrapped in NBS tracing calls, and cancel and
 * dismiss events are forwarded to optional listeners set through chainable setters.
 */
package com.calsalia.app.maia.base.ui.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calsalia.app.maia.base.R;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.lang.reflect.Field;

@NBSInstrumented
public abstract class LossStateDialogFragment extends AppCompatDialogFragment {

    public NBSTraceUnit _nbs_trace;
    /**
     * Optional callbacks; either may stay null, in which case onCancel and onDismiss run only the
     * superclass behaviour.
     */
    public OnCancelListener cancelBlock;
    public OnDismissListener dismissBlock;

    /**
     * Returns this so calls can be chained, e.g.
     * dialog.setOnCancelListener(a).setOnDismissListener(b).show(fm).
     */
    public LossStateDialogFragment setOnCancelListener(OnCancelListener cancelBlock) {
        this.cancelBlock = cancelBlock;
        return this;
    }

    public LossStateDialogFragment setOnDismissListener(OnDismissListener dismissBlock) {
        this.dismissBlock = dismissBlock;
        return this;
    }

    /**
     * onCreate reads this theme, so a subclass can override it to change the dialog theme.
     */
    @Override
    public int getTheme() {
        return R.style.AppCompatDialog;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // The superclass handler runs first, and only then the caller's listener.
        super.onCancel(dialog);
        if (cancelBlock != null) {
            cancelBlock.onCancel(dialog);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissBlock != null) {
            dismissBlock.onDismiss(dialog);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(LossStateDialogFragment.class.getName());
        super.onCreate(savedInstanceState);
        // setStyle has to run in onCreate, before the dialog is built, or the no-title style and
        // theme would not apply.
        int theme = getTheme();
        setStyle(DialogFragment.STYLE_NO_TITLE, theme);
        NBSFragmentSession.fragmentOnCreateEnd(LossStateDialogFragment.class.getName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(LossStateDialogFragment.class.getName(),
                "com.calsalia.app.maia.base.ui.widget.LossStateDialogFragment", container);
        Context context = getContext();
        View rootView;
        // With no container, as when shown as a dialog, the layout is inflated into a new
        // full-size FrameLayout and attached to it, so its layout params resolve against a parent,
        // and rootView becomes that FrameLayout; otherwise, including when context is null, it
        // inflates against the container without attaching.
        if (container == null && context != null) {
            FrameLayout frameLayout = new FrameLayout(context);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            frameLayout.setLayoutParams(layoutParams);
            rootView = inflater.inflate(getContentLayout(), frameLayout, true);
        }else {
            rootView = inflater.inflate(getContentLayout(), container, false);
        }
        NBSFragmentSession.fragmentOnCreateViewEnd(LossStateDialogFragment.class.getName(),
                "com.calsalia.app.maia.base.ui.widget.LossStateDialogFragment");
        return rootView;
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(LossStateDialogFragment.class.getName(),
                "com.calsalia.app.maia.base.ui.widget.LossStateDialogFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(LossStateDialogFragment.class.getName(),
                "com.calsalia.app.maia.base.ui.widget.LossStateDialogFragment");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view passed to initView is whatever onCreateView returned, which may be the wrapping
        // FrameLayout rather than the layout's own root.
        initView(view, savedInstanceState);
    }

    public abstract void initView(View view, Bundle savedInstanceState);

    @LayoutRes
    public abstract int getContentLayout();

    /**
     * Dismisses without throwing even when the host state is already saved.
     */
    public void close() {
        dismissAllowingStateLoss();
    }

    public void show(FragmentManager fm) {
        // The tag is the identity hash in hex, e.g. a hash of 255 gives the tag "ff".
        show(fm, Integer.toHexString(hashCode()));
    }

    @Override
    public void show(FragmentManager manager, @Nullable String tag) {
        // Sets the private DialogFragment flags mDismissed and mShownByMe to false by reflection,
        // because this override bypasses super.show and nothing else updates them here; a
        // reflection failure is only printed, so the add below still runs.
        try {
            Class classDialogFragment = Class.forName("androidx.fragment.app.DialogFragment");

            Field field = classDialogFragment.getDeclaredField("mDismissed");
            field.setAccessible(true);
            field.set(this, false);

            Field field2 = classDialogFragment.getDeclaredField("mShownByMe");
            field2.setAccessible(true);
            field2.set(this, false);

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // commitAllowingStateLoss lets the add go through after onSaveInstanceState, where
            // commit would throw, at the cost that the added fragment may be missing after a state
            // restore; any exception is printed and swallowed, so a failed show is only logged.
            FragmentTransaction transition = manager.beginTransaction();
            transition.add(this, tag);
            transition.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(LossStateDialogFragment.class.getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(LossStateDialogFragment.class.getName(),
                "com.calsalia.app.maia.base.ui.widget.LossStateDialogFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(LossStateDialogFragment.class.getName(),
                "com.calsalia.app.maia.base.ui.widget.LossStateDialogFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, LossStateDialogFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    public interface OnCancelListener {
        void onCancel(DialogInterface dialog);
    }

    public interface OnDismissListener {
        void onDismiss(DialogInterface dialog);
    }
}
