/*
 * Builds a JSON crash event from an uncaught exception and the shared SessionState, logs it at
 * error level, then passes the exception to defaultHandler or kills the process. The single static
 * instance must have sessionState assigned before any crash arrives, because uncaughtException
 * reads its fields directly. The event puts its properties under "pr" and sets "dt" to "abp".
 */
package app.core;

import android.Manifest;
import android.os.Build;
import android.util.Log;

import app.sdk.analytics.util.PermissionChecker;

import org.json.JSONObject;

/**
 * 捕捉されなかった例外をクラッシュイベントとして記録するハンドラです。
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {

    /**
     * 記録後に処理を渡す元のハンドラを保持します。
     */
    public Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * CrashReporterのインスタンスです。
     */
    public static CrashReporter instance = new CrashReporter();

    /**
     * イベントの記録先です。
     */
    public SessionState sessionState;

    /**
     * クラッシュイベントを記録し、元のハンドラに処理を渡します。元のハンドラがなければプロセスを終了します。
     *
     * @see java.lang.Thread.UncaughtExceptionHandler#uncaughtException(java.lang.Thread, java.lang.Throwable)
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        JSONObject log = null;
        SessionState state = this.sessionState;
        // The crash counts as foreground whenever the session's activeCount is above zero.
        boolean foreground = state.activeCount > 0;
        EventReporter logger = state.reporter;

        try {
            // Starts from the reporter's common payload, then adds the exception class name, the
            // message, "process:thread", the package, the foreground flag, the CPU ABI and the ROM
            // display string.
            JSONObject props = logger.newPayload();

            props.put("$异常名称", ex.getClass().getCanonicalName());
            props.put("$异常描述", ex.getLocalizedMessage());
            props.put("$异常进程名称", logger.processName + ":" + thread.getName());
            props.put("$应用包名", logger.packageName);
            props.put("$前后台状态", foreground ? "前台" : "后台");
            props.put("$CPU架构", Build.CPU_ABI);
            props.put("$ROM", Build.DISPLAY);

            // When the exception wraps a cause, only the cause's stack trace is recorded;
            // otherwise the exception's own trace is used.
            Throwable cause = ex.getCause();
            StringBuilder sb = new StringBuilder();
            if (cause != null) {
                logger.appendStackTrace(sb, cause);
            } else {
                logger.appendStackTrace(sb, ex);
            }
            props.put("$出错堆栈", sb.toString());

            JSONObject root = new JSONObject();
            root.put("dt", "abp");
            props.put("$sid", logger.sessionId);

            //ネットワーク
            props.put("$net", Integer.toString(logger.network.getType()));

            // 権限の確認
            PermissionChecker.check(logger.context, Manifest.permission.READ_PHONE_STATE);
            props.put("$eid", "崩溃");

            root.put("pr", props);
            log = root;
        } catch (Exception e) {
            // Prints the crashing exception, not the JSON failure, and leaves log null; state.log
            // below still receives that null.
            ex.printStackTrace();
        }

        // クラッシュイベントを記録
        state.log(Log.ERROR, log);

        // The event is logged before this step because control may not come back once the
        // exception is handed on or the process is killed.
        if (null != defaultHandler) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
