package com.ut.eld.view.tab.signredesign

import kotlinx.coroutines.flow.StateFlow

/**
 * The current driver's days (yyyy-MM-dd keys) whose certification was withdrawn because the day
 * changed after it was signed, so the driver has to certify them again.
 */
interface DatesToBeReCertifiedUseCase {
    val datesObservable: StateFlow<Set<String>>
    fun dates(): Set<String>
    fun add(vararg dateKeys: String)
    fun remove(vararg dateKeys: String)
    fun clear()
}
