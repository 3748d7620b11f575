package com.ut.eld.view

import hos.DayHos
import kotlinx.coroutines.flow.Flow

/** The HOS totals of the days of the recap: the selected day and the seven before it. */
interface HosListUseCase {
    /** Oldest first; follows the selected day and changes to the stored totals. */
    fun observeHosList(): Flow<List<DayHos>>
}
