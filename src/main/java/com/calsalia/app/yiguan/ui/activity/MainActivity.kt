/*
 * Main screen with five pages in a swipe-disabled ViewPager2 that the bottom navigation bar
 * drives. Tabs change pages through switchItem, and the page callback keeps the checked tab in
 * step. Startup does four things: checks storage permissions, then runs the version check and any
 * pending bridge URL, starts a screen-off receiver that pauses TTS, and shows a floating button
 * for the network inspector. View model LiveData drives the message badge, an invitation dialog
 * and data reloads. isFirst is shared by onResume and the permission callbacks; the receiver
 * registered in initView is removed in onDestroy.
 */
package com.calsalia.app.yiguan.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import androidx.viewpager2.widget.ViewPager2

import com.chuckerteam.chucker.api.Chucker
import com.lzf.easyfloat.EasyFloat
import com.lzf.easyfloat.enums.ShowPattern
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.hjq.permissions.ManifestRegisterException
import com.calsalia.app.maia.base.util.StringUtils
import com.calsalia.app.maia.base.util.ToastUtils
import com.calsalia.app.maia.dxc.util.DxcUtils
import com.calsalia.app.maia.webkit.common.BundleHandlerContainer
import com.calsalia.app.yiguan.R
import com.calsalia.app.yiguan.data.block.JPushBlock
import com.calsalia.app.yiguan.manager.CheckAppVersion
import com.calsalia.app.yiguan.ui.adapter.HomePageAdapter
import com.calsalia.app.yiguan.viewmodel.MainViewModel
import com.calsalia.library.baselib.base.BaseVmActivity
import com.calsalia.library.baselib.core.BaseApplication
import com.calsalia.library.baselib.ext.getMmkv
import com.calsalia.library.baselib.ext.toStartActivity
import com.calsalia.library.net.interception.logging.util.LogUtils
import com.calsalia.library.widget.immersionbar.ImmersionBar
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSInstrumented
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine

import analytics.track.EventTracker
import app.bridge.SingletonState as AppManager
import app.bridge.PageBridgeHandler
import app.util.CommonUtils2 as CommonUtils
import app.voice.tts.ScreenListener
import app.voice.tts.TtsManager
import lib.permissions.core.DefaultPermissionInterceptor
import lib.permissions.core.PermissionCallback
import lib.permissions.core.PermissionConfig
import lib.permissions.core.PermissionConstants
import lib.permissions.core.PermissionRequester
import widget.dialog.OnWeakClickListener
import widget.dialog.WeakDialog

import kotlinx.android.synthetic.main.activity_main.*

import java.io.IOException

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

/**
 * The annotation pairs with the instrumentation agent calls that wrap the lifecycle methods below;
 * layoutId defaults to the main layout and is only read by getLayoutId.
 */
