/*
 * Shows the home screen, a two-column grid of home items filled from HomeViewModel's homeList,
 * with pull-to-refresh that reloads it. initView reads the stored user id once. That value decides
 * whether the mock or the real home config is requested and what tapping an item does. Startup
 * also registers the "yiguan" web bridge handler and asks for storage and location permissions.
 * Only when PermissionProvider reports grantAll does the update check run and any pending bridge
 * launch replay. Tapping the phone number opens SettingActivity.
 */
package com.calsalia.app.yiguan.ui.activity

import android.Manifest
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.collection.ArrayMap
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager

import com.calsalia.app.maia.base.biz.service.HttpService
import com.calsalia.app.maia.base.common.provider.PermissionProvider
import com.calsalia.app.maia.base.common.provider.RouteProvider
import com.calsalia.app.maia.base.config.GlobalConfig
import com.calsalia.app.maia.base.util.AppUtils
import com.calsalia.app.maia.base.util.LogUtils
import com.calsalia.app.maia.base.util.PhoneUtils
import com.calsalia.app.maia.base.util.StringUtils
import com.calsalia.app.maia.core.util.CommonUtils
import com.calsalia.app.maia.sharp.util.SharpUtils
import com.calsalia.app.maia.base.util.ToastUtils as ToastUtil
import com.calsalia.app.maia.webkit.offline.BridgeOffLineProvider
import com.calsalia.app.maia.webkit.offline.BridgeOffLineStatus
import com.calsalia.app.maia.webkit.common.BundleHandlerContainer
import com.calsalia.app.appupdater.AppUpdateRequestType
import com.calsalia.app.yiguan.R
import com.calsalia.app.yiguan.data.response.HomeItemBean
import com.calsalia.app.yiguan.data.response.MenuBean
import com.calsalia.app.yiguan.ui.adapter.HomeAdapter
import com.calsalia.app.yiguan.viewmodel.HomeViewModel
import com.calsalia.library.baselib.base.BaseVmActivity
import com.calsalia.library.baselib.ext.refresh
import com.calsalia.library.baselib.ext.jump2H5
import com.calsalia.library.baselib.ext.dp2px
import com.calsalia.library.baselib.ext.mmkv
import com.calsalia.library.net.interception.logging.util.LogUtils as NetLogUtils

import app.update.DownloadInfo2 as UpdateManager
import app.update.UpdateCheckCallback as UpdateRequestCallback
import app.update.AppUpdater
import app.update.listener.ActionListener as UpdateListener
import app.update.listener.UpdateChoiceListener as UpdateOptionListener
import app.update.listener.DownloadListener2 as DownloadListener
import app.bridge.SingletonState as AppManager
import app.bridge.PageBridgeHandler as WebBridgeHandler
import com.calsalia.library.baselib.util.SpaceItemDecoration as SpacingItemDecoration
import widget.dialog.BottomDialog as SelectDialog
import widget.select.callback.OnItemClickListener2 as OnItemClickListener
import com.tbruyelle.rxpermissions3.Permission as PermissionRequest
import com.toolkit.core.analytics.track.EventTracker as Analytics

import com.calsalia.library.widget.smartrefresh.layout.SmartRefreshLayout
import kotlinx.android.synthetic.main.activity_home.*

import java.io.File
import app.util.CommonUtils2

class HomeActivity(private val layoutId: Int = R.layout.activity_home) : BaseVmActivity<HomeViewModel>(), View.OnClickListener {

    /**
     * -1 means no stored user. initView overwrites it from the mmkv key "user_id", and both
     * loadHomeConfig and the item click handler branch on it.
     */
    private var userId: Int = -1

    /**
     * Looked up with findViewById on every access rather than cached; initView and the homeList
     * observer both go through it.
     */
    private val swipe_refresh: SmartRefreshLayout get() = findViewById(R.id.swipe_refresh)

    /**
     * Created with null data on first use; items arrive later through setList in the homeList
     * observer.
     */
    private val mAdapter by lazy { HomeAdapter(R.layout.adapter_home, null) }

