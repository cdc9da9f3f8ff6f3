/*
 * Loads the current user, role list, voice settings and coin link through UserRepository inside
 * rxHttpRequest blocks and publishes each result to a LiveData field. getRoleData saves the role
 * list, then hands either the only role or each selected role to switchRole. switchRole calls the
 * server only when the cached "select_role_info" differs by roleId or tenantId. roleCtn is set
 * only after switching, or from the locally saved list when the request fails.
 */
package com.calsalia.app.yiguan.viewmodel

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.calsalia.app.maia.base.util.StringUtils
import com.calsalia.app.yiguan.data.block.LoginBlock
import com.calsalia.app.yiguan.data.repository.UserRepository
import com.calsalia.app.yiguan.data.response.RoleItemBean
import com.calsalia.app.yiguan.data.response.SettingVoiceBean
import com.calsalia.app.yiguan.data.response.UserInfo
import com.calsalia.library.baselib.base.BaseViewModel
import com.calsalia.library.baselib.core.livedata.BooleanLiveData
import com.calsalia.library.baselib.core.livedata.IntLiveData
import com.calsalia.library.baselib.core.livedata.StringLiveData
import com.calsalia.library.baselib.ext.mmkv
import com.calsalia.library.baselib.ext.rxHttpRequest
import com.calsalia.library.net.interception.logging.util.LogUtils

class MineViewModel : BaseViewModel() {

    var longCoinUrl = StringLiveData()

    var roleCtn = IntLiveData()

    var userInfo = MutableLiveData<UserInfo>()

    //长币点击后true
    var longCoinTag = BooleanLiveData()

    var voiceList = MutableLiveData<List<SettingVoiceBean>>()

    //切换角色
    private fun switchRole(item: RoleItemBean, roleCtn: Int) {
        // A null default means no cached selection, so the server switch always runs.
        val selectLB = mmkv.decodeParcelable("select_role_info", RoleItemBean::class.java,
                null)
        if (selectLB != null) {
            // Both ids must match, so the same roleId under another tenant still switches.
            if (selectLB.roleId == item.roleId && selectLB.tenantId == item.tenantId) {
                //角色相同，不需要切换，直接返回
                this.roleCtn.value = roleCtn
                return
            }
        }
        rxHttpRequest(this) {
            onRequest {
                // The role user info and the selection are stored before roleCtn is set, so
                // observers of the count see saved data.
                LoginBlock.saveRoleUserInfo(
                    UserRepository.selectRole(item.roleId, item.tenantId).await(),
                    item, roleCtn
                )
                LoginBlock.saveSelectRole(item)
                // The qualifier is needed because the roleCtn parameter shadows the field.
                this@MineViewModel.roleCtn.value = roleCtn
            }
        }
    }

    fun getCurrentUserInfo() {
        rxHttpRequest(this) {
            onRequest {
                userInfo.value = UserRepository.getCurrentUserInfo().await()
                userInfo.value?.let {
                    mmkv.encode("real_name",it.realName)
                }
            }
        }
    }

    //获取角色
    fun getRoleData() {

        rxHttpRequest(this) {
            try {
                onRequest {
                    val roleList = UserRepository.getRoleData().await()
                    LoginBlock.saveRoleListInfo(roleList)
                    val roleCtn = roleList.size
                    // A single role is switched to whatever its selected flag holds.
                    if (roleCtn == 1) {
                        switchRole(roleList[0], roleCtn)
                        return@onRequest
                    }
                    // With several roles, each selected one triggers switchRole; if none is
                    // selected, roleCtn is never set.
                    for (rib in roleList) {
                        if (rib.selected) {
                            switchRole(rib, roleCtn)
                        }
                    }

                }
                onError {
                    //离线的时候使用本地的角色数据
                    val localJson = mmkv.decodeString("save_role_list_info")
                    if (StringUtils.isNotEmpty(localJson)) {
                        // The offline count comes from the saved JSON array, e.g. three stored
                        // roles give roleCtn 3.
                        val localList = Gson().fromJson(localJson, Array<RoleItemBean>::class.java).asList()
                        roleCtn.value = localList.size
                    } else {
                        roleCtn.value = 0
                    }
                }
            } catch (e: Exception) {
                LogUtils.e(TAG, "e==" + e.message)
            }


        }
    }

    fun getVoice() {
        rxHttpRequest(this) {
            onRequest {
                voiceList.value = UserRepository.getVoiceInfo().await()
            }
            onError {
               // Null tells observers the request failed, unlike an empty list.
               voiceList.value = null
            }
        }
    }

    fun getLongCoinUrl(isClickRequest:Boolean) {
        rxHttpRequest(this) {
            onRequest {
                val url = UserRepository.getLongCoinUrl().await()
                // The tag is set before the URL so an observer of longCoinUrl can read whether a
                // click caused the request; on failure the URL is "".
                longCoinTag.value = isClickRequest
                longCoinUrl.value = url
            }
            onError {
                longCoinTag.value = isClickRequest
                longCoinUrl.value = ""
            }
        }
    }
}
