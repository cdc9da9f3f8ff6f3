package com.calsalia.app.yiguan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calsalia.app.yiguan.ui.activity.MainActivity;
import com.calsalia.app.yiguan.ui.activity.SelectRoleActivity;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the app from its launcher under Robolectric and follows the activities it starts. */
public final class Launcher {

    private Launcher() {
    }

    /** Starts the launcher activity, then each activity started in turn; returns the last one. */
    public static Activity start() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        for (int i = 0; intent != null && i < 10; i++) {
            activity = launch(intent);
            intent = nextStarted();
        }
        return activity;
    }

    /**
     * Signs in from the launcher with the SMS code that the backend stand-in printed and, when the role list shows,
     * picks the role at {@code roleIndex}; returns the screen reached (MainActivity for a user with a role).
     */
    public static Activity signIn(String mobile, int roleIndex) throws Exception {
        Activity next = signedIn(mobile);
        if (!(next instanceof SelectRoleActivity)) {
            return next;
        }
        RecyclerView list = next.findViewById(R.id.rv_select_role);
        Await.until("the role list", () -> list.getChildCount() > roleIndex);
        list.getChildAt(roleIndex).performClick();
        next.findViewById(R.id.tv_select_confirm).performClick();
        return Await.activity(MainActivity.class);
    }

    /** Signs in a user with no role (a visitor): the role screen finds none and goes on by itself; returns that screen. */
    public static Activity signInVisitor(String mobile) throws Exception {
        Activity next = signedIn(mobile);
        return next instanceof SelectRoleActivity ? Await.activity(MainActivity.class) : next;
    }

    /**
     * From the launcher, signs in with the SMS code that the backend stand-in printed; returns the screen the login tap
     * opens: the role list, or the home (no role to pick).
     */
    private static Activity signedIn(String mobile) throws Exception {
        Activity login = start();
        ((EditText) login.findViewById(R.id.et_mobile)).setText(mobile);
        login.findViewById(R.id.tv_get_code).performClick();
        Await.until("the SMS code", () -> backend.BackendServer.lastSmsCode(mobile) != null
                && !login.findViewById(R.id.tv_get_code).isEnabled());
        ((EditText) login.findViewById(R.id.et_auth_code)).setText(backend.BackendServer.lastSmsCode(mobile));
        ((CheckBox) login.findViewById(R.id.cb_privacy)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
        String roles = SelectRoleActivity.class.getName(), home = MainActivity.class.getName();
        return launch(Await.started("the role list or the home", i -> roles.equals(i.getComponent().getClassName())
                || home.equals(i.getComponent().getClassName())));
    }

    /** The next started activity of the app, passing over system screens (e.g. the permission request), or null. */
    public static Intent nextStarted() {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    public static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The texts (or hints of empty fields) that the activity shows. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    /** The texts (or hints of empty fields) that the view shows, e.g. a dialog's decor view. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                texts.add(shown.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
