/*
 * Store of daily-form highlights backed by Room; reads pass straight to the DAO.
 */
package com.ut.eld.view.tab.profile

import com.ut.eld.view.chat.core.room.HighlightsDao
import highlight.Highlight
import kotlinx.coroutines.flow.Flow

class HighlightsRepositoryImpl(private val highlightsDao: HighlightsDao) : HighlightsRepository {

    /**
     * Locking the instance keeps another save on this repository from running between the lookup
     * and the insert.
     */
    @Synchronized
    override fun save(highlight: Highlight) {
        val stored = highlightsDao.findForDate(highlight.driverId, highlight.date)
        // The stored row's id is carried over, so the insert targets that row; 0 is used when none
        // is stored.
        highlightsDao.insert(highlight.copy(id = stored?.id ?: 0))
    }

    override fun forDate(driverId: Long, dateKey: String): Highlight? = highlightsDao.findForDate(driverId, dateKey)

    override fun observeForDate(driverId: Long, dateKey: String): Flow<Highlight?> =
        highlightsDao.observeForDate(driverId, dateKey)
}
