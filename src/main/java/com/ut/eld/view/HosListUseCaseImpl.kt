/*
 * Watches the stored HOS totals of the eight days ending on the selected day; each new selected
 * date cancels the running query (flatMapLatest) and starts one for its window, on the IO
 * dispatcher.
 */
package com.ut.eld.view

import com.ut.eld.shared.Pref
import com.ut.eld.view.chat.core.room.HosDao
import com.ut.eld.view.tab.log.SelectedDateUseCase
import hos.DayHos
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOn

class HosListUseCaseImpl(
    private val hosDao: HosDao,
    private val selectedDateUseCase: SelectedDateUseCase,
) : HosListUseCase {

    @OptIn(ExperimentalCoroutinesApi::class)
    override fun observeHosList(): Flow<List<DayHos>> =
        selectedDateUseCase.observeSelectedDate().flatMapLatest { selected ->
            val userId = Pref.getDriverId().toLongOrNull() ?: -1L
            // Start key is RECAP_DAYS - 1 = 7 days before the selected day, so the window spans
            // eight day keys; a driver id that is not a number queries as -1.
            hosDao.observeForRange(
                userId,
                selected.minusDays(RECAP_DAYS - 1).toString(DATE_KEY),
                selected.toString(DATE_KEY)
            )
        }.flowOn(Dispatchers.IO)

    private companion object {
        const val RECAP_DAYS = 8
        const val DATE_KEY = "yyyy-MM-dd"
    }
}
