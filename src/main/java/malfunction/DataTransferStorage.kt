/*
 * Persists the transfer monitor's last success time, last check time and failed check count in
 * SharedKeyValueStorage under fixed keys. Each read goes to the storage, and an unset key reads as
 * 0.
 */
package malfunction

import state.SharedKeyValueStorage

/** Outcome of the last data transfers (output file to the DOT), kept across restarts. */
class DataTransferStorage(private val storage: SharedKeyValueStorage) {

    var lastSuccessMillis: Long
        get() = storage.getLong(KEY_LAST_SUCCESS, 0L)
        set(value) = storage.putLong(KEY_LAST_SUCCESS, value)

    var lastCheckMillis: Long
        get() = storage.getLong(KEY_LAST_CHECK, 0L)
        set(value) = storage.putLong(KEY_LAST_CHECK, value)

    var failedChecks: Int
        get() = storage.getInt(KEY_FAILED, 0)
        set(value) = storage.putInt(KEY_FAILED, value)

    /**
     * Clears the backing storage; afterwards every property reads 0.
     */
    fun clear() = storage.clear()

    private companion object {
        const val KEY_LAST_SUCCESS = "last_success"
        const val KEY_LAST_CHECK = "last_check"
        const val KEY_FAILED = "failed_checks"
    }
}
