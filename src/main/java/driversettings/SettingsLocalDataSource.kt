/*
 * Maps driver_settings rows to plain strings for the settings repository. Reads return the row's
 * value, and getAll folds a driver's rows into a key-to-value map. put writes one row per key.
 */
package driversettings

import com.ut.eld.view.chat.core.model.DbDriverSettingsDto
import com.ut.eld.view.chat.core.room.DriverSettingsDao
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/** The driver_settings table: text values per driver and key. Calls block; not for the main thread. */
class SettingsLocalDataSource(private val dao: DriverSettingsDao) {

    fun get(driverId: Long, key: String): String? = dao.find(driverId, key)?.value

    fun put(driverId: Long, key: String, value: String) {
        dao.insert(DbDriverSettingsDto(driverId = driverId, key = key, value = value))
    }

    /**
     * distinctUntilChanged keeps a row rewritten with the same value from emitting again.
     */
    fun observe(driverId: Long, key: String): Flow<String?> =
        dao.observe(driverId, key).map { it?.value }.distinctUntilChanged()

    fun getAll(driverId: Long): Map<String, String> = dao.findAll(driverId).associate { it.key to it.value }

    fun remove(driverId: Long, key: String) = dao.delete(driverId, key)

    fun clear(driverId: Long) = dao.clear(driverId)
}
