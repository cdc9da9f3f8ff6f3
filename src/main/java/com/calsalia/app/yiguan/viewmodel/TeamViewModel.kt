/*
 * Fetches the team's roles from UserRepository and publishes them through teamData for observers.
 * A null or empty server list, or a request error, publishes a fixed set of three default roles
 * instead. The repository call is awaited inside rxHttpRequest, so teamData is set only after the
 * response arrives.
 */
package com.calsalia.app.yiguan.viewmodel

import androidx.lifecycle.MutableLiveData
import com.calsalia.app.yiguan.data.repository.UserRepository
import com.calsalia.app.yiguan.data.response.TeamBean
import com.calsalia.library.baselib.base.BaseViewModel
import com.calsalia.library.baselib.ext.rxHttpRequest

class TeamViewModel : BaseViewModel() {

    var teamData = MutableLiveData<List<TeamBean>>()

    fun getTeamData() {
        rxHttpRequest {
            onRequest = {
                val list = UserRepository.getTeamData().await()
                // Fall back to the default roles when the server returns nothing
                if (!list.isNullOrEmpty()) {
                    teamData.value = list
                } else {
                    teamData.value = getRoleList()
                }
            }
            // A failed request also falls back to the default roles, so observers still get a role
            // list rather than nothing.
            onError = {
                teamData.value = getRoleList()
            }
            loadingType = 0
            loadingMessage = ""
        }
    }

    /**
     * Builds a fresh list on each call, in a fixed order of three roles, each with inviteFlag set
     * to 1.
     */
    private fun getRoleList(): List<TeamBean> {
        val roleTypeList = mutableListOf<TeamBean>()
        roleTypeList.add(
            TeamBean().also {
                with (it) {
                    roleCode = "BM2"
                    inviteFlag = 1
                    roleName = "项目经理"
                }
            }
        )
        roleTypeList.add(
            TeamBean().also {
                with (it) {
                    roleCode = "BM1"
                    inviteFlag = 1
                    roleName = "施工员"
                }
            }
        )
        roleTypeList.add(
            TeamBean().also {
                with (it) {
                    roleCode = "CP"
                    inviteFlag = 1
                    roleName = "班组长"
                }
            }
        )
        return roleTypeList
    }
}
