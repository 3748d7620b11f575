/*
 * Turns the cached hours-of-service range for one driver, with today's home-time key as both
 * bounds, into LiveData of its first entry, dropping empty lists and unchanged repeats.
 */
package com.ut.eld.data.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import com.ut.eld.shared.DateTimeUtil
import com.ut.eld.view.chat.core.room.HosDao
import hos.DayHos
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.mapNotNull

class HosRepository(val cache: HosDao) {
    fun loadTodayHos(driveId: Long): LiveData<DayHos> {
        val today = DateTimeUtil.homeTimeNowAsStringKey()
        return cache.observeForRange(driveId, today, today).mapNotNull { it.firstOrNull() }.distinctUntilChanged().asLiveData()
    }
}
