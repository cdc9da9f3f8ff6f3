// Stand-in for RxHttp (liujingxing, not served): the class rxhttp-compiler generates, with the default domain taken from the
// @DefaultDomain field com.calsalia.library.net.api.NetUrl.DEV_URL (read by reflection, since this folder
// also builds without the app's sources).
package rxhttp.wrapper.param

import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import com.google.gson.JsonParser
import rxhttp.wrapper.utils.GsonUtil
import rxhttp.wrapper.utils.JsonUtil

class RxHttp private constructor(private val method: String, url: String) {
    private val url: String = if (url.startsWith("http")) url else addDomain(url, defaultDomain)
    private val params = LinkedHashMap<String, Any?>()

    fun add(key: String, value: Any?): RxHttp = apply { params[key] = value }

    fun addAll(map: Map<String, *>): RxHttp = apply { params.putAll(map) }

    fun addAll(jsonObject: String): RxHttp = addAll(JsonUtil.toMap(JsonParser.parseString(jsonObject).asJsonObject))

    fun buildRequest(): Request = when (method) {
        "GET" -> {
            val builder = url.toHttpUrl().newBuilder()
            params.forEach { (k, v) -> builder.addQueryParameter(k, v?.toString()) }
            Request.Builder().url(builder.build()).get().build()
        }
        "FORM" -> {
            val form = FormBody.Builder()
            params.forEach { (k, v) -> form.add(k, v?.toString() ?: "") }
            Request.Builder().url(url).post(form.build()).build()
        }
        else -> Request.Builder().url(url)
            .post(GsonUtil.toJson(params).toRequestBody("application/json; charset=utf-8".toMediaType())).build()
    }

    companion object {
        private val defaultDomain: String by lazy {
            // This is read by reflection on the first relative URL, so it throws if that class is
            // absent, whereas RxHttp's generated class refers to the field directly.
            Class.forName("com.calsalia.library.net.api.NetUrl").getField("DEV_URL").get(null) as String
        }

        @JvmStatic fun get(url: String) = RxHttp("GET", url)
        @JvmStatic fun postForm(url: String) = RxHttp("FORM", url)
        @JvmStatic fun postJson(url: String) = RxHttp("JSON", url)

        private fun addDomain(url: String, domain: String): String = when {
            url.startsWith("/") -> if (domain.endsWith("/")) domain + url.substring(1) else domain + url
            domain.endsWith("/") -> domain + url
            else -> "$domain/$url"
        }
    }
}
