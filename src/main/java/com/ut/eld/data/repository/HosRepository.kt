package com.ut.eld.data.repository

import androidx.lifecycle.LiveData
import com.ut.eld.view.chat.core.room.HosDao
import hos.DayHos

/**
 * Reads hours of service only from the local HosDao cache.
 */
class HosRepository(val cache: HosDao) {
    fun loadTodayHos(driveId: Long): LiveData<DayHos> {
        return cache.observeTodayHosDistinct()
    }
}
