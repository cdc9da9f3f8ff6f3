/*
 * Keeps one shared AnalyticsManager that is created lazily under a static lock and holds the
 * application Context, plus static settings and a static map from string keys to integer lists.
 * getInstance stores the Context returned by getApplicationContext rather than the caller's own
 * Context, so an Activity passed in is not kept by the singleton.
 */
package app.core;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

/**
 * アプリケーションのContextを保持するシングルトンクラスです。
 */
public class AnalyticsManager {

    /**
     * AnalyticsManagerインスタンスを保持します。
     */
    public static AnalyticsManager instance;

    /**
     * 有効かどうかを示すフラグです。
     */
    public static boolean enabled = true;

    /**
     * インスタンス生成を同期するためのロックオブジェクト。
     */
    public static final Object lock = new Object();

    /**
     * アプリケーションのContextです。
     */
    public Context context;

    /**
     * 文字列キーごとの整数リストを保持します。
     */
    public static HashMap<String, List<Integer>> eventIds = new HashMap<>();

    /**
     * コンストラクタ。
     *
     * @param context 保持するContext。
     */
    public AnalyticsManager(Context context) {
        this.context = context;
    }

    /**
     * AnalyticsManagerのインスタンスを必要なら作成して返します。
     *
     * @param context アプリケーションのContextの取得元。
     * @return AnalyticsManagerのインスタンス。
     */
    public static AnalyticsManager getInstance(Context context) {
        // The null check and the assignment both run inside lock, so concurrent first calls create
        // only one instance; later calls ignore their context argument.
        synchronized (lock) {
            if (null == instance) {
                instance = new AnalyticsManager(context.getApplicationContext());
            }
            return instance;
        }
    }

    /**
     * Returns the same constant base string on every call; the string ends with a slash.
     */
    public static String getCodelessUrl() {
        return "https://api.analytics.example/v1/events/codeless/appkey/";
    }

    /**
     * Always returns false.
     */
    public static boolean isDebug() {
        return false;
	}

}
