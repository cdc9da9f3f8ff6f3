/*
 * Turns screen-on, screen-off and user-present broadcasts into calls on a Listener. The caller has
 * to register receiver for those actions and set listener; the class does neither.
 */
package app.voice.tts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 屏幕亮屏/灭屏/解锁监听, 由调用方用receiver注册广播
 */
public class ScreenListener {

    public final Context context;
    public Listener listener;
    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive before a listener is set, or with a null intent, are ignored.
            // So are actions other than these three.
            if (listener == null || intent == null) {
                return;
            }
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                listener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                listener.onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                listener.onUserPresent();
            }
        }
    };

    public ScreenListener(Context context) {
        // Uses the given context when it has no application context.
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public interface Listener {
        void onUserPresent();

        void onScreenOn();

        void onScreenOff();
    }
}
