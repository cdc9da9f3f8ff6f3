/*
 * Sets up an activity that pairs a screen with a ViewModel and drives its title bar, loading
 * dialog and status layouts from that ViewModel's loading events. onCreate runs a fixed sequence:
 * the beforeOnCreate hook, the shared base layout, ViewModel creation, title bar and content setup
 * wrapped by a LoadSir status service, then subscriptions to the loading, empty, error and success
 * LiveData. Subclasses must supply initView and may override the open hooks, which initStatusView
 * calls in the order initView, initData, initListener, doStatics. Every status switching method
 * goes through uiStatusManger, so it only works after initStatusView has run.
 */
package com.calsalia.library.baselib.base

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.calsalia.library.baselib.R
import com.calsalia.library.baselib.ext.dismissLoading
import com.calsalia.library.baselib.ext.getColorExt
import com.calsalia.library.baselib.ext.getVmClazz
import com.calsalia.library.baselib.ext.showLoading
import com.calsalia.library.baselib.ext.toast
import com.calsalia.library.baselib.ext.visibleOrGone
import com.calsalia.library.baselib.state.EmptyCallback
import com.calsalia.library.baselib.state.ErrorCallback
import com.calsalia.library.baselib.state.LoadingCallback
import com.calsalia.library.baselib.widget.CustomToolBar
import com.calsalia.library.net.entity.base.LoadStatusEntity
import com.calsalia.library.widget.immersionbar.ImmersionBar
import com.calsalia.library.widget.loadsir.callback.Callback
import com.calsalia.library.widget.loadsir.callback.SuccessCallback
import com.calsalia.library.widget.loadsir.core.LoadService
import com.calsalia.library.widget.loadsir.core.LoadSir
import com.calsalia.library.widget.titlebar.TitleBar

/**
 *  需要使用viewmodel的Activity 继承与该类
 */
abstract class BaseVmActivity<VM : BaseViewModel> : BaseActivity(), BaseIView {
    /**
     * Read from the runtime class, so it holds the subclass name rather than this base class name.
     */
    val TAG: String = javaClass.simpleName
    lateinit var mContext: Context
    lateinit var mViewModel: VM
    /**
     * Assigned in initStatusView; any show*Ui call before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var uiStatusManger: LoadService<*>
    val mTag: String get() = TAG

    /**
     * 如果引用了标题栏 这里布局中必须包含一个id 为 baseToolBar 的标题栏
     */
    lateinit var mTitleBar: TitleBar

    /**
     * 旧版标题栏，使用时替换 mTitleBar 显示
     */
    val mToolbar: CustomToolBar by lazy {
        // The first access hides mTitleBar and shows the custom toolbar instead, so it needs
        // mTitleBar bound and only works after initStatusView.
        findViewById<CustomToolBar>(R.id.baseCustomToolBar).also { mTitleBar.visibility = View.GONE; it.visibility = View.VISIBLE }
    }
    /**
     * Decides both whether the title bar is visible and whether initImmersionBar styles it.
     */
    open fun showToolBar():Boolean{
        return false
    }

    abstract fun initView(savedInstanceState: Bundle?)



    open fun initObserver() {}

    open fun initListener() {}

    /**
     * When non-null, LoadSir wraps this view instead of the whole content frame, so status layouts
     * cover only that view.
     */
    open fun getLoadingView():View?{
        return  null
    }

