package com.ut.eld.view.burger.check

import checkstatus.CheckCode
import kotlinx.coroutines.flow.StateFlow

/**
 * Contract for checking in and out: exposes request progress and the current check status as
 * flows.
 */
interface CheckStateUseCase {

    val checkInOutStateFlow: StateFlow<CheckUiState>
    val checkStatusFlow: StateFlow<CheckCode>

    fun setup()

    suspend fun checkIn(status: String)
    suspend fun checkOut()

    fun clear()
}
