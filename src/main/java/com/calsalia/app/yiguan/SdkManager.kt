/*
 * Top-level functions that initialize third-party SDKs. sdkInit runs them in a fixed order: Maia,
 * router, Zhuge, Bugly, then OpenInstall. Bugly and Zhuge read user identity from MMKV
 * ("user_mobile", "user_id", "select_role_info"), so they report whatever was stored before the
 * call. initOpenInstall may throw IllegalArgumentException; because it runs last, the earlier SDKs
 * are already set up when it does.
 */
package com.calsalia.app.yiguan

import android.app.ActivityManager
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.webkit.WebSettings

import com.calsalia.app.maia.base.common.http.HttpConfig
import com.calsalia.app.maia.base.common.http.HttpLogLevel
import com.calsalia.app.maia.base.common.http.WebKitConfig
import com.calsalia.app.maia.base.common.image.ImageConfig
import com.calsalia.app.maia.biz.container.Maia
import com.calsalia.app.maia.stats.biz.manager.StatisticsManager
import com.calsalia.app.yiguan.data.response.RoleItemBean
import com.calsalia.library.baselib.core.BaseApplication
import com.calsalia.library.baselib.core.getAppContext
import com.calsalia.library.baselib.ext.getAppVersion
import com.calsalia.library.baselib.ext.getMmkv
import com.calsalia.library.baselib.ext.getPackageNameName
import com.calsalia.library.net.interception.logging.util.LogUtils
import com.tencent.bugly.crashreport.CrashReport
import com.zhuge.analysis.stat.ZhugeSDK

import app.auth.AppLoginInfo
import app.bridge.crash.BuglyCrashHandler
import app.install.InstallConfiguration
import app.install.InstallInitTask
import app.install.InstallSettings
import app.meta.MetaDataUtils
import app.router.RouterLauncher

import sdk.log.InstallLogger

import org.json.JSONObject

/**
 * 路由初始化
 */
fun initARouter() {
    RouterLauncher.init(getAppContext())
}

/**
 * 错误崩溃日志收集初始化
 */
fun initBugly(){
    // The mobile number is preferred as Bugly's user id. Without it, the int "user_id" is used,
    // and MMKV returns its default of 0 when that key is absent.
    val userMobile = getMmkv().decodeString("user_mobile")
    val ua  = getAppContext()
    val strategy: CrashReport.UserStrategy? = CrashReport.UserStrategy(ua)
    strategy?.apply {
        setAppVersion(getAppVersion(BaseApplication.instance.applicationContext))
        setAppPackageName(getPackageNameName(BaseApplication.instance.applicationContext))
        setCrashHandleCallback(BuglyCrashHandler())
        // Both arguments are the same literal, so the release branch is the one that runs.
        if (TextUtils.equals("release", "release")) {
            // The third argument is Bugly's isDebug flag: false in this branch, true in the other.
            CrashReport.initCrashReport(
                ua.applicationContext,
                "YOUR_BUGLY_RELEASE_APP_ID",
                false,
                this
            )
        } else {
            CrashReport.initCrashReport(
                ua.applicationContext,
                "YOUR_BUGLY_DEBUG_APP_ID",
                true,
                this
            )
        }
    }

    if (!TextUtils.isEmpty(userMobile)) {
        CrashReport.setUserId(userMobile)
    } else {
        CrashReport.setUserId(getMmkv().decodeInt("user_id").toString())
    }
}

fun initMaia() {
    val config = HttpConfig.create()
        .apply {
            baseUrl = "https://api.example/biz-edge/biz/"
            // The later assignment wins, so logging is on at BODY level.
            loggerEnable = false
            loggerEnable = true
            logLevel = HttpLogLevel.BODY
            //https证书校验
            isSSLVerityEnable = true
            headerParams = HashMap<String, String>().apply {
                // The header value is the WebView default user agent for this device.
                put("User-Agent", WebSettings.getDefaultUserAgent(getAppContext())) //添加User-Agent
                put("X-Gaia-Api-Key", "YOUR_GAIA_API_KEY")
            }

        }

    val webkit = WebKitConfig.create()
        .apply {
            isLongClickCopy = true
            useX5Webkit = false
            enableX5 = false
            isShowBackTextForTitleBar = false
            loginInfo = AppLoginInfo()

        }

    val config1 = ImageConfig.create().apply {
        loadNetworkImageUseCache = true
    }
    // Set after the apply block but before the config is passed to enableWebKit, so the protocol
    // list is in place when WebKit is enabled.
    webkit.protocols = listOf("baiduboxlite")
    Maia.getInstance().init(getAppContext(), false)
        .enableHttp(config).enableWebKit(webkit).enablePush()
        .enableAPM().enableDxc().enableImage(config1).enableNFC()
}

