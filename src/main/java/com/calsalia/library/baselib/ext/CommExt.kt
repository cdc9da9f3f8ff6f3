/*
 * Shared helpers for the app. They cover the open-activity list and current activity, activity
 * launching, opening web pages through JsBridgeService, resource lookups, view visibility, toasts,
 * and one loading dialog per activity.
 */
package com.calsalia.library.baselib.ext

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.calsalia.app.maia.base.biz.service.JsBridgeService
import com.calsalia.app.maia.base.common.provider.RouteProvider
import com.calsalia.library.baselib.core.appContext
import java.lang.ref.WeakReference
import java.util.WeakHashMap

/**
 * 打开中的Activity，由BaseApplication登记
 */
internal val activityStack = mutableListOf<Activity>()

/**
 * 当前（栈顶）Activity
 */
val currentActivity: Activity? get() = activityStack.lastOrNull()

/**
 * Both the keys and the values are weak, so this map does not hold a destroyed activity or its
 * dialog.
 */
private val loadingDialogs = WeakHashMap<Activity, WeakReference<ProgressDialog>>()

fun toStartActivity(context: Context, clz: Class<*>, bundle: Bundle? = null) {
    val intent = Intent(context, clz)
    bundle?.let { intent.putExtras(it) }
    // Starting an activity from a non-Activity context requires NEW_TASK.
    if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(intent)
}

fun Context.toStartActivity(clz: Class<*>) = toStartActivity(this, clz, null)

/**
 * 通过Maia的Web容器打开H5页面
 * @param inner 站内页面：标题取网页标题
 * @param title 原生标题栏文字，为空时取网页标题
 */
fun jumpH5Page(context: Context, url: String?, inner: Boolean, title: String? = "") {
    if (TextUtils.isEmpty(url)) return
    jumpWeb(context, Bundle().apply {
        // htmlTitle is 1 when inner is true or no title is given, and 0 otherwise; for example,
        // inner false with title Help puts 0 plus titleText Help.
        putInt("htmlTitle", if (inner || TextUtils.isEmpty(title)) 1 else 0)
        if (!TextUtils.isEmpty(title)) putString("titleText", title)
    }, url!!)
}

fun Context?.jumpH5Page(url: String?, inner: Boolean) {
    if (this != null) jumpH5Page(this, url, inner)
}

/**
 * jump2H5 and jump2H5WithTitle both open an inner page with no title.
 */
fun jump2H5(context: Context, url: String?) = jumpH5Page(context, url, true)

fun jump2H5WithTitle(context: Context, url: String?) = jumpH5Page(context, url, true)

/**
 * 打开全屏H5（隐藏原生标题栏）
 */
fun jumpLongH5Page(context: Context, url: String?) {
    if (TextUtils.isEmpty(url)) return
    jumpWeb(context, Bundle().apply { putInt("webkit_mode", 1) }, url!!)
}

private fun jumpWeb(context: Context, bundle: Bundle, url: String) {
    bundle.putString("url", url)
    // The URL is stored under both url and path; if the route provider has no JsBridgeService,
    // nothing opens.
    bundle.putString("path", url)
    RouteProvider.getInstance().getService(JsBridgeService::class.java)?.openPage(context, bundle)
}

fun getStringExt(@StringRes id: Int): String = appContext.getString(id)

fun getColorExt(@ColorRes id: Int): Int = ContextCompat.getColor(appContext, id)

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.inVisible() {
    visibility = View.INVISIBLE
}

fun visibleOrGone(view: View, visible: Boolean) {
    view.visibility = if (visible) View.VISIBLE else View.GONE
}

fun toast(message: String?) {
    if (!TextUtils.isEmpty(message)) Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show()
}

/**
 * 显示加载对话框，同一Activity只保留一个
 */
fun showLoading(activity: Activity, message: String = "请求网络中...") {
    // An activity that is finishing gets no dialog.
    if (activity.isFinishing) return
    // Reuses this activity's dialog while it is still referenced, so repeated calls only update
    // the message.
    val dialog = loadingDialogs[activity]?.get() ?: ProgressDialog(activity).apply {
        setCancelable(false)
    }.also { loadingDialogs[activity] = WeakReference(it) }
    dialog.setMessage(message)
    if (!dialog.isShowing) dialog.show()
}

fun dismissLoading(activity: Activity) {
    // Removes the entry, so the next showLoading creates a new dialog.
    loadingDialogs.remove(activity)?.get()?.takeIf { it.isShowing }?.dismiss()
}
