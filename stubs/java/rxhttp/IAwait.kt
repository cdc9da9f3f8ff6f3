// Stand-in for RxHttp (liujingxing, not served): a request waiting to be run by await().
package rxhttp

interface IAwait<T> {
    suspend fun await(): T
}
