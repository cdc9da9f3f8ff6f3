/*
 * Sets up the floating window's callbacks by registering a result handler that keeps a link back
 * to the activity.
 */
package com.calsalia.app.yiguan.ui.activity

import com.lzf.easyfloat.interfaces.FloatCallbacks

class FloatViewAction(val activity: MainActivity): Function1<FloatCallbacks.Builder, Unit> {
    override fun invoke(builder: FloatCallbacks.Builder) {
        builder.createResult(FloatViewResultAction(this))
    }
}
