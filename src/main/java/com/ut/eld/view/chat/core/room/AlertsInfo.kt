/*
 * Holds one day's alert flags, keyed by a date string, and compares them with a DayHos to detect
 * changes and with today's home-time date to detect staleness.
 */
package com.ut.eld.view.chat.core.room

import android.text.TextUtils
import hos.DayHos
import com.ut.eld.shared.DateTimeUtil

open class AlertsInfo(
    open var dateKey: String,
    open var isProfileFilled: Boolean,
    open var isHavingSign: Boolean,
    open var isDvirFilled: Boolean
) {
    /**
     * True as soon as any one of the three flags differs from the DayHos; false only when all
     * three match.
     */
    fun isDayHosAlertsChanged(dayHos: DayHos): Boolean {
        return dayHos.profileFilled != isProfileFilled ||
                dayHos.signed != isHavingSign ||
                dayHos.dvirFilled != isDvirFilled
    }

    /**
     * Check if the alertInfo is for today, not a previous date
     * */
    fun isToday(): Boolean {
        // Only a dateKey stored in the same yyyy-MM-dd form as the current home time can match;
        // any other format is never today.
        return TextUtils.equals(dateKey, DateTimeUtil.homeTimeNow().toString("yyyy-MM-dd"))
    }
}
