/*
 * Adds no state or behavior of its own to BaseViewModel.
 */
package com.calsalia.app.yiguan.viewmodel

import com.calsalia.library.baselib.base.BaseViewModel

class DeepLinkViewModel : BaseViewModel()
