/*
 * Base fragment that ties a view model to a status-layout page. onAttach keeps the host activity,
 * and onCreateView wraps the root view in a LoadSir service. onViewCreated creates the view model
 * from the subclass's generic argument, then runs the subclass hooks in a fixed order. The view
 * model's loadingChange signals, posted by rxHttpRequest, drive the loading dialog and the
 * loading, empty, error and success layouts.
 */
package com.calsalia.library.baselib.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.calsalia.library.baselib.ext.dismissLoading
import com.calsalia.library.baselib.ext.getVmClazz
import com.calsalia.library.baselib.ext.showLoading
import com.calsalia.library.baselib.ext.toast
import com.calsalia.library.baselib.state.EmptyCallback
import com.calsalia.library.baselib.state.ErrorCallback
import com.calsalia.library.baselib.state.LoadingCallback
import com.calsalia.library.net.entity.base.LoadStatusEntity
import com.calsalia.library.widget.loadsir.callback.Callback
import com.calsalia.library.widget.loadsir.callback.SuccessCallback
import com.calsalia.library.widget.loadsir.core.LoadService
import com.calsalia.library.widget.loadsir.core.LoadSir

/**
 *  需要使用viewmodel的Fragment 继承与该类
 */
abstract class BaseVmFragment<VM : BaseViewModel> : BaseFragment(), BaseIView {
    /**
     * Holds the runtime subclass's name, not BaseVmFragment.
     */
    val TAG: String = javaClass.simpleName
    lateinit var mViewModel: VM
    /**
     * Set in onAttach; a host that is not an AppCompatActivity throws ClassCastException there.
     */
    lateinit var mActivity: AppCompatActivity

    /**
     * 状态布局（加载中/空/错误/成功），包裹在页面根布局外
     */
    lateinit var uiStatusManger: LoadService<*>

    abstract fun initView(savedInstanceState: Bundle?)
    open fun initData() {}
    open fun initListener() {}
    open fun initObserver() {}
    open fun doStatics() {}

    /**
     * 外部通知刷新当前页面数据
     */
    open fun refreshData() {}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = context as AppCompatActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A non-null dataBindView is used as it is; otherwise the layout from getLayoutId() is
        // inflated without attaching it to the container.
        val rootView = dataBindView ?: inflater.inflate(getLayoutId(), container, false)
        uiStatusManger = LoadSir.getDefault().register(rootView, object : Callback.OnReloadListener {
            override fun onReload(v: View?) {
                onLoadRetry()
            }
        })
        // The fragment's view is the status wrapper, so requireView() returns the wrapper and
        // lookups by id search beneath it.
        return uiStatusManger.loadLayout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // getVmClazz reads the subclass's type argument, for example HomeFragmentViewModel for
        // HomeFragment. The view model is created first because every later hook uses mViewModel,
        // and ViewModelProvider(this) scopes it to this fragment.
        mViewModel = ViewModelProvider(this).get(getVmClazz(this))
        initView(savedInstanceState)
        // Loading observers are attached before initObserver and initData, so requests started in
        // those hooks report to observers that already exist.
        initLoadingUiChange()
        initObserver()
        initData()
        initListener()
        doStatics()
        // The base implementation does nothing.
        onRequestSuccess()
    }

    private fun initLoadingUiChange() {
        with(mViewModel.loadingChange) {
            loading.observe(viewLifecycleOwner, Observer {
                // Type 1 shows or dismisses the dialog. Any other type only reacts to a show, by
                // switching to the loading layout, and leaves the switch back to the showSuccess
                // signal.
                if (it.loadingType == 1) {
                    if (it.isShow) showLoading(mActivity, it.loadingMessage) else dismissLoading(mActivity)
                } else if (it.isShow) {
                    showLoadingUi()
                }
            })
            showEmpty.observe(viewLifecycleOwner, Observer { onRequestEmpty(it) })
            showError.observe(viewLifecycleOwner, Observer {
                // Only type 2 requests switch to the error layout; onRequestError runs for every
                // error and, by default, toasts the message.
                if (it.loadingType == 2) showErrorUi(it.errorMessage)
                onRequestError(it)
            })
            showSuccess.observe(viewLifecycleOwner, Observer { showSuccessUi() })
        }
    }

    override fun onRequestSuccess() {}

    override fun onRequestEmpty(loadStatus: LoadStatusEntity) {
        showEmptyUi()
    }

    override fun onRequestError(loadStatus: LoadStatusEntity) {
        // toast skips null or empty messages.
        toast(loadStatus.errorMessage)
    }

    override fun onLoadRetry() {}

    override fun showEmptyUi() {
        uiStatusManger.showCallback(EmptyCallback::class.java)
    }

    override fun showErrorUi(errMessage: String) {
        uiStatusManger.showCallback(ErrorCallback::class.java)
    }

    override fun showLoadingUi() {
        uiStatusManger.showCallback(LoadingCallback::class.java)
    }

    override fun showSuccessUi() {
        uiStatusManger.showCallback(SuccessCallback::class.java)
    }
}
