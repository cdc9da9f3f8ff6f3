/*
 * Holds one project record as a mutable data class that Android can parcel. Its type field is what
 * ProjectBeanType reads to choose a row kind. Three fields have no defaults and must be passed:
 * the attendance count and both business type lists.
 */
package com.calsalia.app.yiguan.data.response

import kotlinx.android.parcel.Parcelize
import android.os.Parcelable

@Parcelize
data class ProjectBean(
    var aprojectId: Int = 0,
    var attendancePeopleNumToday: String?,
    var businessTypeId: List<String>?,
    var businessTypeName: List<String>?,
    var canDeleteFlag: Boolean = false,
    var createBy: Int = 0,
    var endDate: String? = "",
    var imageUrl: String? = "",
    var milestoneDate: String? = "",
    var milestoneName: String? = "",
    var project: String? = "",
    var projectDraftAuditStatus: Int = 0,
    var projectId: Int = 0,
    var projectNature: String? = null,
    var projectUrl: String? = "",
    var scheduleAchievementRate: String? = null,
    var startDate: String? = "",
    var step: Int = 0,
    var tenantId: Int = 0,
    var type: Int = 0
) : Parcelable
