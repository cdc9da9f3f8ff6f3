/*
 * Initializes ARouter with the Application. Logging and debug mode are turned on only when the app
 * is built debuggable.
 */
package app.router;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.alibaba.android.arouter.launcher.ARouter;

/**
 * 初始化ARouter路由
 */
public final class RouterLauncher {

    public static void init(Context context) {
        // The cast assumes getApplicationContext returns an Application.
        Application app = (Application) context.getApplicationContext();
        if ((app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            ARouter.openLog();
            ARouter.openDebug();
        }
        ARouter.init(app);
    }
}
