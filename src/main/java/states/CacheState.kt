package states

import records.CachedRecord

/** Progress of reading an adapter's stored history (open: readers match only the states they use). */
abstract class CacheState {
    object Idle : CacheState() {
        override fun toString() = "Idle"
    }

    data class Progress(val progress: Int) : CacheState()

    data class CacheRecords(val records: List<CachedRecord>) : CacheState() {
        fun records(): List<CachedRecord> = records
    }

    object CacheTimeout : CacheState() {
        override fun toString() = "CacheTimeout"
    }
}
