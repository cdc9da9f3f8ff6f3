/*
 * Immutable Parcelable record of one project's figures, which can be passed through an Intent or
 * Bundle.
 */
package com.calsalia.app.yiguan.data.response

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Only the name and URL are optional; both default to empty and accept null.
 */
@Parcelize
data class ProjectInfo(
    val asdeviateConstructionPeriodRate: Int,

    val attendancePeopleNumToday: Int,

    val attendancePeopleRate: Int,

    val gapRateGrade: Int,

    val projectActuleRatio: Int,

    val projectId: Int,

    val projectLabel: Int,

    val projectName: String? = "",

    val projectUrl: String? = ""
)  : Parcelable