    /**
     * Requested together in checkPermission; the update check and the pending web launch wait
     * until all are granted.
     */
    private val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION)

    /**
     * Sets the shared AppUpdater singleton's title, config and three listener sets, which here
     * only log, then posts a version-check request. The response goes to an UpdateRequestCallback
     * that wraps the same updater. The listeners must be in place first, because both the callback
     * and the manual onStart/onFail calls below reach them through updater. An empty app key
     * throws IllegalArgumentException before any event is written or request made.
     */
    private fun checkAppVersion() {
        val updater = AppUpdater.ConfigHolder.instance
        updater.title = "友工有钱 有版本更新啦～"
        val config = updater.config
        config.setShowNotification(true)
        config.setReDownload(true)
        updater.checkListener = object : UpdateListener {
            override fun onFail(e: Exception) {
                NetLogUtils.debugInfo("版本更新检查异常: ${e.message}")
            }

            override fun onStart() {
                NetLogUtils.debugInfo("开始检查版本更新")
            }

            override fun onSuccess(isNewVersion: Boolean) {
                if (isNewVersion){
                    NetLogUtils.debugInfo("发现新版本")
                } else {
                    NetLogUtils.debugInfo("已经是最新版本了")
                }
            }
        }
        updater.forceUpdateListener = object : UpdateOptionListener {
            override fun onCancelUpdate() {
                NetLogUtils.debugInfo("用户选择了忽略更新")
            }

            override fun onForceUpdate() {
                NetLogUtils.debugInfo("用户选择了强制更新")
            }

            override fun onNormalUpdate() {
                NetLogUtils.debugInfo("用户选择了普通更新")
            }
        }
        updater.downloadListener = object : DownloadListener {
            override fun onFail(e: Exception) {
                NetLogUtils.debugInfo("新版本下载失败: ${e.message}")
            }

            override fun onProgress(current: Int, total: Int) {
                NetLogUtils.debugInfo("已下载 ${current * 100 / total}%")
            }

            override fun onStart() {
                NetLogUtils.debugInfo("开始下载新版本...")
            }

            override fun onSuccess(file: File) {
                NetLogUtils.debugInfo("新版本下载成功")
            }
        }
        if (TextUtils.isEmpty(updater.appKey)) {
            throw IllegalArgumentException("Please config the meta-data tag named MAIA_APP_KEY in your AndroidManifest.xml")
        }
        // Recorded before the network check, so the event is written even when the device is
        // offline.
        SharpUtils.writeEvent(GlobalConfig.getApplication(), "应用更新",
                "应用标识", updater.appKey)
        // The check lifecycle is driven by hand here. With no network it ends at onFail, and no
        // request is sent.
        updater.checkListener?.onStart()
        if (!PhoneUtils.isNetworkConnected()) {
            updater.checkListener?.onFail(Exception("网络未连接"))
            LogUtils.e("网络未连接")
        } else {
            // Copies the updater's config, and the path and file name taken from it, into the
            // shared download manager singleton before the request goes out.
            val manager = UpdateManager.InstanceHolder.instance
            manager.config = updater.config
            manager.dir = manager.config.getPath()
            manager.fileName = manager.config.getFilename()
            val service = RouteProvider.getInstance().getService(HttpService::class.java)
            val params = ArrayMap<String, Any>()
            params["platform"] = "Android"
            params["appKey"] = updater.appKey
            params["versionCode"] = AppUtils.getVersionCode(GlobalConfig.getApplication())
            params["deviceId"] = PhoneUtils.getDeviceId(GlobalConfig.getApplication())
            // Common module headers. The API key header is added only when a non-empty key is
            // configured; otherwise no such header is sent.
            val headers = CommonUtils.commonModuleParamsMap("1.0.3.0")
            if (!TextUtils.isEmpty(AppUpdateRequestType.get().apiKey)) {
                headers["X-Gaia-Api-Key"] = AppUpdateRequestType.get().apiKey
            }
            LogUtils.i(AppUpdateRequestType.get().checkVersionUpdateUri)
            // The result is handled by UpdateRequestCallback, built on the same updater that holds
            // the listeners set above, not by this method.
            service.post(AppUpdateRequestType.get().checkVersionUpdateUri, params, headers, UpdateRequestCallback(updater))
        }
    }

    private fun checkBridgeOffLineVersion(filePath: String) {
        BridgeOffLineProvider.get(this, filePath)
                .setDownloadProgressListener(object: BridgeOffLineProvider.DownloadProgressListener {

                    override fun onSuccess(file: File) {
                        NetLogUtils.debugInfo(mTag, "BridgeOffLineProvider, download, onSuccess, file: ${file.absolutePath}")
                    }

                    override fun onComplete() {
                        NetLogUtils.debugInfo(mTag, "onComplete")
                    }

                    override fun onFail(e: Exception) {
                        NetLogUtils.debugInfo(mTag, "BridgeOffLineProvider, download, onFail, e: ${e.message}")
                    }

                    override fun onProgress(progress: Int) {
                    }

                    override fun onStart() {
                    }

                })
                .startTask(object : BridgeOffLineProvider.LoadWatcher {
                    override fun onStart() {
                        NetLogUtils.debugInfo(mTag, "LoadWatcher, onStart")
                    }

                    override fun onComplete(
                        file: File?,
                        s: String,
                        bridgeOffLineStatus: BridgeOffLineStatus
                    ) {
                        NetLogUtils.debugInfo(mTag, "LoadWatcher, onComplete, file: ${file?.absolutePath ?: "null"}, s: $s, status: $bridgeOffLineStatus")
                    }

                })
    }

    /**
     * Each emission of homeList ends the refresh animation. An empty list leaves the current grid
     * content in place rather than clearing it.
     */
    override fun initObserver() {
        super.initObserver()

        mViewModel.homeList.observe(this, Observer {
            swipe_refresh.finishRefresh()
            if (it.isNotEmpty()) {
                mAdapter.setList(it)
            }
        })
    }

    /**
     * Returns the constructor argument, which defaults to activity_home.
     */
    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun showToolBar(): Boolean {
        return false
    }

    override fun doStatics() {
        Analytics.onEvent("Enter_HomePage")
    }

    /**
     * The refresh listener is attached first but reads userId only when it runs, so it sees the
     * value loaded below. loadHomeConfig and initAction are called after userId is set, because
     * both branch on it.
     */
    override fun initView(savedInstanceState: Bundle?) {

        swipe_refresh.refresh {
            loadHomeConfig()
        }

        userId = mmkv.decodeInt("user_id", -1)
        swipe_refresh.apply {
            setEnableRefresh(true)
            setEnableLoadMore(false)
        }
        val mobileNumber = mmkv.decodeString("user_mobile")
        // A missing number leaves the phone view's text unchanged. replaceRange(3, 7) replaces
        // indices 3 to 6, so "13812345678" is shown as "138****5678".
        if (mobileNumber != null) {
            // Mask the middle digits of the phone number
            phone.text = mobileNumber.replaceRange(3, 7, "****")
        }

        // Two columns with 12dp spacing in both directions; the adapter is attached after the
        // layout manager and decoration.
        recycler_view.layoutManager = GridLayoutManager(mContext, 2)
        recycler_view.addItemDecoration(SpacingItemDecoration(dp2px(12F), dp2px(12F)))
        recycler_view.adapter = mAdapter

        // Permissions are requested each time initView runs. checkAppVersion and
        // processWebLaunchAction are reached only through the grantAll path.
        checkPermission()
        registerWebViewHandler()
        loadHomeConfig()
        initAction()

    }

    /**
     * Only grantAll acts; the per-permission denied, deniedAlways and granted callbacks are empty.
     * A single denial therefore means no update check and no pending launch.
     */
    private fun checkPermission() {
        PermissionProvider.getInstance().reqPermissions(this, object : PermissionProvider.ReqPermissionsResult {
            override fun grantAll() {
                onAllPermissionGrant()
            }

            override fun denied(deniedPermission: PermissionRequest?, index: Int, totalGranted: Int, totalDenied: Int) {}

            override fun deniedAlways(deniedAlwaysPermission: PermissionRequest?, index: Int, totalGranted: Int, totalDenied: Int) {}

            override fun granted(grantedPermission: PermissionRequest?, index: Int, totalGranted: Int, totalDenied: Int) {}

        }, *permissions)
    }

    private fun onAllPermissionGrant() {
        checkAppVersion()
        processWebLaunchAction()
    }

    /**
     * Consumes a one-shot pending bridge name held on the AppManager singleton. It is handed to
     * CommonUtils2.handleBridgeUrl and then set to null, so the next grant does not replay it.
     */
    private fun processWebLaunchAction() {
        if (AppManager.getInstance().name != null) {
            CommonUtils2.handleBridgeUrl(mContext, AppManager.getInstance().name)
            AppManager.getInstance().name = null
        }
    }

    /**
     * Registers only when the "yiguan" key is free. A handler already registered there is kept,
     * and repeated calls add nothing.
     */
    private fun registerWebViewHandler() {
        if (BundleHandlerContainer.getInstance().registerHandler["yiguan"] == null) {
            BundleHandlerContainer.getInstance().registerHandler("yiguan", WebBridgeHandler.INSTANCE)
        }
    }

    /**
     * With no user id (-1) the view model's mock config is requested; otherwise the real one is.
     */
    private fun loadHomeConfig() {
        if (userId == - 1) {
            mViewModel.getHomeConfigMock()
        } else {
            mViewModel.getHomeConfig()
        }
    }

    /**
     * Without a user id, every item tap opens ClockInActivity. With one, the tapped item's
     * appMenuList decides: one entry jumps straight to it, two or more open a choice dialog, and a
     * null or empty list does nothing.
     */
    private fun initAction() {
        phone.setOnClickListener(this)
        mAdapter.setOnItemClickListener { _, _, position ->
            if (userId == - 1) {
                ClockInActivity.start(this)
            } else {
                val item = mAdapter.data[position] as HomeItemBean
                val menuList = item.appMenuList
                if (menuList != null) {
                    when {
                        menuList.size == 1 -> {
                            jumpDetailPage(menuList[0])
                        }
                        menuList.size > 1 -> {
                            showSelectRoleDialog(item.name, menuList)
                        }
                    }
                }
            }
        }
    }

    /**
     * A null menu does nothing. An empty routeUrl shows a toast instead of navigating; otherwise
     * the route opens as an H5 page.
     */
    private fun jumpDetailPage(menuBean: MenuBean?) {
        menuBean?.apply {
            if (StringUtils.isEmpty(routeUrl)) {
                ToastUtil.show(mContext, "敬请期待")
            } else {
                jump2H5(mContext, routeUrl)
            }
        }
    }

    /**
     * Builds the dialog labels from each menu's value in list order, so the clicked position
     * indexes straight back into menuList. The dialog title embeds the item name.
     */
    private fun showSelectRoleDialog(title: String, menuList: List<MenuBean>) {
        val tags = mutableListOf<String>()
        for (i in 0 until menuList.size) {
            menuList.let { tags.add(it[i].value) }
        }
        val dialog = SelectDialog(SelectDialog.Builder(this).apply {
            this.title = "请选择${title}对应的职务"
            items = tags
            listener = object : OnItemClickListener {
                override fun onItemClick(view: Any?, position: Int) {
                    menuList.let {
                        jumpDetailPage(it[position])
                    }
                }
            }
        })
        dialog.show()
    }


    /**
     * Only the phone view is handled; clicks from other ids are ignored.
     */
    override fun onClick(v: View) {
        when(v.id) {
            R.id.phone -> {
                SettingActivity.start(this)
            }
        }
    }
}
