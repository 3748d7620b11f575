package com.ut.eld.view

import duty.DutyStatus

/** Told which duty status the driver tapped in a DutyStatusControlsView. */
interface OnDutyStatusSelectedListener {
    fun onDutyStatusSelected(type: DutyStatus)
}
