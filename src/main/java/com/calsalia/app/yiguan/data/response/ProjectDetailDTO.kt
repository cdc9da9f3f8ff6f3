/*
 * Carries one project's detail fields; only buildingTypeName has a default, so every other field
 * must be passed.
 */
package com.calsalia.app.yiguan.data.response

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ProjectDetailDTO(
    val attendancePeopleNumToday: String?,
    val buildingTypeName: List<String>? = null,
    val imageUrl: String?,
    val milestoneDate: String?,
    val milestoneName: String?,
    val projectId: Int?,
    val projectName: String?,
    val projectNature: String?,
    val projectUrl: String?,
    val scheduleAchievementRate: String?,
) : Parcelable
