// Stand-in for RxHttp (liujingxing, not served): toParser runs the request on Dispatchers.IO through OkHttp and hands the
// response to the parser; await() returns the parsed value or throws.
package rxhttp

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import rxhttp.wrapper.param.RxHttp
import rxhttp.wrapper.parse.Parser

fun <T> RxHttp.toParser(parser: Parser<T>): IAwait<T> = object : IAwait<T> {
    override suspend fun await(): T = withContext(Dispatchers.IO) {
        RxHttpPlugins.getOkHttpClient().newCall(buildRequest()).execute().use { parser.onParse(it) }
    }
}
