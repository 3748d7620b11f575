/*
 * Declares how to build label-value pairs from an optional profile, an optional location string
 * and an unidentified-records string, and how to resolve a string resource.
 */
package com.ut.eld.view.inspection

import androidx.annotation.StringRes
import com.ut.eld.view.tab.profile.data.model.Profile

interface InspectionModule {
    fun generateInfoList(
        profile: Profile?,
        locationString: String?,
        hasUnidentified: String
    ): List<Pair<String, String>>

    fun getResString(@StringRes string: Int): String
}
