/*
 * Sends alias and tag requests to the push service, passing the application context and a fresh
 * sequence number with every call. setAlias and deleteAlias also post to the shared EventViewModel
 * whether push registration was set or cleared; the tag calls post nothing.
 */
package com.calsalia.app.yiguan.data.block

import com.calsalia.app.maia.base.biz.service.IPushService
import com.calsalia.app.maia.push.service.PushServiceImpl
import com.calsalia.app.yiguan.eventViewModel
import com.calsalia.library.baselib.core.BaseApplication
import com.calsalia.library.baselib.ext.mmkv

object JPushBlock {

    private val pushService : IPushService = PushServiceImpl()

    /**
     * Starts at 1 and is post-incremented on every call, so each request in the process gets a new
     * number: 1, 2, 3 and so on.
     */
    private var sequence = 1
    fun setAlias() {
        // The alias is the stored user id as text; when no id is stored it becomes "0".
        val currentAlias = mmkv.decodeInt("user_id", 0).toString()
        pushService.setAlias(BaseApplication.instance.applicationContext, sequence++, currentAlias)
        eventViewModel.jPushRegisterOrLogout(true)
    }

    fun deleteAlias() {
        pushService.deleteAlias(BaseApplication.instance.applicationContext, sequence++)
        eventViewModel.jPushRegisterOrLogout(false)
    }

    fun setTags(tags: Set<String>?) {
        pushService.setTags(BaseApplication.instance.applicationContext, sequence++, tags)
    }

    fun deleteTags(tags: Set<String>)  {
        pushService.deleteTags(BaseApplication.instance.applicationContext, sequence++, tags)
    }
}
