package com.calsalia.app.yiguan.data.response

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 这是关联的项目信息
 *
 */
@Parcelize
data class AssociatedProjectInfo(
        val id: String,//项目id
        val name: String,  //项目名称
        val tenantId: Int,
        val tenantType: String?,
        val deleted: Boolean,
        val createBy: Int,
        val updateBy: Int,
        val createTime: String?,
        val code: String?,
        val address: String?,
        val contractNo: String?,
        val contractTime: String?,
        val province: String?,
        val city: String?,
        val businessType: String?,
        val projectStartTime: String?,
        val projectEndTime: String?,
        val projectStatus: String?,
        val projectStatusView: String?,
        val customerName: String?,
        val projectTeamId: Int,
        val projectTeamName: String?,
        val projectScheduleId: String?,
        val projectManagerNameList: String?,
        var isSelected: Boolean = false
) : Parcelable
