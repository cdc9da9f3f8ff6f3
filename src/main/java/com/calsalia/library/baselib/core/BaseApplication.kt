/*
 * Application base that keeps a process-wide ViewModelStore and records the static instance. It
 * initializes MMKV and tracks open activities in every process, then runs network and module setup
 * only in the main process. ActivityTracker keeps activityStack ordered so that its last element
 * is the most recently created or resumed activity. The companion exposes the instance that
 * appContext and getAppContext read.
 */
package com.calsalia.library.baselib.core

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Process
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import com.calsalia.library.baselib.ext.activityStack
import com.tencent.mmkv.MMKV

/**
 * 全局上下文
 */
val appContext: BaseApplication get() = BaseApplication.getInstance()

/**
 * 基础Application：持有全局ViewModel，主进程中初始化网络与各模块
 */
open class BaseApplication : Application(), ViewModelStoreOwner {

    private val appViewModelStore by lazy { ViewModelStore() }

    /**
     * 应用级ViewModel，整个应用共享同一实例
     */
    val appViewModelProvider: ViewModelProvider by lazy {
        // Backed by appViewModelStore through getViewModelStore, and builds models with the
        // AndroidViewModelFactory.
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(this))
    }

    override fun getViewModelStore(): ViewModelStore = appViewModelStore

    override fun onCreate() {
        super.onCreate()
        // Assigned first so that appContext works for everything below, including the init hooks.
        app = this
        MMKV.initialize(this)
        registerActivityLifecycleCallbacks(ActivityTracker)
        val processName = currentProcessName()
        // 仅主进程初始化网络和业务模块（子进程名为 包名:xxx）
        if (processName == null || !processName.contains(':')) {
            initNetWork()
            onMainProcessInit()
        }
    }

    /**
     * 初始化网络请求
     */
    open fun initNetWork() {}

    /**
     * 主进程初始化
     */
    open fun onMainProcessInit() {}

    private fun currentProcessName(): String? {
        // Android P and later report the name directly; older versions scan the running processes
        // for this pid.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) return getProcessName()
        val am = getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        return am?.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }?.processName
    }

    /**
     * 记录打开中的Activity，栈顶即当前Activity
     */
    private object ActivityTracker : ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            activityStack.add(activity)
        }

        override fun onActivityResumed(activity: Activity) {
            // 回到前台的Activity移到栈顶
            if (activityStack.lastOrNull() !== activity && activityStack.remove(activity)) activityStack.add(activity)
        }

        override fun onActivityDestroyed(activity: Activity) {
            activityStack.remove(activity)
        }

        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    }

    companion object {
        /**
         * Reading instance or getInstance() before onCreate throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var app: BaseApplication

        val instance: BaseApplication
            @JvmName("instance") get() = app

        @JvmStatic
        fun getInstance(): BaseApplication = app
    }
}
