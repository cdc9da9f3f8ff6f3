/*
 * Declares a view model with no members beyond its base class.
 */
package com.calsalia.app.yiguan.viewmodel

import com.calsalia.library.baselib.base.BaseViewModel

class ClockInViewModel : BaseViewModel() {
}
