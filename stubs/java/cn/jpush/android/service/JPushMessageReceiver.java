// Stand-in for the JPush SDK (not served): no push server; the receiver the app extends; it gets the local results
// of JPushInterface (action cn.jpush.android.intent.RECEIVE_MESSAGE), and what the SDK's service hands on from the
// push server by the same action: a result's error code ("code"), a custom message ("message") and a tapped
// notification ("opened").
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    /**
     * Only the "register", "alias", "tags", "message" and "opened" types are dispatched, and any
     * other type is dropped. So onNotifyMessageArrived and onCommandResult are never called by
     * this stub, while the JPush SDK calls onNotifyMessageArrived whenever a notification arrives.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra("type");
        int sequence = intent.getIntExtra("sequence", 0);
        int code = intent.getIntExtra("code", 0);
        if ("register".equals(type)) {
            onRegister(context, intent.getStringExtra("rid"));
        } else if ("alias".equals(type)) {
            onAliasOperatorResult(context, new JPushMessage(sequence, code, intent.getStringExtra("alias"), null));
        } else if ("tags".equals(type)) {
            ArrayList<String> tags = intent.getStringArrayListExtra("tags");
            onTagOperatorResult(context, new JPushMessage(sequence, code, null,
                    new LinkedHashSet<>(tags == null ? new ArrayList<>() : tags)));
        } else if ("message".equals(type)) {
            CustomMessage message = new CustomMessage();
            message.message = intent.getStringExtra("message");
            message.extra = intent.getStringExtra("extra");
            onMessage(context, message);
        } else if ("opened".equals(type)) {
            NotificationMessage message = new NotificationMessage();
            message.msgId = intent.getStringExtra("msgId");
            message.notificationTitle = intent.getStringExtra("title");
            message.notificationContent = intent.getStringExtra("content");
            message.notificationExtras = intent.getStringExtra("extras");
            message.deeplink = intent.getStringExtra("deeplink");
            onNotifyMessageOpened(context, message);
        }
    }

    public void onMessage(Context context, CustomMessage customMessage) { }
    public void onRegister(Context context, String registrationId) { }
    public void onNotifyMessageArrived(Context context, NotificationMessage message) { }
    public void onNotifyMessageOpened(Context context, NotificationMessage message) { }
    public void onCommandResult(Context context, CmdMessage cmdMessage) { }
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) { }
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) { }
}
