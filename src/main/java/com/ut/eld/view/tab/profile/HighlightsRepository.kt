package com.ut.eld.view.tab.profile

import highlight.Highlight
import kotlinx.coroutines.flow.Flow

/** The highlighted (missing) parts of the daily forms. Blocking calls run off the main thread. */
interface HighlightsRepository {
    /** Replaces the day's highlight of the same driver and date. */
    fun save(highlight: Highlight)
    fun forDate(driverId: Long, dateKey: String): Highlight?
    fun observeForDate(driverId: Long, dateKey: String): Flow<Highlight?>
}
