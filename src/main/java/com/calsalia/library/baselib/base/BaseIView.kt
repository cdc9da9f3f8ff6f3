/*
 * Contract for screens driven by request state: outcome callbacks, switches between success,
 * loading, empty and error UI, and a retry hook.
 */
package com.calsalia.library.baselib.base

import com.calsalia.library.net.entity.base.LoadStatusEntity

interface BaseIView {
    fun onRequestSuccess()

    fun onRequestError(loadStatus: LoadStatusEntity)

    fun onRequestEmpty(loadStatus: LoadStatusEntity)

    fun showSuccessUi()

    fun showLoadingUi()

    fun showEmptyUi()

    fun showErrorUi(errMessage: String)

    fun onLoadRetry()
}
