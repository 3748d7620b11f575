/*
 * Stores the dates as a string set under a key built from the current driver id, and mirrors the
 * last set written or read in a StateFlow. Add and remove read, change and write under this
 * object's lock, so concurrent calls on one instance do not drop each other's dates. The driver id
 * is looked up on every access.
 */
package com.ut.eld.view.tab.signredesign

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import sessiondata.SessionDataUseCase

/**
 * Kept in SharedPreferences per driver, so the list outlives the process; clear() forgets it.
 */
class DatesToBeReCertifiedUseCaseImpl(
    context: Context,
    private val sessionDataUseCase: SessionDataUseCase,
) : DatesToBeReCertifiedUseCase {

    private val preferences = context.getSharedPreferences("dates_to_be_recertified", Context.MODE_PRIVATE)
    /**
     * Starts with the set stored for the driver who is in the session at construction.
     */
    private val state = MutableStateFlow(read())

    /** Re-read on each access, so a driver change since the last write shows. */
    override val datesObservable: StateFlow<Set<String>>
        get() = state.also { it.value = read() }

    private fun key(): String = "dates_${sessionDataUseCase.driverId()}"

    /**
     * toSet copies the stored set, so no caller holds the instance SharedPreferences returned. A
     * missing key gives an empty set.
     */
    private fun read(): Set<String> = preferences.getStringSet(key(), null)?.toSet() ?: emptySet()

    @Synchronized
    private fun write(dates: Set<String>) {
        preferences.edit().putStringSet(key(), dates).apply()
        state.value = dates
    }

    override fun dates(): Set<String> = read()

    @Synchronized
    override fun add(vararg dateKeys: String) = write(read() + dateKeys)

    @Synchronized
    override fun remove(vararg dateKeys: String) = write(read() - dateKeys.toSet())

    @Synchronized
    override fun clear() {
        // Removes every key in the file, so every driver's dates go, not only the current
        // driver's.
        preferences.edit().clear().apply()
        state.value = emptySet()
    }
}
