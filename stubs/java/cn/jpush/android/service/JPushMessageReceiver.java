// Stand-in for the JPush SDK (not served): no push server; the receiver the app extends; it gets the local results
// of JPushInterface (action cn.jpush.android.intent.RECEIVE_MESSAGE).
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
    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra("type");
        int sequence = intent.getIntExtra("sequence", 0);
        if ("register".equals(type)) {
            onRegister(context, intent.getStringExtra("rid"));
        } else if ("alias".equals(type)) {
            onAliasOperatorResult(context, new JPushMessage(sequence, 0, intent.getStringExtra("alias"), null));
        } else if ("tags".equals(type)) {
            ArrayList<String> tags = intent.getStringArrayListExtra("tags");
            onTagOperatorResult(context, new JPushMessage(sequence, 0, null,
                    new LinkedHashSet<>(tags == null ? new ArrayList<>() : tags)));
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
