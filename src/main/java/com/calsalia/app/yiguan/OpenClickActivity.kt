/*
 * Handles a tap on a push notification. It reads the message JSON from the intent's data URI, or
 * from the "JMessageExtra" extra when there is none. It shows the message fields in a TextView,
 * reports the open to JPush and then routes onward from the n_extras JSON. A url there is either
 * handed to CommonUtils2.handleBridgeUrl or stored in SingletonState while the splash activity
 * opens. Missing data or any exception also falls back to the splash activity, and every path ends
 * with finish(). The lifecycle overrides wrap their super calls in NBS instrumentation hooks.
 */
package com.calsalia.app.yiguan

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import cn.jpush.android.api.JPushInterface

import com.calsalia.app.maia.base.util.JsonUtils
import com.calsalia.app.maia.base.util.StringUtils
import com.calsalia.app.yiguan.data.response.MsgExtraBean
import com.calsalia.library.baselib.core.getAppContext
import com.calsalia.library.net.interception.logging.util.LogUtils
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSInstrumented
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit

import app.util.CommonUtils2
import app.bridge.SingletonState

import org.json.JSONObject

@NBSInstrumented
class OpenClickActivity : AppCompatActivity() {

    @JvmField
    var _nbs_trace: NBSTraceUnit? = null

    /**
     * Assigned in onCreate after setContentView and before handleOpenClick reads it, so that order
     * must hold.
     */
    lateinit var tvPushMsg: TextView

    companion object {

        const val TAG = "OpenClickActivity"
        const val KEY_MESSAGE_EXTRA = "JMessageExtra"
        /**
         * 消息Id
         */
        const val KEY_MSG_ID = "msg_id"

        /**
         * rom类型
         */
        const val KEY_WHICH_PUSH_SDK = "rom_type"

        /**
         * 标题
         */
        const val KEY_TITLE = "n_title"

        /**
         * 内容
         */
        const val KEY_CONTENT = "n_content"

        /**
         * 扩展字段
         */
        const val KEY_EXTRAS = "n_extras"

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return super.onKeyDown(keyCode, event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Tracing starts before super.onCreate and ends after handleOpenClick, so the measured
        // span includes the push handling.
        NBSTraceEngine.startTracing(this.javaClass.name)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_push)
        tvPushMsg = findViewById(R.id.tv_push_msg)
        handleOpenClick()
        NBSAppInstrumentation.activityCreateEndIns()
    }

    /**
     * 获取平台
     */
    private fun getPushSDKName(whichPushSDK: Int): String {
        // Maps the rom_type code to a label. Code 7, any unknown code, and the 0 that optInt
        // returns when the key is missing all fall through to "jpush".
        return when (whichPushSDK) {
            1 -> "xiaomi"
            2 -> "huawei"
            3 -> "meizu"
            4 -> "oppo"
            5 -> "vivo"
            6 -> "asus"
            8 -> "fcm"
            else -> "jpush"
        }
    }

    /**
     * 处理点击Push
     */
    private fun handleOpenClick() {
        try {
            LogUtils.e(TAG, "用户点击打开了通知")
        var data: String ?= null

        // The data URI takes priority. The extras are consulted only when the URI is absent, which
        // leaves data null.
        if (intent.data != null) {
            data = getIntent().data.toString()
        }

        //获取自定义消息内容
        if (TextUtils.isEmpty(data) and (intent.extras != null)) {
            val extras = intent.extras
            data = extras!!.getString(KEY_MESSAGE_EXTRA)
        }
        LogUtils.e(TAG, "msg content is $data")
        // With no payload, the activity opens the splash screen and finishes without reporting the
        // click.
        if (TextUtils.isEmpty(data)) {
            CommonUtils2.launchSplashActivity(this)
            finish()
            return
        }
            data?.let {
                // Malformed JSON throws here and is caught below, which leads to the splash
                // screen. The opt* getters return "" or 0 for missing keys instead of throwing.
                val jsonObject = JSONObject(data)
                val msgId = jsonObject.optString(KEY_MSG_ID)
                val whichPushSDK = jsonObject.optInt(KEY_WHICH_PUSH_SDK)
                val title = jsonObject.optString(KEY_TITLE)
                val content = jsonObject.optString(KEY_CONTENT)
                val extras = jsonObject.optString(KEY_EXTRAS)

                val stringBuilder = StringBuilder()
                stringBuilder.append("msgId:")
                    .append(msgId)
                    .append("\n")
                    .append("title:")
                    .append(title)
                    .append("\n")
                    .append("content:")
                    .append(content)
                    .append("\n")
                    .append("extras:")
                    .append(extras)
                    .append("\n")
                    .append("platform:")
                    .append(getPushSDKName(whichPushSDK))

                tvPushMsg.text = stringBuilder.toString()

                LogUtils.e(TAG,"push==" + stringBuilder)
                //上报点击事件
                JPushInterface.reportNotificationOpened(this, msgId, whichPushSDK.toByte())
                //跳转页面
                jumpTargetPage(this, extras)
            }


        } catch (e: Exception) {
            LogUtils.e(TAG,"e==" + e.message)
            CommonUtils2.launchSplashActivity(this)
            finish()
        }

    }

    /**
     * Every step runs inside the try: extras parsing, message status update and url routing. Any
     * exception sends the user to the splash activity, and finish() runs on every path.
     */
    private fun jumpTargetPage(context: Context, extras: String) {
        try {
            val msgExtra = JsonUtils.fromJson<MsgExtraBean>(extras, MsgExtraBean::class.java)
            // messageId?.toInt() throws NumberFormatException for non-numeric ids, and the catch
            // below handles it.
            if (!TextUtils.isEmpty(msgExtra.messageId)) {
                eventViewModel.updatePushMessageStatus(msgExtra.messageId?.toInt())
            }

            if (StringUtils.isNotEmpty(extras)) {
                if (StringUtils.isNotEmpty(msgExtra.url)) {
                    // When SingletonState.isEnabled is true, the url is handled at once. Otherwise
                    // it is kept in SingletonState.name and the splash activity opens instead.
                    if (SingletonState.getInstance().isEnabled) {
                        CommonUtils2.handleBridgeUrl(context, msgExtra.url)
                    } else {
                        SingletonState.getInstance().name = msgExtra.url
                        CommonUtils2.launchSplashActivity(context)
                    }
                }else{
                    CommonUtils2.launchSplashActivity(context)
                }
            } else {
                CommonUtils2.launchSplashActivity(context)
            }

            //清空通知栏
            JPushInterface.setBadgeNumber(getAppContext(), 0)
        }catch (e:java.lang.Exception){
            CommonUtils2.launchSplashActivity(context)
        }
        finish()
    }

    override fun onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.javaClass.name)
        super.onRestart()
        NBSAppInstrumentation.activityRestartEndIns()
    }

    override fun onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.javaClass.name)
        super.onResume()
        NBSAppInstrumentation.activityResumeEndIns()
    }

    override fun onStart() {
        // The state monitor is told about the start before super.onStart, and about the stop
        // before super.onStop.
        NBSApplicationStateMonitor.getInstance().activityStarted(this.javaClass.name)
        super.onStart()
        NBSAppInstrumentation.activityStartEndIns()
    }

    override fun onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.javaClass.name)
        super.onStop()
    }


}
