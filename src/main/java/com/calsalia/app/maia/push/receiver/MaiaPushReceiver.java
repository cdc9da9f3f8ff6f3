/*
 * Receives JPush callbacks and reacts to them. Custom messages are serialized to JSON and handed
 * to the routed IPushService. An opened notification either launches the app's default entry
 * activity or, if its deeplink holds an intent string, starts the named component with the message
 * fields packed into the intent data. Command results only log a token, and tag and alias results
 * go to TagAliasOperatorHelper before the base class sees them.
 */
package com.calsalia.app.maia.push.receiver;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.google.gson.Gson;
import com.calsalia.app.maia.base.biz.service.IPushService;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.util.LogUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
@NBSInstrumented
public class MaiaPushReceiver extends JPushMessageReceiver {
    public static final String TAG = "JIGUANG-";

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        if (customMessage != null) {
            LogUtils.i(TAG + "onMessage: " + customMessage.message + " " + customMessage.extra);
            // Serializes the whole CustomMessage with a fresh default Gson, not the configured
            // instance from GsonUtils, and passes the JSON text to the push service found through
            // RouteProvider.
            RouteProvider.getInstance().getService(IPushService.class).dispatchCustomMessage(new Gson().toJson(customMessage));
        }
    }

    @Override
    public void onRegister(Context context, String s) {
        super.onRegister(context, s);
        LogUtils.i(TAG + "onRegister: " + s);
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
        if (message != null)
            LogUtils.i(TAG + "onNotifyMessageArrived: " + message.notificationContent);
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        if (message == null || context == null) {
            return;
        }
        LogUtils.i(TAG + "onNotifyMessageOpened: " + message.notificationContent);
        String target = message.deeplink;
        if (TextUtils.isEmpty(target)) {
            LogUtils.i(TAG + "onNotifyMessageOpened: no target page specified, app will open.");
            //没有配置目的页面就直接走App默认启动页
            String pkgName = context.getPackageName();
            Intent launchIntent = context.getPackageManager()
                .getLaunchIntentForPackage(pkgName);
            try {
                context.startActivity(launchIntent);
            } catch (ActivityNotFoundException e) {
                LogUtils.e(TAG + "onNotifyMessageOpened: " + e.toString());
            }
            return;
        }
        String INTENT_PREFIX = "intent:#Intent;component=";
        String INTENT_SUFFIX = ";end";
        // The deeplink must start with the prefix and end with the suffix; stripping both leaves a
        // flattened component such as pkg/.MainActivity, which unflattenFromString turns into
        // package pkg and class pkg.MainActivity. A string it cannot parse gives null and the tap
        // is ignored.
        if (target.startsWith(INTENT_PREFIX) && target.endsWith(INTENT_SUFFIX)) {
            String flatString = target.replace(INTENT_PREFIX, "").replace(INTENT_SUFFIX, "");
            ComponentName componentName = ComponentName.unflattenFromString(flatString);
            if (null == componentName) {
                return;
            }
            Intent versionIntent = new Intent();
            versionIntent.setComponent(componentName);
            //将消息数据装入intent减小耦合
            JSONObject msg = new JSONObject();
            try {
                msg.put("msg_id", message.msgId);
                msg.put("n_title", message.notificationTitle);
                msg.put("n_content", message.notificationContent);
                msg.put("n_extras", message.notificationExtras);
                msg.put("rom_type", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The JSON text itself becomes the intent's data URI, so the target activity reads
            // msg_id, n_title, n_content and n_extras back from getData; rom_type is always 0
            // here.
            Uri uri = Uri.parse(msg.toString());
            versionIntent.setAction(Intent.ACTION_VIEW);
            // NEW_TASK is required because a receiver context is not an activity; CLEAR_TOP
            // finishes activities above the target if it is already in the task.
            versionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            versionIntent.setData(uri);
            // Limiting the intent to the component's own package keeps resolution within that app.
            versionIntent.setPackage(componentName.getPackageName());
            try {
                context.startActivity(versionIntent);
            } catch (ActivityNotFoundException e) {
                LogUtils.e(TAG + "onNotifyMessageOpened: " + e.toString());
            }
        } else {
            LogUtils.e(TAG + "onNotifyMessageOpened: 配置的intent字段数据结构不正确，请以intent:#Intent;component=开头，以;end结尾");
            return;
        }
    }

    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        super.onCommandResult(context, cmdMessage);
        if (cmdMessage != null) {
            LogUtils.i(TAG + "onCommandResult: " + cmdMessage.errorCode);
        } else {
            return;
        }

        // Only command 10000 is handled; every other command is only logged by the line above.
        switch (cmdMessage.cmd) {
            // 获取厂商通道 token
            case 10000:
                if (cmdMessage.extra == null) {
                    break;
                }
                String token = cmdMessage.extra.getString("token");
                String logToken = "";
                // The platform number only picks a label for the log; Bundle.getInt returns 0 when
                // the key is missing, which falls to the default label.
                switch (cmdMessage.extra.getInt("platform")) {
                    case 2:
                        logToken = "华为";
                        break;
                    case 3:
                        logToken = "魅族";
                        break;
                    case 1:
                        logToken = "小米";
                        break;
                    case 4:
                        logToken = "OPPO";
                        break;
                    case 5:
                        logToken = "VIVO";
                        break;
                    case 8:
                        logToken = "FCM";
                        break;
                    case 6:
                        logToken = "ASUS";
                        break;
                    default:
                        logToken = "unkown";
                        break;
                }
                LogUtils.i(TAG + "获取到 " + logToken + " 的token:" + token);

                break;
            default:
                break;
        }
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        // The helper runs before the base class and reads the message's sequence at once, so it
        // expects a non-null message; the check below guards only the log.
        TagAliasOperatorHelper.getInstance().onAliasOperatorResult(context, jPushMessage);
        super.onAliasOperatorResult(context, jPushMessage);
        if (jPushMessage != null) {
            LogUtils.i(TAG + "onAliasOperatorResult: " + jPushMessage.getErrorCode() + " " + jPushMessage.getAlias());
        }
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        // Same order as for alias results: the helper may retry or resume the tag call before the
        // base class is notified.
        TagAliasOperatorHelper.getInstance().onTagOperatorResult(context, jPushMessage);
        super.onTagOperatorResult(context, jPushMessage);
        if (jPushMessage != null) {
            LogUtils.i(TAG + "onTagOperatorResult: " + jPushMessage.getErrorCode() + " " + jPushMessage.getTags());
        }
    }
}
