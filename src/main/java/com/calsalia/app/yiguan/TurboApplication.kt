/*
 * Sets up the application process: it builds the shared HTTP client for RxHttp and does the
 * main-process setup once the base class calls in. Setup order matters: onMainProcessInit assigns
 * eventInstance before anything reads eventViewModel, initializes Fresco, and runs sdkInit only
 * when the stored privacy flag is true. It then registers itself as a process lifecycle observer,
 * so speech playback is paused when the whole app goes to the background. attachBaseContext and
 * onCreate wrap their super calls in instrumentation begin and end markers.
 */
package com.calsalia.app.yiguan

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.chuckerteam.chucker.api.ChuckerCollector
import com.chuckerteam.chucker.api.ChuckerInterceptor
import com.chuckerteam.chucker.api.RetentionManager
import com.calsalia.app.yiguan.viewmodel.EventViewModel
import com.calsalia.library.baselib.core.BaseApplication
import com.calsalia.library.baselib.ext.mmkv
import com.calsalia.library.baselib.net.HeadInterceptor
import com.calsalia.library.baselib.net.NetHttpClient
import com.calsalia.library.net.interception.LogInterceptor
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSInstrumented
import com.networkbench.agent.impl.instrumentation.NBSOkHttp3Instrumentation
import com.facebook.drawee.backends.pipeline.Fresco
import app.voice.tts.TtsManager
import rxhttp.RxHttpPlugins

@NBSInstrumented
class TurboApplication : BaseApplication(), LifecycleObserver {

    override fun initNetWork() {
        //创建网络请求对象并添加头拦截器、Log拦截器,还可添加其它拦截器..
        val collector = ChuckerCollector(
            context = applicationContext,
            // Toggles visibility of the push notification
            showNotification = false,
            retentionPeriod = RetentionManager.Period.ONE_HOUR
        )

        // Application interceptors run in the order they are added, so logging and Chucker capture
        // see the request after HeadInterceptor has had its turn.
        val okHttpClient = NetHttpClient.getDefaultOkHttpClient()
            .addInterceptor(HeadInterceptor())
            .addInterceptor(LogInterceptor())
            .addInterceptor(
                ChuckerInterceptor.Builder(applicationContext)
                    .collector(collector)
                    .build()
            )

        // RxHttp is initialized with the instrumented result of this builder, so requests sent
        // through RxHttp go through all three interceptors.
        RxHttpPlugins.init(NBSOkHttp3Instrumentation.builderInit(okHttpClient))
    }

    override fun onMainProcessInit() {
        super.onMainProcessInit()
        // The lazy eventViewModel reads this lateinit field, so any read before this line throws
        // UninitializedPropertyAccessException.
        eventInstance = appViewModelProvider[EventViewModel::class.java]
        Fresco.initialize(this)
        // The flag defaults to false when the key is absent; loginOut writes it back to true after
        // clearing storage, so sdkInit still runs on the next launch.
        if (mmkv.decodeBool("is_show_privacy", false)) {
            sdkInit()
        }
        // Observing the process lifecycle rather than a single activity makes ON_START and ON_STOP
        // mean the whole app entering the foreground or the background.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this);
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onForeground() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onBackground() {
        // Speech is paused, not released, so it can continue when the app returns; release happens
        // only in onTerminate.
        TtsManager.getInstance().pause()
    }

    override fun onTerminate() {
        super.onTerminate()
        // The observer registration and the TTS engine are released here, mirroring the setup in
        // onMainProcessInit and onBackground.
        ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
        TtsManager.getInstance().release()
    }

    companion object {
        /**
         * Assigned only in onMainProcessInit; the lazy eventViewModel in TurboApplicationKt caches
         * it on first read.
         */
        lateinit var eventInstance: EventViewModel
    }


    override fun attachBaseContext(base: Context) {
        // The begin and end markers bracket the super call, so the instrumentation covers exactly
        // the base-class work.
        NBSAppInstrumentation.attachBaseContextBeginIns(base)
        super.attachBaseContext(base)
        NBSAppInstrumentation.attachBaseContextEndIns()
    }


    override fun onCreate() {
        NBSAppInstrumentation.applicationCreateBeginIns()
        super.onCreate()
        NBSAppInstrumentation.applicationCreateEndIns()
    }

}