    open fun initData() {}
    open fun doStatics() {}
    /**
     * Called from initStatusView after mTitleBar is bound; an override that skips super loses the
     * white background and the dark status bar font.
     */
    open fun initImmersionBar() {
        if (showToolBar()) {
            mTitleBar.setBackgroundColor(getColorExt(R.color.white))
            ImmersionBar.with(this@BaseVmActivity)
                .titleBar(mTitleBar)
                .statusBarDarkFont(true)
                .init()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.mContext = this
        // Runs before setContentView and before mViewModel exists, so overrides must touch
        // neither.
        beforeOnCreate()

        setContentView(R.layout.activity_base)
        mViewModel = createViewModel()
        // Comes after createViewModel because the initView and initData hooks it calls may use
        // mViewModel.
        initStatusView(savedInstanceState)

        // Observers are attached after initData, but LiveData still hands each observer its latest
        // value once the activity is active.
        initLoadingUiChange()
        initObserver()
        onRequestSuccess()
        onBindViewClick()
    }

    /**
     * 创建viewModel 通过反射 将当前class的 ViewModel 注入到
     *
     * @return VM  此处不需要我们手动 强转 是因为 泛型在编译时会被翻译为其父类baseviewmodel
     */
    private fun createViewModel(): VM {
        // getVmClazz resolves the VM class from this activity, and ViewModelProvider keeps the
        // same instance across configuration changes.
        return ViewModelProvider(this).get(getVmClazz(this))
    }



    /**
     * 初始化标题栏、内容布局与状态布局
     */
    private fun initStatusView(savedInstanceState: Bundle?) {
        mTitleBar = findViewById(R.id.baseToolBar)
        visibleOrGone(mTitleBar,showToolBar())
        initImmersionBar()
        // dataBindView wins when set; otherwise the layout is inflated with a null parent, so its
        // root layout_ attributes are ignored.
        findViewById<FrameLayout>(R.id.baseContentView).addView(dataBindView ?: LayoutInflater.from(this).inflate(getLayoutId(), null))
        // Taps on the empty or error layouts reach onLoadRetry through this listener.
        uiStatusManger = LoadSir.getDefault().register(getLoadingView() ?: findViewById<FrameLayout>(R.id.baseContentView), object : Callback.OnReloadListener{
            override fun onReload(v: View?) {
                onLoadRetry()
            }
        })
        initView(savedInstanceState)
        initData()
        initListener()
        doStatics()
        //设置导航栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            val simpleName = javaClass.simpleName
            // Matching is by simple class name substring, so for example HomeMainActivity also
            // gets the white bar.
            when {
                simpleName == "SplashActivity" || simpleName.contains("SplashActivity") -> setNavbarColor(ContextCompat.getColor(this, R.color.transparent))
                simpleName == "MainActivity" || simpleName.contains("MainActivity") -> setNavbarColor(ContextCompat.getColor(this, R.color.white))
                else -> setNavbarColor(ContextCompat.getColor(this, R.color.color_F5F5F5))
            }
            setLightNavigationBar(true)
        }
    }

    private fun setLightNavigationBar(isLight: Boolean) {
        val view = window.decorView
        var flags = view.systemUiVisibility
        flags = if (isLight) {
            flags or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        } else {
            // Clears only the light navigation bar bit and leaves the other system UI flags as
            // they were.
            flags and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
        }
        view.systemUiVisibility = flags
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun setNavbarColor(color: Int) {
        val window: Window = window
        // The window must draw its own system bar backgrounds for navigationBarColor to take
        // effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.navigationBarColor = color
    }


    /**
     * 初始化请求网络loading对话框，初始化各种监听
     */
    private fun initLoadingUiChange() {
        with(mViewModel.loadingChange) {
            loading.observe(this@BaseVmActivity, Observer {
                // 1 为对话框形式的loading
                if (it.loadingType == 1) {
                    if (it.isShow) {
                        showLoading(this@BaseVmActivity,it.loadingMessage)
                    } else {
                        dismissLoading(this@BaseVmActivity)
                    }
                } else {
                    if (it.isShow)
                        showLoadingUi()
                }
            })
            showEmpty.observe(this@BaseVmActivity, Observer { message ->
                onRequestEmpty(message)
            })
            showError.observe(this@BaseVmActivity, Observer { message ->
                // 2 为状态布局形式
                if (message.loadingType == 2) {
                    showErrorUi(message.errorMessage)
                }
                onRequestError(message)
            })
            showSuccess.observe(this@BaseVmActivity, Observer {
                showSuccessUi()
            })
        }
    }

    /**
     * 网络状态监听
     */
    override fun onRequestSuccess() {}
    /**
     * An override that skips super keeps the content visible instead of the empty layout.
     */
    override fun onRequestEmpty(loadStatus: LoadStatusEntity) {
        showEmptyUi()
    }
    /**
     * 点击刷新
     */
    override fun onLoadRetry() {

    }
    override fun onRequestError(loadStatus: LoadStatusEntity) {
        toast(loadStatus.errorMessage)
    }

    open fun beforeOnCreate(){}


    open fun onBindViewClick(){}



    override fun showEmptyUi() {
        uiStatusManger.loadLayout.showCallback(EmptyCallback::class.java)
    }

    override fun showErrorUi(errMessage: String) {
        uiStatusManger.loadLayout.showCallback(ErrorCallback::class.java)
    }

    override fun showLoadingUi() {
        uiStatusManger.loadLayout.showCallback(LoadingCallback::class.java)
    }

    override fun showSuccessUi() {
        // SuccessCallback makes LoadSir show the original wrapped content again.
        uiStatusManger.loadLayout.showCallback(SuccessCallback::class.java)
    }

}
