/*
 * Lists the duty statuses and other log event kinds a driver record can have. Grouping flags
 * classify each kind. dutyStatus maps it to the DutyStatus table type, and of and ofString map
 * back, falling back to NA.
 */
package com.ut.eld

import android.text.TextUtils
import androidx.annotation.StringRes
import com.ut.eld.data.UserData
import duty.DutyStatus

enum class EldEventType {
    Driving,
    OnDuty,
    Sleeper,
    OffDuty,
    PersonalConveyance,
    YardMoves,
    Waiting,
    IntermediateLocation,
    EnginePowerOn,
    EnginePowerOff,
    AdverseDrivingConditions,
    NA;


    /**
     * Personal conveyance and yard moves count as driving here, while isPureDriving matches only
     * Driving.
     */
    val isDriving: Boolean get() = this == Driving || this == PersonalConveyance || this == YardMoves

    /**
     * Depends on the list held by UserData, so the result can change with that data.
     */
    val isDutyStatus: Boolean get() = UserData.dutyStatusTypes.contains(this)

    val isYardMoves: Boolean get() = this == YardMoves

    val isPersonalConveyance: Boolean get() = this == PersonalConveyance

    val isNotDriving: Boolean get() = this == OnDuty || this == Sleeper || this == OffDuty

    val isPureDriving: Boolean get() = this == Driving

    /**
     * True for everything outside Sleeper, PersonalConveyance and OffDuty, including Waiting, NA
     * and the engine events.
     */
    val isWorkStatus: Boolean get() = !isOff

    val isOnDuty: Boolean get() = this == OnDuty

    val isOnDutyOrYm: Boolean get() = isOnDuty || isYardMoves

    /**
     * PersonalConveyance is both off and driving according to these flags.
     */
    val isOff: Boolean get() = this == Sleeper || this == PersonalConveyance || this == OffDuty

    val isOffDutyOrPc: Boolean get() = this == OffDuty || this == PersonalConveyance

    val isOffDuty: Boolean get() = this == OffDuty

    val isAdverseDrivingConditions: Boolean get() = this == AdverseDrivingConditions

    @get:StringRes
    val displayName: Int get() = when (this) {
        OnDuty -> R.string.on_duty
        OffDuty -> R.string.state_off_duty
        Sleeper -> R.string.state_sleeper
        PersonalConveyance -> R.string.off_duty_pc
        else -> R.string.on_duty_ym
    }

    override fun toString(): String = name

    /**
     * The events table's type for this one. Waiting and NA are not recorded events.
     */
    val dutyStatus: DutyStatus? get() = when (this) {
        Driving -> DutyStatus.DutyDriving
        OnDuty -> DutyStatus.DutyOn
        OffDuty -> DutyStatus.DutyOff
        Sleeper -> DutyStatus.DutySleeper
        PersonalConveyance -> DutyStatus.DutyOffPersonalConveyance
        YardMoves -> DutyStatus.DutyOnYardMoves
        IntermediateLocation -> DutyStatus.IntermediateLocation
        EnginePowerOn -> DutyStatus.EnginePowerOn
        EnginePowerOff -> DutyStatus.EnginePowerOff
        AdverseDrivingConditions -> DutyStatus.AdverseDrivingConditions
        else -> DutyStatus.values().firstOrNull { it.name == "Duty$name" }
    }

    companion object {
        /**
         * Returns the first type whose dutyStatus matches the argument, or NA. Waiting and NA only
         * match through the name lookup.
         */
        fun of(status: DutyStatus): EldEventType = values().firstOrNull { it.dutyStatus == status } ?: NA

        fun ofString(type: String?): EldEventType {
            // The match is exact and case-sensitive on the name: "OnDuty" gives OnDuty, while
            // "onduty" or null gives NA.
            return values().firstOrNull { TextUtils.equals(it.toString(), type) } ?: NA
        }

        /**
         * These are mutable shared lists, so any change made by a caller is seen everywhere.
         */
        val notEldEvents = arrayListOf(AdverseDrivingConditions, EnginePowerOff, EnginePowerOn, IntermediateLocation, NA, Waiting)

        val eldEventsWithAdc = arrayListOf(Driving, OffDuty, Sleeper, PersonalConveyance, YardMoves, OnDuty, AdverseDrivingConditions)
    }
}
