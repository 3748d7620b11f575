package com.ut.eld.shared

import kotlin.random.Random

/** Timing of periodic uploads. */
object SyncConfig {

    /**
     * [baseMillis] plus a random part of up to a tenth of it, so that many phones with the same
     * period do not all reach the server at the same moment. Example: 60 000 gives 60 000..66 000.
     */
    fun getRandomSyncInterval(baseMillis: Long): Long {
        if (baseMillis <= 0) return 0
        return baseMillis + Random.nextLong(baseMillis / 10 + 1)
    }
}
