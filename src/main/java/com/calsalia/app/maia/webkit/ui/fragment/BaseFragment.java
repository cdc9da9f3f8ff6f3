/*
 * Base for fragments whose content layout comes from subclasses. onCreateView inflates a shared
 * wrapper layout, inflates the subclass layout as mContainer and adds it to the wrapper.
 * onActivityCreated then hands mContainer to onInflated and marks the fragment inflated, so
 * subclasses set up their views in onInflated rather than in onCreateView. replaceFragment swaps
 * child fragments through the child fragment manager, and the lifecycle callbacks are bracketed by
 * NBS fragment-session calls keyed on the concrete class name.
 */
package com.calsalia.app.maia.webkit.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calsalia.app.maia.webkit.R;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public abstract class BaseFragment extends Fragment {
    public NBSTraceUnit _nbs_trace;

    /**
     * Root of the subclass layout, placed inside the wrapper view; null until onCreateView runs.
     */
    public View mContainer;
    /**
     * Becomes true only after onInflated returns, so it stays false if onInflated throws or no
     * content view was created.
     */
    public boolean mIsInflated;
    public FragmentActivity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a FragmentActivity; any other Context makes this cast throw
        // ClassCastException.
        mActivity = (FragmentActivity)context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),"com.calsalia.app.maia.webkit.ui.fragment.BaseFragment",container);
        ViewGroup containerView = (ViewGroup) inflater.inflate(R.layout.maia_webkit_layout_base_fragment, container, false);
        // Passing the wrapper as parent gives the content view layout params that match the
        // wrapper, but attachToRoot is false, which is why addView follows explicitly.
        mContainer = inflater.inflate(getLayoutResId(), containerView, false);
        containerView.addView(mContainer);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),"com.calsalia.app.maia.webkit.ui.fragment.BaseFragment");
        return containerView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Skips the subclass callback when no content view was created, leaving mIsInflated false.
        if(null != mContainer){
            onInflated(mContainer,savedInstanceState);
            mIsInflated = true;
        }
    }

    public abstract int getLayoutResId();

    public abstract void onInflated(View view,Bundle savedInstanceState);

    public void replaceFragment(Fragment fragment,@IdRes int containerViewId){
        // Shorthand for a replace with no arguments and no back stack entry.
        replaceFragment(fragment,containerViewId,null,false);
    }

    public void replaceFragment(Fragment fragment,@IdRes int containerViewId,Bundle bundle,boolean addToBackStack){
        // A fragment that is not added has no usable child fragment manager, so the call returns
        // without doing anything.
        if(! isAdded()){
            return;
        }
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // A null bundle leaves the fragment's existing arguments untouched.
        if(null != bundle){
            fragment.setArguments(bundle);
        }
        transaction.replace(containerViewId,fragment);
        if(addToBackStack){
            transaction.addToBackStack(null);
        }
        if( ! isDetached()) {
            // Committing with state loss allowed means a replace made after state was saved can be
            // lost on recreation; a detached fragment builds the transaction but never commits it.
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
            .fragmentSessionStarted(getClass().getName(),"com.calsalia.app.maia.webkit.ui.fragment.BaseFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),"com.calsalia.app.maia.webkit.ui.fragment.BaseFragment");
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),"com.calsalia.app.maia.webkit.ui.fragment.BaseFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),"com.calsalia.app.maia.webkit.ui.fragment.BaseFragment");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onPause() {
        // The pause is reported with the current visibility before the superclass runs.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(),isVisible());
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser,getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
