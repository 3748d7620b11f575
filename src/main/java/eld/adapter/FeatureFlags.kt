/*
 * Every getter and setter goes through one SharedPreferences handle that init opens once. Until
 * then the handle is null, so reads return their defaults and writes are silently dropped. Writes
 * use apply, so they return before the values reach disk. Bus configurations are stored as Base64
 * text under "config_" plus the caller's key, so any number of keys can share the one file.
 */
package eld.adapter

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import com.ut.eld.shared.Pref

/**
 * Adapter-layer switches and small persistent values (last connection time, firmware-update
 * progress flags, the ids EldSdk.setIds stores, saved WirelessLink bus configurations).
 * Kept in the "eld_adapter_flags" preferences; EldSdk(context) opens them.
 */
object FeatureFlags {
    private const val PREFS = "eld_adapter_flags"
    private const val KEY_LAST_CONNECTION = "last_connection_time"
    private const val KEY_RPM_TRACKING = "rpm_tracking"
    private const val KEY_FW_AUTO_UPDATE = "firmware_auto_update"
    private const val KEY_AUTODETECT = "autodetect"
    private const val KEY_FILTER_ODOMETER = "filter_odometer"
    private const val KEY_ODOMETER_AUTODETECT = "odometer_autodetect"
    private const val KEY_ODOMETER_AUTODETECT_EXTENDED = "odometer_autodetect_extended"
    private const val KEY_DIAGNOSTIC_MODE = "diagnostic_mode"
    private const val KEY_FW_UPDATING = "firmware_updating"
    private const val KEY_FW_REQUESTED = "firmware_update_requested"
    private const val KEY_FW_DIALOG_PENDING = "firmware_dialog_pending"
    private const val KEY_DRIVER_ID = "driver_id"
    private const val KEY_VEHICLE_ID = "vehicle_id"
    private const val KEY_CONFIG_PREFIX = "config_"

    /**
     * Volatile so a handle set by init on one thread is seen by the others; the null check in init
     * takes no lock, so two racing calls may both open the preferences, and both get the same
     * named file.
     */
    @Volatile
    private var prefs: SharedPreferences? = null

    fun init(context: Context) {
        if (prefs == null) {
            // The application context is used, so holding this object does not keep an activity
            // alive.
            prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        }
    }

    /**
     * Each helper falls back to the default when the preferences are not open yet; for example,
     * isRpmTrackingEnabled() returns true before init.
     */
    private fun bool(key: String, default: Boolean) = prefs?.getBoolean(key, default) ?: default
    private fun put(key: String, value: Boolean) { prefs?.edit()?.putBoolean(key, value)?.apply() }
    private fun str(key: String) = prefs?.getString(key, "") ?: ""

    @JvmStatic fun setLastConnectionTime(millis: Long) { prefs?.edit()?.putLong(KEY_LAST_CONNECTION, millis)?.apply() }
    /**
     * -1 means that no connection time was ever stored or that the preferences are not open.
     */
    @JvmStatic fun getLastConnectionTime(): Long = prefs?.getLong(KEY_LAST_CONNECTION, -1L) ?: -1L

    /**
     * Keys never written give these defaults: the first four switches are on, and the last three
     * are off.
     */
    @JvmStatic fun isRpmTrackingEnabled() = bool(KEY_RPM_TRACKING, true)
    @JvmStatic fun isFirmwareAutoUpdateOn() = bool(KEY_FW_AUTO_UPDATE, true)
    @JvmStatic fun isAutodetectEnabled() = bool(KEY_AUTODETECT, true)
    @JvmStatic fun isFilterOdometerEnabled() = bool(KEY_FILTER_ODOMETER, true)
    @JvmStatic fun isOdometerAutodetectOn() = bool(KEY_ODOMETER_AUTODETECT, false)
    @JvmStatic fun isOdometerAutodetectExtended() = bool(KEY_ODOMETER_AUTODETECT_EXTENDED, false)
    @JvmStatic fun isDiagnosticModeOn() = bool(KEY_DIAGNOSTIC_MODE, false)

    @JvmStatic fun isFirmwareUpdateStarted() = bool(KEY_FW_UPDATING, false)
    @JvmStatic fun setFirmwareUpdating(updating: Boolean) = put(KEY_FW_UPDATING, updating)
    @JvmStatic fun isFirmwareUpdateRequested() = bool(KEY_FW_REQUESTED, false)
    @JvmStatic fun setFirmwareUpdateRequested(requested: Boolean) = put(KEY_FW_REQUESTED, requested)
    @JvmStatic fun isFirmwareDialogPending() = bool(KEY_FW_DIALOG_PENDING, false)
    @JvmStatic fun setFirmwareDialogPending(pending: Boolean) = put(KEY_FW_DIALOG_PENDING, pending)

    @JvmStatic fun setIds(driverId: String?, vehicleId: String?) {
        // Null ids are stored as empty strings, so the getters below cannot tell a cleared id from
        // one never set.
        prefs?.edit()?.putString(KEY_DRIVER_ID, driverId ?: "")?.putString(KEY_VEHICLE_ID, vehicleId ?: "")?.apply()
    }
    @JvmStatic fun getDriverId(): String = str(KEY_DRIVER_ID)
    @JvmStatic fun getVehicleId(): String = str(KEY_VEHICLE_ID)
    /**
     * Any exception thrown by Pref.getEldSerial gives an empty serial instead of reaching the
     * caller.
     */
    @JvmStatic fun getDeviceSerial(): String = runCatching { Pref.getEldSerial() }.getOrDefault("")

    /** The bus configuration last saved under [key], or null. */
    @JvmStatic fun loadConfig(key: String): ByteArray? {
        // A missing key gives null, and so does text that fails to decode as Base64, because
        // runCatching turns the exception into null.
        val text = prefs?.getString(KEY_CONFIG_PREFIX + key, null) ?: return null
        return runCatching { Base64.decode(text, Base64.NO_WRAP) }.getOrNull()
    }

    @JvmStatic fun saveConfig(key: String, config: ByteArray?) {
        val edit = prefs?.edit() ?: return
        // A null config removes the saved entry instead of storing an empty one.
        if (config == null) edit.remove(KEY_CONFIG_PREFIX + key)
        else edit.putString(KEY_CONFIG_PREFIX + key, Base64.encodeToString(config, Base64.NO_WRAP))
        edit.apply()
    }
}
