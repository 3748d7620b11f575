/*
 * Stores every setting as text under the current driver's id, converting booleans and longs on the
 * way in and out; an absent or unparsable value yields the caller's default.
 */
package driversettings

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import sessiondata.SessionDataUseCase

class SettingsRepositoryImpl(
    private val localDataSource: SettingsLocalDataSource,
    private val sessionDataUseCase: SessionDataUseCase
) : SettingsRepository {

    private fun driverId(): Long = sessionDataUseCase.driverId()

    override fun getString(key: String, default: String): String =
        localDataSource.get(driverId(), key) ?: default

    override fun putString(key: String, value: String) = localDataSource.put(driverId(), key, value)

    /**
     * toBooleanStrictOrNull accepts only "true" or "false", so a stored "TRUE" or "1" reads as the
     * default.
     */
    override fun getBoolean(key: String, default: Boolean): Boolean =
        localDataSource.get(driverId(), key)?.toBooleanStrictOrNull() ?: default

    override fun putBoolean(key: String, value: Boolean) = putString(key, value.toString())

    /**
     * toLongOrNull gives null for text such as "12a", which then reads as the default.
     */
    override fun getLong(key: String, default: Long): Long =
        localDataSource.get(driverId(), key)?.toLongOrNull() ?: default

    override fun putLong(key: String, value: Long) = putString(key, value.toString())

    /**
     * Wrapping in flow defers driverId() to each collection; a driver change during a running
     * collection is not followed.
     */
    override fun observeBoolean(key: String, default: Boolean): Flow<Boolean> =
        flow<Boolean> {
            emitAll(localDataSource.observe(driverId(), key).map { it?.toBooleanStrictOrNull() ?: default })
        }

    override fun remove(key: String) = localDataSource.remove(driverId(), key)

    override fun clear() = localDataSource.clear(driverId())
}
