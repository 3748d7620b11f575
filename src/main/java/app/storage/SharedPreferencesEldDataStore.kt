/*
 * Keeps one reading per kind in a private preferences file, as JSON holding value and time under
 * the kind's name. Saving replaces the entry for that kind, and reads give null when nothing
 * parseable is stored.
 */
package app.storage

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import time.TimeNowUseCase
import com.ut.eld.view.Loggable
import org.json.JSONObject

class SharedPreferencesEldDataStore(
    private val context: Context,
    private val timeNowUseCase: TimeNowUseCase
) : EldDataStore, Loggable {

    private val preferences: SharedPreferences by lazy {
        context.getSharedPreferences("eld_data", Context.MODE_PRIVATE)
    }

    @SuppressLint("ApplySharedPref")
    override fun save(vararg entity: EldDataEntity) {
        // Each entity is committed synchronously on its own, so a later entity of the same type
        // replaces an earlier one.
        entity.forEach {
            it?.let {
                val js = JSONObject().apply {
                    put("value", it.value)
                    put("lastUpdatedMs", it.lastUpdatedMs)
                }
                preferences.edit().putString(it.type.name, js.toString()).commit()
            }
        }
    }

    override fun getByType(type: DataType): EldDataEntity? {
        // A missing key yields an empty string, which fails to parse and returns null without an
        // error log.
        val data = preferences.getString(type.name, "") ?: ""
        log("getByType pref data js: $data")
        return runCatching {
            JSONObject(data).run {
                EldDataEntity(type, getString("value") ?: "", getLong("lastUpdatedMs"))
            }
        }.onFailure {
            if (data.isNotEmpty()) {
                logError("getByType", it)
            }
        }.getOrNull()
    }

    @SuppressLint("ApplySharedPref")
    override fun clear() {
        preferences.edit().clear().commit()
    }
}