@NBSInstrumented
class MainActivity(private val layoutId: Int = R.layout.activity_main) :
    BaseVmActivity<MainViewModel>() {
    /**
     * Time in ms of the last back press that showed the exit toast. Starting at 0 makes the first
     * press always exceed the 2000 ms window.
     */
    private var firstClick: Long = 0
    /**
     * The only permissions checkPermission checks, passed through concatArrays before use.
     */
    private val permissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    /**
     * Makes the first onResume skip its reloads, since initData and the view setup already load
     * that data. Both permission callbacks set it back to true, so the resume that follows the
     * permission request skips them too.
     */
    private var isFirst = true

    /**
     * Built on the application context. The receiver is registered and unregistered on that
     * context, not on the activity.
     */
    private val screenListener: ScreenListener = ScreenListener(BaseApplication.getInstance())

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        JPushBlock.setAlias()
    }

    companion object {
        const val SELECT_INDEX = "SELECT_INDEX"

        /**
         * Puts the tab index in the extras under SELECT_INDEX, where onCreate or onNewIntent reads
         * it into switchItem. For example, start(ctx, INDEX_MESSAGE) stores 3 and opens page 3; an
         * index outside 0..4 leaves the pager where it is.
         */
        fun start(context: Context, index: Int) {
            val bundle = Bundle()
            bundle.putInt(SELECT_INDEX, index)
            toStartActivity(context, MainActivity::class.java, bundle)
        }

        /**
         * These indices are both pager positions and bottom menu positions. The badge code also
         * hard-codes child 3, which is the INDEX_MESSAGE tab.
         */
        const val INDEX_HOME: Int = 0
        const val INDEX_PROJECT: Int = 1
        const val INDEX_TEAM: Int = 2
        const val INDEX_MESSAGE: Int = 3
        const val INDEX_MINE: Int = 4
        var messageSelected = 0
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Every touch goes to DxcUtils first; normal dispatch and its result are unchanged.
        DxcUtils.bindDispatchTouchEvent(ev)
        return super.dispatchTouchEvent(ev)
    }

    override fun getLayoutId(): Int = layoutId

    /**
     * Also called by the notifyRefresh observer and by every onResume after the first.
     */
    override fun initData() {
        mViewModel.getCurrentUserInfo()
    }

    /**
     * With swiping off, pages change only through tab taps or switchItem.
     */
    override fun initListener() {
        bnv_home.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
        vp2_home.isUserInputEnabled = false
        vp2_home.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Checking the item here does not fire the navigation listener, so programmatic
                // switches skip tracking and DxcUtils calls. getItem(position) depends on menu
                // order matching page order.
                bnv_home.menu.getItem(position).isChecked = true
            }
        })
        // The cast needs each tab's view to carry its menu item id; otherwise findViewById returns
        // null or a different type and the cast throws.
        val menu: Menu = bnv_home.menu
        for (i in 0 until menu.size()) {
            val item: MenuItem = menu.getItem(i)
            (findViewById<View>(item.itemId) as BottomNavigationItemView)
                .setOnLongClickListener {
                    //消费长按事件，不做处理
                    true
                }
        }
    }

    override fun initObserver() {
        super.initObserver()
        mViewModel.apply {
            // A count of zero or below removes the badge; any positive count shows the dot.
            unReadMsgCount.observe(
                this@MainActivity
            ) { count ->
                if (count > 0) showBadgeCount(count) else removeBadgeCount()
            }
            invitationInfo.observe(
                this@MainActivity
            ) {
                // A null or already accepted invitation shows nothing. Every other emission builds
                // and shows a new dialog.
                if (null == it || it!!.acceptStatus) return@observe
                // Any exception from building or showing the dialog is only logged, so the
                // observer stays active for later emissions.
                try {
                    WeakDialog(WeakDialog.Builder(mContext).apply {
                        title = it.inviteDesc
                        canceledOnTouchOutside = true
                        negativeText = "拒绝"
                        // The negative button calls dealWithInvitation with false and the positive
                        // one with true, both using this invitation's id.
                        negativeListener = OnWeakClickListener { _, _ -> dealWithInvitation(it.id, false) }
                        positiveText = "接受并切换"
                        positiveListener = OnWeakClickListener { _, _ -> dealWithInvitation(it.id, true) }
                    }).show()
                } catch (e: Exception) {
                    LogUtils.e("e=${e.message}")
                }
            }
            // Any non-empty value reloads user info and invitation info.
            notifyRefresh.observe(this@MainActivity) {
                if (StringUtils.isNotEmpty(it)) {
                    initData()
                    mViewModel.getInvitationInfo()
                }
            }
            // The value is ignored. Any emission, including the timestamp onNewIntent posts for
            // the Mine tab, re-fetches the unread count.
            notifyChildFragmentRefresh.observe(this@MainActivity, {
                mViewModel.getUnreadMsgCount()
            })
        }
    }

    /**
     * The adapter is set before setCurrentItem so there is a page to select. checkPermission may
     * go straight on to the version check and push handling.
     */
    override fun initView(savedInstanceState: Bundle?) {
        registerWebViewHandler()
        ImmersionBar.with(this).statusBarDarkFont(true).init()
        with(mTitleBar.leftView) { visibility = View.GONE }
        // A null tint list makes the icons draw with their own drawable colors instead of the
        // selected and unselected tint.
        bnv_home.itemIconTintList = null
        vp2_home.adapter = HomePageAdapter(this)
        vp2_home.setCurrentItem(0, true)
        // A limit of 5 with five pages keeps every page created and alive once built.
        vp2_home.offscreenPageLimit = 5
        checkPermission()
        screenObserver()
        mViewModel.getUnreadMsgCount()
        initFloatView()
    }

    /**
     * The float shows only on this activity, at the left edge and half the screen height. Its
     * callback chain ends with a click calling launchChucker.
     */
    private fun initFloatView() {
        EasyFloat.with(this)
            .setShowPattern(ShowPattern.CURRENT_ACTIVITY)
            .setLocation(0, resources.displayMetrics.heightPixels / 2)
            .setLayout(R.layout.layout_float_chucker, null)
            .registerCallback(FloatViewAction(this))
            .show()
    }


    /**
     * Every branch switches pages without animation. The message tab clears the badge and shows
     * DxcUtils with the stored mobile number; every other branch dismisses it. The home tab also
     * re-fetches invitation info, and an unknown id falls back to home.
     */
    private val mOnNavigationItemSelectedListener =
        BottomNavigationView.OnNavigationItemSelectedListener {
            when (it.itemId) {
                R.id.navigation_home -> {
                    mViewModel.getInvitationInfo()
                    switchItem(INDEX_HOME)
                    DxcUtils.dismiss()
                    EventTracker.track("Click_Home_Tab_20211105")
                }

                R.id.navigation_project -> {
                    DxcUtils.dismiss()
                    switchItem(INDEX_PROJECT)
                    EventTracker.track("Click_Project_Tab_20211105")
                }

                R.id.navigation_team -> {
                    DxcUtils.dismiss()
                    switchItem(INDEX_TEAM)
                    EventTracker.track("Click_Team_Manager_Tab_20211105")
                }

                R.id.navigation_message -> {
                    removeBadgeCount()
                    switchItem(INDEX_MESSAGE)
                    // If no mobile number is stored, the empty default is passed.
                    DxcUtils.show("", getMmkv().decodeString("user_mobile", ""), "", null, null)
                    EventTracker.track("Click_Message_Tab_20211105")
                }

                R.id.navigation_mine -> {
                    DxcUtils.dismiss()
                    switchItem(INDEX_MINE)
                    EventTracker.track("Click_Mine_Tab_20211105")
                }
                else -> {
                    DxcUtils.dismiss()
                    switchItem(INDEX_HOME)
                    EventTracker.track("Click_Home_Tab_20211105")
                }

            }
            // Returning true for every id lets the tapped item become checked.
            true
        }

    private fun switchItem(index: Int) {
        // Only 0..4 is accepted, so a bad extra such as 7 changes nothing. The page callback then
        // checks the matching tab.
        if (index >= 0 && index <= 4) {
            vp2_home.setCurrentItem(index, false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Tracing starts before super.onCreate so the base class setup falls inside the trace.
        NBSTraceEngine.startTracing(this.javaClass.name)
        super.onCreate(savedInstanceState)
        // After initListener, so the page callback also checks the matching bottom tab.
        switchItem(intent.getIntExtra(SELECT_INDEX, INDEX_HOME))
        NBSAppInstrumentation.activityCreateEndIns()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent replaces the stored intent, so later getIntent reads the new extras; a missing
        // extra defaults to INDEX_HOME.
        setIntent(intent)
        val intent = this.intent
        if (intent != null) {
            val checkedIndex = intent.getIntExtra(SELECT_INDEX, INDEX_HOME)
            if (checkedIndex == INDEX_MINE) {
                // A timestamp string differs on each call, so observers of
                // notifyChildFragmentRefresh always receive a new value.
                mViewModel.notifyChildFragmentRefresh.value = System.currentTimeMillis().toString()
            }
            switchItem(checkedIndex)
        }
    }

    override fun onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.javaClass.getName())
        super.onResume()
        // Only resumes after the first reload invitation info and user info. The token refresh
        // runs on every resume.
        if (!isFirst) {
            mViewModel.getInvitationInfo()
            initData()
        }
        isFirst = false
        refreshToken()

        NBSAppInstrumentation.activityResumeEndIns()
    }

    override fun onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.javaClass.getName())
        super.onRestart()
        NBSAppInstrumentation.activityRestartEndIns()
    }

    override fun onStart() {
        // Start and stop are reported to the agent's app state monitor by class name.
        NBSApplicationStateMonitor.getInstance().activityStarted(this.javaClass.getName())
        super.onStart()
        NBSAppInstrumentation.activityStartEndIns()

    }

    override fun onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.javaClass.getName())
        super.onStop()
    }

    private fun dealWithInvitation(inviteId: Int, acceptStatus: Boolean) {
        mViewModel.dealWithInvitation(inviteId, acceptStatus)
    }

    /**
     * Called from the floating view's click listener.
     */
    fun launchChucker() {
        startActivity(Chucker.getLaunchIntent(this))
    }

    private fun checkAppVersion() {
        // When the version check calls back, invitation info is fetched. After a full grant, that
        // is how the invitation dialog gets its data.
        CheckAppVersion(object : CheckAppVersion.UpDataListener {
            override fun callBack() {
                mViewModel.getInvitationInfo()
            }
        }).upDate()
    }

    private fun checkPermission() {
        // If both storage permissions are already held, the else branch goes straight to
        // onAllPermissionGrant. Otherwise the code builds a request list, checks the activity's
        // state, runs debug-only checks, adds companion permissions on older OS versions, and then
        // reports a grant or sends a request.
        if (!CommonUtils.hasAllPermissions(this, CommonUtils.concatArrays(permissions))) {
            val requested = CommonUtils.concatArrays(permissions)
            val denied = ArrayList<String>(requested.size)
            // Below M the loop is skipped and denied stays empty.
            if (CommonUtils.isAtLeastM()) {
                for (permission in requested) {
                    if (!CommonUtils.hasPermission(this, permission)) {
                        denied.add(permission)
                    }
                }
            }
            // Null when nothing was found denied.
            val deniedPermissions: ArrayList<String>? = if (denied.isEmpty()) null else ArrayList(denied)
            val callback = object : PermissionCallback {
                // Only a full grant runs the version check and push handling; a partial grant does
                // nothing more.
                override fun onGranted(
                    permissions: MutableList<String>?,
                    all: Boolean
                ) {
                    isFirst = true
                    if (all) onAllPermissionGrant()
                }

                // A denial skips the version check and push handling and only fetches invitation
                // info.
                override fun onDenied(permissions: MutableList<String>?, never: Boolean) {
                    isFirst = true
                    mViewModel.getInvitationInfo()
                }
            }
            // The interceptor and the debug flag live in shared PermissionConfig. They are filled
            // only when unset, so later calls reuse the first values.
            if (PermissionConfig.interceptor == null) {
                PermissionConfig.interceptor = DefaultPermissionInterceptor()
            }
            val interceptor = PermissionConfig.interceptor
            val permissionList = ArrayList<String>(deniedPermissions!!)
            if (PermissionConfig.debugMode == null) {
                // Comes from this app's FLAG_DEBUGGABLE. In a release build it is false, so the
                // checks below that are gated on it are skipped and bad states just return.
                PermissionConfig.debugMode = (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
            }
            val debugMode: Boolean = PermissionConfig.debugMode

            //查找宿主 Activity
            var context: Context? = this
            var activity: Activity? = null
            // Unwraps ContextWrapper base contexts until an Activity appears. Here the start
            // context is this activity, so the loop stops on its first pass.
            while (context != null) {
                if (context is Activity) {
                    activity = context
                    break
                }
                context = if (context is ContextWrapper) context.baseContext else null
            }
            // These early returns never invoke the callback, so neither onAllPermissionGrant nor
            // the invitation fetch runs.
            if (activity == null) {
                if (debugMode) {
                    throw IllegalArgumentException("The instance of the context must be an activity object")
                }
                return
            }
            if (activity.isFinishing) {
                if (debugMode) {
                    throw IllegalStateException("The activity has been finishing, please manually determine the status of the activity")
                }
                return
            }
            if (activity.isDestroyed) {
                if (debugMode) {
                    throw IllegalStateException("The activity has been destroyed, please manually determine the status of the activity")
                }
                return
            }

            if (permissionList.isEmpty()) {
                if (debugMode) {
                    throw IllegalArgumentException("The requested permission cannot be empty")
                }
                return
            }
            // Reads every String field of PermissionConstants by reflection with a null receiver,
            // so the fields must be static. Any requested permission not among those values
            // throws; a class with no declared fields skips the check.
            if (debugMode) {
                val allPermissions = ArrayList<String>()
                val declaredFields = PermissionConstants::class.java.declaredFields
                if (declaredFields.isNotEmpty()) {
                    for (field in declaredFields) {
                        if (String::class.java == field.type) {
                            try {
                                allPermissions.add(field.get(null) as String)
                            } catch (e: IllegalAccessException) {
                                e.printStackTrace()
                            }
                        }
                    }
                    for (permission in permissionList) {
                        if (!allPermissions.contains(permission)) {
                            throw IllegalArgumentException("The $permission is not a dangerous permission or special permission")
                        }
                    }
                }
            }

            if (debugMode) {
                if (permissionList.contains("android.permission.MANAGE_EXTERNAL_STORAGE")
                    || permissionList.contains("android.permission.READ_EXTERNAL_STORAGE")
                    || permissionList.contains("android.permission.WRITE_EXTERNAL_STORAGE")
                ) {
                    // The ScopedStorage meta-data value is parsed as a boolean; a missing key or
                    // missing package gives false.
                    var scopedStorage: Boolean
                    try {
                        val metaData = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData
                        scopedStorage = if (metaData != null && metaData.containsKey("ScopedStorage")) {
                            metaData.get("ScopedStorage").toString().toBoolean()
                        } else {
                            false
                        }
                    } catch (e: PackageManager.NameNotFoundException) {
                        e.printStackTrace()
                        scopedStorage = false
                    }
                    //获取当前 apk 在 AssetManager 中的 cookie
                    val assetManager = assets
                    val sourceDir = applicationInfo.sourceDir
                    // First tries the hidden addOverlayPath, which returns the apk's cookie. If
                    // that fails, it finds sourceDir in getApkPaths and uses the 1-based position:
                    // a match at index 0 gives cookie 1. A cookie of 0 means the apk was not
                    // found, and the manifest check is skipped.
                    var cookie = 0
                    try {
                        cookie = assetManager.javaClass.getDeclaredMethod("addOverlayPath", String::class.java)
                            .invoke(assetManager, sourceDir) as Int
                    } catch (e: Exception) {
                        try {
                            e.printStackTrace()
                            @Suppress("UNCHECKED_CAST")
                            val apkPaths = assetManager.javaClass.getDeclaredMethod("getApkPaths")
                                .invoke(assetManager) as Array<String>?
                            if (apkPaths != null) {
                                for (i in apkPaths.indices) {
                                    if (apkPaths[i] == sourceDir) {
                                        cookie = i + 1
                                        break
                                    }
                                }
                            }
                        } catch (e1: Exception) {
                            e1.printStackTrace()
                        }
                    }
                    if (cookie != 0) {
                        try {
                            val parser = assets.openXmlResourceParser(cookie, "AndroidManifest.xml")
                            // Skips parser events until the application start tag, reads its
                            // android-namespace requestLegacyExternalStorage flag (default false),
                            // and then breaks.
                            while (parser.eventType != XmlPullParser.END_DOCUMENT) {
                                if (parser.eventType != XmlPullParser.START_TAG || "application" != parser.name) {
                                    parser.next()
                                    continue
                                }
                                val targetSdkVersion = applicationInfo.targetSdkVersion
                                val requestLegacyExternalStorage = parser.getAttributeBooleanValue(
                                    "http://schemas.android.com/apk/res/android",
                                    "requestLegacyExternalStorage", false
                                )
                                // Example: target 30, no legacy flag, ScopedStorage absent. The
                                // check sees 30 ≥ 29 and !scopedStorage, so it throws.
                                if (targetSdkVersion >= 29 && !requestLegacyExternalStorage
                                    && (permissionList.contains("android.permission.MANAGE_EXTERNAL_STORAGE")
                                            || !scopedStorage)
                                ) {
                                    throw IllegalStateException("Please register the android:requestLegacyExternalStorage=\"true\" attribute in the manifest file")
                                }
                                // This check is reached only with the legacy flag set, because
                                // without it the previous rule already throws whenever
                                // scopedStorage is false.
                                if (targetSdkVersion >= 30
                                    && !permissionList.contains("android.permission.MANAGE_EXTERNAL_STORAGE")
                                    && !scopedStorage
                                ) {
                                    throw IllegalArgumentException("Please adapt the scoped storage, or use the MANAGE_EXTERNAL_STORAGE permission")
                                }
                                break
                            }
                            // The parser is closed only when the loop ends normally.
                            parser.close()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        } catch (e: XmlPullParserException) {
                            e.printStackTrace()
                        }
                    }
                }
                // On target 31 or higher, fine location must come with coarse. A request with
                // background location must include fine location when it has coarse, and may hold
                // nothing but the three location permissions.
                if (applicationInfo.targetSdkVersion >= 31
                    && permissionList.contains("android.permission.ACCESS_FINE_LOCATION")
                    && !permissionList.contains("android.permission.ACCESS_COARSE_LOCATION")
                ) {
                    throw IllegalArgumentException("If your app targets Android 12 or higher and requests the ACCESS_FINE_LOCATION runtime permission, you must also request the ACCESS_COARSE_LOCATION permission. You must include both permissions in a single runtime request.")
                }
                if (permissionList.contains("android.permission.ACCESS_BACKGROUND_LOCATION")) {
                    if (permissionList.contains("android.permission.ACCESS_COARSE_LOCATION")
                        && !permissionList.contains("android.permission.ACCESS_FINE_LOCATION")
                    ) {
                        throw IllegalArgumentException("The application for background location permissions must include precise location permissions")
                    }
                    for (permission in permissionList) {
                        if ("android.permission.ACCESS_FINE_LOCATION" != permission
                            && "android.permission.ACCESS_COARSE_LOCATION" != permission
                            && "android.permission.ACCESS_BACKGROUND_LOCATION" != permission
                        ) {
                            throw IllegalArgumentException("Because it includes background location permissions, do not apply for permissions unrelated to location")
                        }
                    }
                }
                // The first matching group wins. A list holding both MANAGE_EXTERNAL_STORAGE and
                // ACCESS_BACKGROUND_LOCATION needs 30, and the two storage permissions here fall
                // to the default of 23.
                val minTargetSdkVersion = if (permissionList.contains("android.permission.BLUETOOTH_SCAN")
                    || permissionList.contains("android.permission.BLUETOOTH_CONNECT")
                    || permissionList.contains("android.permission.BLUETOOTH_ADVERTISE")
                ) {
                    31
                } else if (permissionList.contains("android.permission.MANAGE_EXTERNAL_STORAGE")) {
                    30
                } else if (permissionList.contains("android.permission.ACCEPT_HANDOVER")) {
                    28
                } else if (permissionList.contains("android.permission.ACCESS_BACKGROUND_LOCATION")
                    || permissionList.contains("android.permission.ACTIVITY_RECOGNITION")
                    || permissionList.contains("android.permission.ACCESS_MEDIA_LOCATION")
                ) {
                    29
                } else if (permissionList.contains("android.permission.REQUEST_INSTALL_PACKAGES")
                    || permissionList.contains("android.permission.ANSWER_PHONE_CALLS")
                    || permissionList.contains("android.permission.READ_PHONE_NUMBERS")
                ) {
                    26
                } else {
                    23
                }
                if (applicationInfo.targetSdkVersion < minTargetSdkVersion) {
                    throw RuntimeException("The targetSdkVersion SDK must be $minTargetSdkVersion or more")
                }
            }

            // Before S, BLUETOOTH_SCAN also needs coarse location, so it is added to the request.
            if (!CommonUtils.isAtLeastS() && permissionList.contains("android.permission.BLUETOOTH_SCAN")
                && !permissionList.contains("android.permission.ACCESS_COARSE_LOCATION")
            ) {
                permissionList.add("android.permission.ACCESS_COARSE_LOCATION")
            }
            if (!CommonUtils.isAtLeastS() && permissionList.contains("android.permission.BLUETOOTH_SCAN")) {
                permissionList.add("android.permission.ACCESS_COARSE_LOCATION")
            }
            // This rule is not gated on debugMode, so mixing MANAGE with READ or WRITE storage
            // always throws. Below R, the legacy read and write permissions are requested in
            // MANAGE's place.
            if (permissionList.contains("android.permission.MANAGE_EXTERNAL_STORAGE")) {
                if (permissionList.contains("android.permission.READ_EXTERNAL_STORAGE")
                    || permissionList.contains("android.permission.WRITE_EXTERNAL_STORAGE")
                ) {
                    throw IllegalArgumentException("If you have applied for MANAGE_EXTERNAL_STORAGE permissions, do not apply for the READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE permissions")
                }
                if (!CommonUtils.isAtLeastR()) {
                    permissionList.add("android.permission.READ_EXTERNAL_STORAGE")
                    permissionList.add("android.permission.WRITE_EXTERNAL_STORAGE")
                }
            }
            // Before O, READ_PHONE_NUMBERS also needs READ_PHONE_STATE; before Q,
            // ACTIVITY_RECOGNITION also needs BODY_SENSORS.
            if (!CommonUtils.isAtLeastO() && permissionList.contains("android.permission.READ_PHONE_NUMBERS")
                && !permissionList.contains("android.permission.READ_PHONE_STATE")
            ) {
                permissionList.add("android.permission.READ_PHONE_STATE")
            }
            if (!CommonUtils.isAtLeastQ() && permissionList.contains("android.permission.ACTIVITY_RECOGNITION")
                && !permissionList.contains("android.permission.BODY_SENSORS")
            ) {
                permissionList.add("android.permission.BODY_SENSORS")
            }

            //校验清单文件中是否注册了申请的权限
            if (debugMode) {
                // Reads the permissions the package requests in its manifest. Both a lookup
                // failure and an empty list throw ManifestRegisterException.
                var manifestPermissions: List<String>?
                try {
                    manifestPermissions = CommonUtils.asArrayList(
                        *(packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS).requestedPermissions ?: emptyArray())
                    )
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                    manifestPermissions = null
                }
                if (manifestPermissions == null || manifestPermissions.isEmpty()) {
                    throw ManifestRegisterException()
                }
                // Below API 24, applicationInfo.minSdkVersion is not available, so 23 is assumed.
                val minSdkVersion = if (Build.VERSION.SDK_INT >= 24) {
                    applicationInfo.minSdkVersion
                } else {
                    23
                }
                // When minSdk is below each threshold, a permission also needs its older
                // counterpart declared. Every permission except NOTIFICATION_SERVICE must itself
                // be declared.
                for (permission in permissionList) {
                    if (minSdkVersion < 31) {
                        if ("android.permission.BLUETOOTH_SCAN" == permission) {
                            if (!manifestPermissions.contains("android.permission.BLUETOOTH_ADMIN")) {
                                throw ManifestRegisterException("android.permission.BLUETOOTH_ADMIN")
                            }
                            if (!manifestPermissions.contains("android.permission.ACCESS_COARSE_LOCATION")) {
                                throw ManifestRegisterException("android.permission.ACCESS_COARSE_LOCATION")
                            }
                        }
                        if ("android.permission.BLUETOOTH_CONNECT" == permission
                            && !manifestPermissions.contains("android.permission.BLUETOOTH")
                        ) {
                            throw ManifestRegisterException("android.permission.BLUETOOTH")
                        }
                        if ("android.permission.BLUETOOTH_ADVERTISE" == permission
                            && !manifestPermissions.contains("android.permission.BLUETOOTH_ADMIN")
                        ) {
                            throw ManifestRegisterException("android.permission.BLUETOOTH_ADMIN")
                        }
                    }
                    if (minSdkVersion < 30 && "android.permission.MANAGE_EXTERNAL_STORAGE" == permission) {
                        if (!manifestPermissions.contains("android.permission.READ_EXTERNAL_STORAGE")) {
                            throw ManifestRegisterException("android.permission.READ_EXTERNAL_STORAGE")
                        }
                        if (!manifestPermissions.contains("android.permission.WRITE_EXTERNAL_STORAGE")) {
                            throw ManifestRegisterException("android.permission.WRITE_EXTERNAL_STORAGE")
                        }
                    }
                    if (minSdkVersion < 29 && "android.permission.ACTIVITY_RECOGNITION" == permission
                        && !manifestPermissions.contains("android.permission.BODY_SENSORS")
                    ) {
                        throw ManifestRegisterException("android.permission.BODY_SENSORS")
                    }
                    if (minSdkVersion < 26 && "android.permission.READ_PHONE_NUMBERS" == permission
                        && !manifestPermissions.contains("android.permission.READ_PHONE_STATE")
                    ) {
                        throw ManifestRegisterException("android.permission.READ_PHONE_STATE")
                    }
                    if ("android.permission.NOTIFICATION_SERVICE" != permission && !manifestPermissions.contains(permission)) {
                        throw ManifestRegisterException(permission)
                    }
                }
            }

            // Companion permissions may already be held. If the whole list is granted, the
            // interceptor reports a full grant without showing a request; otherwise a copy of the
            // list is requested.
            if (CommonUtils.hasAllPermissions(this, permissionList)) {
                interceptor.grantedPermissions(activity, callback, permissionList, true)
                return
            }
            PermissionRequester.request(activity, ArrayList(permissionList), interceptor, callback)
        } else {
            // Nothing was missing, so this goes straight to the grant path without calling the
            // callback.
            onAllPermissionGrant()
        }
    }

    private fun onAllPermissionGrant() {
        // The version check runs first, then the pending push action.
        checkAppVersion()
        processPushLaunchAction()
    }

    private fun processPushLaunchAction() {
        // SingletonState's name holds a pending bridge URL. It is cleared after handling, so each
        // URL opens only once.
        if (AppManager.getInstance().name != null) {
            CommonUtils.handleBridgeUrl(this, AppManager.getInstance().name)
            AppManager.getInstance().name = null
        }
    }

    private fun refreshToken() {
        // Nothing is sent when no refresh token is stored, since the default is empty.
        val token = getMmkv().decodeString("user_refresh_token", "")
        if (StringUtils.isNotEmpty(token)) {
            mViewModel.refreshToken(token)
        }
    }

    private fun registerWebViewHandler() {
        // The handler is registered only when the key is free, so a handler already under "yiguan"
        // is kept.
        if (BundleHandlerContainer.getInstance().registerHandler
                .get("yiguan") == null
        ) {
            BundleHandlerContainer.getInstance()
                .registerHandler("yiguan", PageBridgeHandler.INSTANCE)
        }
    }

    private fun removeBadgeCount() {
        (bnv_home.getChildAt(0) as BottomNavigationMenuView).apply {
            val menuItem = getChildAt(3) as BottomNavigationItemView
            removeMenuChild(menuItem)
        }
    }

    private fun removeMenuChild(badgeItemView: BottomNavigationItemView) {
        // The badge is assumed to be the item's third child, index 2, added by showBadgeCount. An
        // item with two or fewer children is left unchanged.
        if (badgeItemView.childCount > 2) {
            badgeItemView.removeView(badgeItemView.getChildAt(2))
        }
    }

    private fun screenObserver() {
        // Only screen-off does anything: it pauses TTS. Screen-on and user-present events are
        // ignored.
        screenListener.listener = object : ScreenListener.Listener {
            override fun onUserPresent() {
            }

            override fun onScreenOn() {
            }

            override fun onScreenOff() {
                TtsManager.getInstance().pause()
            }
        }
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_SCREEN_ON)
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        filter.addAction(Intent.ACTION_USER_PRESENT)
        screenListener.context.registerReceiver(screenListener.receiver, filter)
        //注册后立即回调当前屏幕状态
        if ((screenListener.context.getSystemService(Context.POWER_SERVICE) as PowerManager).isScreenOn) {
            screenListener.listener?.onScreenOn()
        } else {
            screenListener.listener?.onScreenOff()
        }
    }

    private fun showBadgeCount(noticeCount: Int) {
        val v = bnv_home.getChildAt(0) as BottomNavigationMenuView
        val menuItem = v.getChildAt(3) as BottomNavigationItemView
        // Any existing badge is removed first, so repeated counts never stack views. The count
        // only toggles the dot; the number itself is not shown.
        removeMenuChild(menuItem)
        val badgeView =
            LayoutInflater.from(this).inflate(R.layout.view_message_badge, v, false)
        menuItem.addView(badgeView)
        badgeView.findViewById<TextView>(R.id.tv_badge_dot).apply {
            visibility = if (noticeCount <= 0) View.GONE else View.VISIBLE
        }
    }

    /**
     * A back press more than 2000 ms after firstClick shows the toast, saves the time and returns
     * false without calling super. For example, presses at 10000 and 11500 ms are 1500 apart, so
     * the second one finishes. A press at 12500 ms would be 2500 after 10000 and would toast
     * again. Other keys go straight to super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                //两秒内再次按返回键退出，否则toast提示
                if (System.currentTimeMillis() - firstClick > 2000) {
                    ToastUtils.show(mContext, "再按一次退出应用")
                    firstClick = System.currentTimeMillis()
                    return false
                }
                finish()
            } catch (e: Exception) {
                LogUtils.d("e==" + e.message)
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in screenObserver; both use the listener's application
        // context.
        screenListener.context.unregisterReceiver(screenListener.receiver)
    }

}
