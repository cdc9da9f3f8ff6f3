/*
 * Receives callbacks from the WeChat SDK. onCreate builds an IWXAPI and hands it the launching
 * intent, and onNewIntent does the same for later intents, so the SDK calls back onReq or onResp
 * on this activity. Only a response to launching a WeChat mini program does anything: it opens
 * MainActivity and finishes this activity. The lifecycle overrides wrap each super call with NBS
 * instrumentation calls that mark the start and end of create, restart, resume and start, and
 * report start and stop to the application state monitor.
 */
package com.calsalia.app.yiguan.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.calsalia.app.yiguan.ui.activity.MainActivity;
import com.calsalia.common.utils.LogUtils;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

@NBSInstrumented
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    public NBSTraceUnit _nbs_trace;
    /**
     * Created in onCreate and reused by onNewIntent, so onNewIntent relies on onCreate having
     * assigned it.
     */
    public IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the whole creation is timed, and
        // activityCreateEndIns below closes it.
        NBSTraceEngine.startTracing(WXEntryActivity.class.getName());
        super.onCreate(savedInstanceState);
        try{
            // 通过WXAPIFactory工厂，获取IWXAPI的实例
            wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
            Intent intent = getIntent();
            // The SDK parses the intent and calls back onReq or onResp on this activity, which is
            // passed as the handler.
            wxApi.handleIntent(intent, this);
        }catch (Exception e){
            e.getMessage();
            LogUtils.LogLevel level = LogUtils.LogLevel.E;
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent rather than the one that first
        // created the activity.
        setIntent(intent);
        // 当该IntentActivity处于栈顶时，再次唤起会回调该函数，透传参数即可
        wxApi.handleIntent(intent, this);
    }

    /**
     * Incoming requests from WeChat are ignored.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {   //后续活动置为前台
        // Every other response type falls through without effect, and the activity stays open.
        if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) resp;
            LogUtils.LogLevel level = LogUtils.LogLevel.E;
            // The user is sent back to MainActivity, and finishing here keeps this entry activity
            // off the back stack.
            Intent intent = new Intent(WXEntryActivity.this, MainActivity.class);
            startActivity(intent);
            WXEntryActivity.this.finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * These overrides only bracket the super call with instrumentation begin and end hooks, so the
     * activity's behaviour is unchanged.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(WXEntryActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(WXEntryActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }
    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(WXEntryActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(WXEntryActivity.class.getName());
        super.onStop();
    }
}
