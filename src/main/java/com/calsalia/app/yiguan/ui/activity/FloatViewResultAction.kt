/*
 * Runs once the floating window is created. If a view came back, it attaches the click listener
 * that opens launchChucker; success and msg are ignored.
 */
package com.calsalia.app.yiguan.ui.activity

import android.view.View

class FloatViewResultAction(val action: FloatViewAction) : Function3<Boolean, String?, View?, Unit> {
    override fun invoke(success: Boolean, msg: String?, view: View?) {
        view?.setOnClickListener(FloatViewClickListener(this))
    }
}
