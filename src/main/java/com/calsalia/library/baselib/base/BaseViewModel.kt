/*
 * A base ViewModel with a lazily created group of event LiveData channels. Subclasses post to
 * these so an observing screen can show a loading dialog or switch to its error, success or empty
 * state.
 */
package com.calsalia.library.baselib.base

import androidx.lifecycle.ViewModel
import com.calsalia.library.net.entity.base.LoadStatusEntity
import com.calsalia.library.net.entity.base.LoadingDialogEntity
import com.calsalia.library.baselib.core.livedata.EventLiveData

open class BaseViewModel : ViewModel() {

    /**
     * Evaluated on the runtime class, so a TeamViewModel instance gets "TeamViewModel", not
     * "BaseViewModel".
     */
    val TAG: String = this::class.java.simpleName

    inner class UiLoadingChange {
        // 显示弹窗
        val loading by lazy { EventLiveData<LoadingDialogEntity>() }

        // 显示错误界面
        val showError by lazy { EventLiveData<LoadStatusEntity>() }

        // 显示成功界面
        val showSuccess by lazy { EventLiveData<Boolean>() }

        // 显示缺省界面
        val showEmpty by lazy { EventLiveData<LoadStatusEntity>() }
    }

    /**
     * Created on first access; as an inner class, it belongs to this ViewModel instance.
     */
    val loadingChange by lazy { UiLoadingChange() }
}
