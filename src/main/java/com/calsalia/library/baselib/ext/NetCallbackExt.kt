/*
 * Runs a request described by HttpRequestDsl inside the view model's viewModelScope and reports
 * its progress through loadingChange. Any loadingType other than LOADING_NULL posts a show signal
 * before onRequest and a hide signal after it succeeds or fails; status-layout requests also post
 * showSuccess. Failures go to onError when it is set. Otherwise they become a LoadStatusEntity
 * posted to showEmpty or showError, which BaseVmFragment observes.
 */
package com.calsalia.library.baselib.ext

import androidx.lifecycle.viewModelScope
import com.calsalia.library.baselib.base.BaseViewModel
import com.calsalia.library.net.NetConstant
import com.calsalia.library.net.entity.base.LoadStatusEntity
import com.calsalia.library.net.entity.base.LoadingDialogEntity
import com.calsalia.library.net.error.getCode
import com.calsalia.library.net.error.msg
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 在viewModelScope中发起请求：onRequest中await网络结果，异常交给onError；
 * 未设置onError时通过loadingChange.showError通知界面
 */
fun BaseViewModel.rxHttpRequest(requestDslClass: HttpRequestDsl.() -> Unit): Job {
    val dsl = HttpRequestDsl().apply(requestDslClass)
    return viewModelScope.launch {
        // With LOADING_NULL, nothing is posted to loading at any point.
        if (dsl.loadingType != LoadingType.LOADING_NULL) {
            loadingChange.loading.value = LoadingDialogEntity(dsl.loadingType, dsl.loadingMessage, true, dsl.requestCode)
        }
        try {
            // Everything awaited in onRequest runs in this coroutine, so its exceptions land in
            // the catch below.
            dsl.onRequest.invoke(this)
            if (dsl.loadingType != LoadingType.LOADING_NULL) {
                loadingChange.loading.value = LoadingDialogEntity(dsl.loadingType, dsl.loadingMessage, false, dsl.requestCode)
                if (dsl.loadingType == LoadingType.LOADING_XML) loadingChange.showSuccess.value = true
            }
        } catch (e: Exception) {
            // Cancellation is rethrown, so a cancelled request posts no hide, empty or error
            // signal.
            if (e is CancellationException) throw e
            if (dsl.loadingType != LoadingType.LOADING_NULL) {
                loadingChange.loading.value = LoadingDialogEntity(dsl.loadingType, dsl.loadingMessage, false, dsl.requestCode)
            }
            val onError = dsl.onError
            if (onError != null) {
                onError.invoke(e)
            } else {
                // The code from getCode() is compared as text with EMPTY_CODE to choose the empty
                // layout over an error.
                val status = LoadStatusEntity(dsl.requestCode, e, e.getCode(), e.msg, dsl.refreshRequest, dsl.loadingType, dsl.intentData)
                if (status.errorCode.toString() == NetConstant.EMPTY_CODE) loadingChange.showEmpty.value = status
                else loadingChange.showError.value = status
            }
        }
    }
}

@JvmName("rxHttpRequestWith")
fun rxHttpRequest(viewModel: BaseViewModel, requestDslClass: HttpRequestDsl.() -> Unit): Job =
    viewModel.rxHttpRequest(requestDslClass)

/**
 * Values for HttpRequestDsl.loadingType, read by rxHttpRequest and by BaseVmFragment.
 */
object LoadingType {
    //不显示loading
    const val LOADING_NULL = 0
    //对话框loading
    const val LOADING_DIALOG = 1
    //状态布局loading
    const val LOADING_XML = 2
}

class HttpRequestDsl {
    /**
     * 请求体，在协程中执行
     */
    var onRequest: suspend CoroutineScope.() -> Unit = {}

    /**
     * 错误回调，不设置时交给界面的onRequestError处理
     */
    var onError: ((Throwable) -> Unit)? = null

    var loadingMessage: String = "请求网络中..."

    // 0 不显示, 1 对话框, 2 状态布局
    var loadingType: Int = LoadingType.LOADING_NULL

    // 请求标识，界面据此区分是哪个请求
    var requestCode: String = "mmp1"

    // 是否为下拉刷新请求
    var refreshRequest: Boolean = false

    /**
     * Copied into the LoadStatusEntity on failure when onError is unset.
     */
    var intentData: Any? = null

    /**
     * The function forms and the property setters assign the same fields.
     */
    fun onRequest(block: suspend CoroutineScope.() -> Unit) {
        onRequest = block
    }

    @JvmName("setOnRequestBlock")
    fun setOnRequest(block: suspend CoroutineScope.() -> Unit) {
        onRequest = block
    }

    fun onError(block: (Throwable) -> Unit) {
        onError = block
    }

    @JvmName("setOnErrorBlock")
    fun setOnError(block: (Throwable) -> Unit) {
        onError = block
    }
}
