package com.ut.eld.rules

import com.ut.eld.EldEventType
import com.ut.eld.api.model.DutyStatusHosEvent
import com.ut.eld.data.UserData
import com.ut.eld.view.chat.core.room.EldDatabase
import hos.HosRuleSet

/** Adverse driving conditions extend a shift, so one stands only inside a shift with driving. */
object AdcRules {
    /** Valid when the driver drove within the shift window (14 hours) up to the ADC. */
    fun isValid(database: EldDatabase, adc: DutyStatusHosEvent): Boolean =
        database.eldEventsDao().getLastEventBetween(UserData.getDriverId(),
            adc.time - HosRuleSet.UsPropertyCarrying.shiftMs, adc.time, EldEventType.Driving) != null
}