/**
 * 一键拉起分析初始化
 */
fun initOpenInstall(){
    val context = getAppContext()
    val configuration = InstallConfiguration()
    val appKeyMeta = MetaDataUtils.getMetaData(context, "com.openinstall.APP_KEY")
    // A missing meta value or a failed conversion yields "", which the next check turns into an
    // IllegalArgumentException.
    val appKey = if (appKeyMeta != null) {
        try {
            appKeyMeta.toString()
        } catch (e: Exception) {
            ""
        }
    } else {
        ""
    }
    if (TextUtils.isEmpty(appKey)) {
        throw IllegalArgumentException("请在AndroidManifest.xml中配置OpenInstall提供的AppKey")
    }
    if (context == null) {
        throw IllegalArgumentException("context不能为空")
    }
    if (TextUtils.isEmpty(appKey)) {
        throw IllegalArgumentException("请前往OpenInstall控制台的 “Android集成” -> “Android应用配置” 中获取AppKey")
    }
    InstallLogger.debug("SDK Version : 2.5.3")

    // 只在主进程中初始化
    val myPid = android.os.Process.myPid()
    val activityManager = context.getSystemService("activity") as ActivityManager?
    var isMainProcess = false
    val processes = activityManager?.runningAppProcesses
    if (processes != null) {
        for (info in processes) {
            if (info.pid == myPid) {
                isMainProcess = context.applicationInfo.packageName == info.processName
                break
            }
        }
    }
    if (!isMainProcess) {
        InstallLogger.error("为了不影响数据的获取，请只在主进程中初始化 OpenInstall")
    }

    // Resolved once per process. A meta value counts as true only if it equals "true", ignoring
    // case, so "yes" gives false. A missing value defaults to true.
    if (InstallSettings.encrypt == null) {
        val encryptMeta = MetaDataUtils.getMetaData(context, "com.openinstall.ENCRYPT")
        val encrypt = if (encryptMeta != null) {
            try {
                encryptMeta.toString().toBoolean()
            } catch (e: Exception) {
                true
            }
        } else {
            true
        }
        InstallSettings.encrypt = encrypt
    }

    val b = InstallInitTask(context, configuration, appKey)
    val handle = Handler(Looper.getMainLooper())
    // Runs the task at once on the main thread. Otherwise it is posted to a main-looper Handler,
    // so it always executes on the main thread.
    if (Looper.myLooper() === Looper.getMainLooper()) {
        b.run()
    } else {
        InstallLogger.warn("非UI线程调用初始化，可能影响数据获取")
        handle.post(b)
    }
}

/**
 * 初始化诸葛所有数据统计上传
 */
fun initZhuGe() {
    // All Zhuge setup runs in this try; a failure is only logged and does not stop sdkInit.
    try {
        StatisticsManager().init(BaseApplication.getInstance(), null)

        val userId = getMmkv().decodeInt("user_id")

        val userData = JSONObject()
        userData.put("userid", userId)
        // The role id is added whenever role info is stored; roleName is added only when it is
        // non-empty.
        val info = getMmkv().decodeParcelable("select_role_info", RoleItemBean::class.java, null)
        if (info != null) {
            info?.let {
                userData.put("roleId", it.roleId)
                if (!TextUtils.isEmpty(it.roleName)) {
                    userData.put("roleName", it.roleName)
                }
            }
        }
        val zhuge = ZhugeSDK.getInstance()
        // The user is identified by the "user_id" value as a string, which is "0" when none is
        // stored.
        zhuge.identify(BaseApplication.getInstance(), userId.toString(), userData)
        // Logging and debug mode are switched on unconditionally.
        zhuge.openLog()
        zhuge.openDebug()
    }catch (e:Exception){
        LogUtils.e("e:${e.message}")
    }

}

/**
 * 统一sdk初始化
 */
fun sdkInit(){
    // Maia runs first, and OpenInstall runs last because it can throw.
    initMaia()
    initARouter()
    initZhuGe()
    initBugly()
    initOpenInstall()
}
