/*
 * Keeps the app's session, driver, vehicle, adapter, firmware, server, time and debug values in
 * one private SharedPreferences file, behind typed getters and setters. Reads fall back to
 * defaults, mostly "" or false, so callers never get null. String setters store null as "", which
 * the isNotEmpty checks then treat as unset. Writes use apply, so a read right after a write sees
 * the new value while the disk write finishes in the background. Every member needs init to have
 * run first, and clear puts every key back to its default.
 */
package com.ut.eld.shared

import android.content.Context
import android.content.SharedPreferences
import android.provider.Settings
import com.ut.eld.App
import com.ut.eld.api.model.DriverInfo
import com.ut.eld.enums.ResponseStatus
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

/**
 * The app's key-value settings: session, driver, selected vehicle, adapter and debug flags.
 * [init] is called once from App.onCreate; every member reads the same SharedPreferences.
 */
object Pref {

    /**
     * The name of the preference file; renaming it leaves every saved value behind in the old
     * file.
     */
    private const val NAME = "eld_pref"
    private const val KEY_SESSION_ID = "session_id"
    private const val KEY_DRIVER_ID = "driver_id"
    private const val KEY_PHONE_NO = "phone_no"
    private const val KEY_ELD_SERIAL = "eld_serial"
    private const val KEY_SPEED = "speed"
    private const val KEY_AOBRD = "aobrd"
    private const val KEY_DRIVER_CREATED = "driver_created"
    private const val KEY_HOME_ZONE = "home_zone"
    private const val KEY_VEHICLE_ID = "selected_vehicle_id"
    private const val KEY_VEHICLE_NAME = "vehicle_name"
    private const val KEY_VIN = "vin"
    private const val KEY_DEVICE_MAC = "device_mac"
    private const val KEY_ACTIVE_DEVICE_MAC = "active_device_mac"
    private const val KEY_ELD_DEVICE_TYPE = "eld_device_type"
    private const val KEY_BLUEFIRE_ID = "bluefire_adapter_id"
    private const val KEY_DB_STATUS = "db_status"
    private const val KEY_MANUAL_BASE_URL = "manual_base_url"
    private const val KEY_RULES_FILE = "basic_rules_file"
    private const val KEY_CHAT_ERROR = "chat_error"
    private const val KEY_UTC_LOCATION_TS = "utc_location_ts"
    private const val KEY_LOCATION_RETRIEVED_AT = "location_retrieved_at"
    private const val KEY_LOCATION_BOOT = "location_boot"
    private const val KEY_TIME_RETRIEVED = "time_retrieved"
    private const val KEY_TIME_RETRIEVAL_FAILED = "time_retrieval_failed"
    private const val KEY_FW_HAS_UPDATE = "fw_has_update"
    private const val KEY_FW_STARTED = "fw_started"
    private const val KEY_FW_PENDING_CONFIRM = "fw_pending_confirm"
    private const val KEY_FW_BLOCKS = "fw_blocks"
    private const val KEY_DEBUG_IOSIX = "debug_request_iosix"

    /**
     * This is lateinit, so using any member before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var prefs: SharedPreferences

    @JvmStatic
    fun init(context: Context): Pref {
        // Taking the application context keeps an Activity that is passed in from being held by
        // this object.
        prefs = context.applicationContext.getSharedPreferences(NAME, Context.MODE_PRIVATE)
        // Returning the object lets the caller chain a call onto init.
        return this
    }

    /**
     * A missing key and a stored null both read as "", so a caller cannot tell an unset value from
     * an empty one.
     */
    private fun str(key: String): String = prefs.getString(key, "") ?: ""
    private fun bool(key: String, def: Boolean = false): Boolean = prefs.getBoolean(key, def)
    /**
     * Null is written as "", so saving null is how callers clear a string; for example,
     * saveSessionId(null) makes hasLoggedInUsers false.
     */
    private fun put(key: String, value: String?) = prefs.edit().putString(key, value ?: "").apply()
    private fun put(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    /**
     * Removes every key, so each getter returns its default again: highlights and sound turn back
     * on, the intermediate step is 60 and idle minutes is 5.
     */
    @JvmStatic
    fun clear() = prefs.edit().clear().apply()

    // session and driver
    @JvmStatic fun getSessionId(): String = str(KEY_SESSION_ID)
    @JvmStatic fun saveSessionId(sessionId: String?) = put(KEY_SESSION_ID, sessionId)
    /**
     * A logged-in session is judged only by a non-empty session id; no expiry is checked here.
     */
    @JvmStatic fun hasLoggedInUsers(): Boolean = getSessionId().isNotEmpty()
    @JvmStatic fun getDriverId(): String = str(KEY_DRIVER_ID)
    @JvmStatic fun saveDriverId(driverId: String?) = put(KEY_DRIVER_ID, driverId)
    @JvmStatic fun getPhoneNo(): String = str(KEY_PHONE_NO)
    @JvmStatic fun getEldSerial(): String = str(KEY_ELD_SERIAL)
    @JvmStatic fun getSpeed(): Int = prefs.getInt(KEY_SPEED, 0)
    @JvmStatic fun isAOBRD(): Boolean = bool(KEY_AOBRD)
    @JvmStatic fun getChatError(): String = str(KEY_CHAT_ERROR)

    @JvmStatic
    fun getDriverCreatedTimeHomeTimeZoned(): DateTime {
        val zone = DateTimeUtil.getHomeTerminalTimeZone()
        // With nothing saved, the stored value is 0, which gives the Unix epoch shown in the home
        // terminal zone.
        return DateTime(prefs.getLong(KEY_DRIVER_CREATED, 0L), zone)
    }

    /** Keeps the fields of the loaded driver that the app reads without Realm; null clears them. */
    fun saveDriverInfoToPrefsN(info: DriverInfo?) {
        // One editor and one apply write all six fields together; with null info each field gets
        // its empty default: "", 0, false or 0L.
        prefs.edit()
            .putString(KEY_PHONE_NO, info?.phoneNo ?: "")
            .putString(KEY_ELD_SERIAL, info?.eldId ?: "")
            .putInt(KEY_SPEED, info?.speed ?: 0)
            .putBoolean(KEY_AOBRD, info?.`realmGet$isAOBRD`() ?: false)
            .putLong(KEY_DRIVER_CREATED, info?.`realmGet$createdTime`() ?: 0L)
            .putString(KEY_HOME_ZONE, info?.homeTerminalZone ?: "")
            .apply()
    }

    // vehicle
    @JvmStatic fun getSelectedVehicleId(): String = str(KEY_VEHICLE_ID)
    @JvmStatic fun saveSelectedVehicleId(vehicleId: String?) = put(KEY_VEHICLE_ID, vehicleId)
    @JvmStatic fun getVehicleName(): String = str(KEY_VEHICLE_NAME)
    @JvmStatic fun saveVehicleName(name: String?) = put(KEY_VEHICLE_NAME, name)
    @JvmStatic fun getVin(): String = str(KEY_VIN)
    @JvmStatic fun saveSelectedVin(vin: String?) = put(KEY_VIN, vin)
    /**
     * This key and the other plain string keys below are not in the constant list, so renaming one
     * means changing both the getter and the setter literal.
     */
    @JvmStatic fun isTelematicsEnabled(): Boolean = bool("telematics_enabled")
    @JvmStatic fun setIsTelematicsEnabled(enabled: Boolean) = put("telematics_enabled", enabled)

    // adapter
    @JvmStatic fun getDeviceMac(): String = str(KEY_DEVICE_MAC)
    @JvmStatic fun setDeviceMac(mac: String?) = put(KEY_DEVICE_MAC, mac)
    /**
     * A device counts as chosen as soon as any non-empty MAC is saved; setDeviceMac(null) undoes
     * that.
     */
    @JvmStatic fun isDeviceDefinite(): Boolean = getDeviceMac().isNotEmpty()
    @JvmStatic fun getActiveDeviceMac(): String = str(KEY_ACTIVE_DEVICE_MAC)
    @JvmStatic fun setActiveDeviceMac(mac: String?) = put(KEY_ACTIVE_DEVICE_MAC, mac)
    @JvmStatic fun getEldDeviceType(): String = str(KEY_ELD_DEVICE_TYPE)
    @JvmStatic fun setEldDeviceType(type: String?) = put(KEY_ELD_DEVICE_TYPE, type)
    @JvmStatic fun saveBluefireAdapterId(id: String?) = put(KEY_BLUEFIRE_ID, id)
    @JvmStatic fun is6PinOn(): Boolean = bool("six_pin")
    @JvmStatic fun set6PinOn(on: Boolean) = put("six_pin", on)

    /** Asks the IOSiX adapter for its debug data at its next connection. */
    @JvmStatic fun pushRequestDebugIOSiX() = put(KEY_DEBUG_IOSIX, true)
    /** Whether a debug request was pushed; it is taken (cleared) by this call. */
    @JvmStatic fun popRequestDebugIOSiX(): Boolean = bool(KEY_DEBUG_IOSIX).also { if (it) put(KEY_DEBUG_IOSIX, false) }

    /** The WirelessLink adapter's ConfigController hears the configuration keys set by [signal]. */
    @JvmStatic fun registerListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) =
        prefs.registerOnSharedPreferenceChangeListener(listener)
    /**
     * Pass the same listener object that was given to registerListener; a different instance is
     * not removed.
     */
    @JvmStatic fun unregisterListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) =
        prefs.unregisterOnSharedPreferenceChangeListener(listener)
    /** Sets [key] to the time now, so that its listeners hear it even when it was set before. */
    @JvmStatic fun signal(key: String) = prefs.edit().putLong(key, System.currentTimeMillis()).apply()

    // firmware update
    @JvmStatic fun setHasFirmwareUpdate(value: Boolean) = put(KEY_FW_HAS_UPDATE, value)
    @JvmStatic fun hasStartedUpdateFirmware(): Boolean = bool(KEY_FW_STARTED)
    @JvmStatic fun setHasStartedUpdateFirmware(value: Boolean) = put(KEY_FW_STARTED, value)
    @JvmStatic fun setPendingConfirmForUpdateFirmware(value: Boolean) = put(KEY_FW_PENDING_CONFIRM, value)
    /**
     * Returns 0 until a count is saved.
     */
    @JvmStatic fun getCountFirmwareBlocks(): Int = prefs.getInt(KEY_FW_BLOCKS, 0)
    /**
     * The count is written with putInt, so this key must also be read as an int; SharedPreferences
     * throws ClassCastException when the type does not match.
     */
    @JvmStatic fun setCountFirmwareBlocks(count: Int) = prefs.edit().putInt(KEY_FW_BLOCKS, count).apply()

    // server
    /** SyncService saves only a status that shows the server's database up. */
    @JvmStatic fun isDatabaseAvailable(): Boolean = str(KEY_DB_STATUS).isNotEmpty()
    /**
     * Any non-null status name makes isDatabaseAvailable true, whatever the status is; null stores
     * "" and makes it false.
     */
    @JvmStatic fun saveDatabaseStatus(status: ResponseStatus?) = put(KEY_DB_STATUS, status?.name)
    @JvmStatic fun saveManualBaseUrl(url: String?) = put(KEY_MANUAL_BASE_URL, url)
    @JvmStatic fun hasSentPushToken(): Boolean = bool("push_token_sent")
    @JvmStatic fun setSentPushToken(sent: Boolean) = put("push_token_sent", sent)
    /**
     * This is a property getter, so each read goes to the preferences instead of caching the name.
     */
    @JvmStatic val basicRulesFileName: String get() = str(KEY_RULES_FILE)
    @JvmStatic fun saveBasicRulesFileName(name: String?) = put(KEY_RULES_FILE, name)

    // time and location
    @JvmStatic fun getUtcLocationTimeStamp(): Long = prefs.getLong(KEY_UTC_LOCATION_TS, -1L)
    /**
     * Until this is first called, getUtcLocationTimeStamp returns -1 rather than 0.
     */
    @JvmStatic fun setKeyUtcLocationTimestamp(millis: Long) = prefs.edit().putLong(KEY_UTC_LOCATION_TS, millis).apply()
    /** The elapsed realtime the GPS time was stored at; -1 after a reboot, whose clock starts anew. */
    @JvmStatic fun getLocationRetrievedAt(): Long =
        if (prefs.getInt(KEY_LOCATION_BOOT, -1) == bootCount()) prefs.getLong(KEY_LOCATION_RETRIEVED_AT, -1L) else -1L
    /**
     * Elapsed realtime and boot count are saved in one apply, so getLocationRetrievedAt can reject
     * a time from an earlier boot: a value saved at boot 12 and read at boot 13 gives -1.
     */
    @JvmStatic fun saveLocationRetrievedAt() = prefs.edit()
        .putLong(KEY_LOCATION_RETRIEVED_AT, android.os.SystemClock.elapsedRealtime()).putInt(KEY_LOCATION_BOOT, bootCount()).apply()
    /**
     * Settings.Global.BOOT_COUNT counts device boots; when it can't be read, saving and reading
     * both use 0, so the boot check then passes.
     */
    private fun bootCount(): Int =
        Settings.Global.getInt(App.getInstance().contentResolver, Settings.Global.BOOT_COUNT, 0)
    @JvmStatic fun isTimeRetrieved(): Boolean = bool(KEY_TIME_RETRIEVED)
    /**
     * Retrieved and failed are separate flags; neither setter here resets the other flag.
     */
    @JvmStatic fun setTimeRetrieved(value: Boolean) = put(KEY_TIME_RETRIEVED, value)
    @JvmStatic fun isTimeRetrievalFailed(): Boolean = bool(KEY_TIME_RETRIEVAL_FAILED)
    @JvmStatic fun setTimeRetrievalFailed(value: Boolean) = put(KEY_TIME_RETRIEVAL_FAILED, value)

    // driver's settings and dialogs
    @JvmStatic fun isWaitingForPcConfirmation(): Boolean = bool("pc_confirmation")
    @JvmStatic fun setIsWaitingForPcConfirmation(value: Boolean) = put("pc_confirmation", value)
    @JvmStatic fun setNeedToShowReCertificatinDialog(value: Boolean) = put("recertification_dialog", value)
    @JvmStatic fun set70HoursAvailableDialogShown(value: Boolean) = put("70_hours_dialog", value)
    /**
     * Highlights and sound default to on, so both are enabled on a fresh install or after clear.
     */
    @JvmStatic fun isHighlightsOn(): Boolean = bool("highlights", true)
    @JvmStatic fun setHighlightsOn(on: Boolean) = put("highlights", on)
    @JvmStatic fun isSoundOn(): Boolean = bool("sound", true)
    @JvmStatic fun setSoundOn(on: Boolean) = put("sound", on)

    // debug
    @JvmStatic fun isTelematicStatsDebugOn(): Boolean = bool("debug_telematics")
    @JvmStatic fun setTelematicStatsDebugOn(on: Boolean) = put("debug_telematics", on)
    @JvmStatic fun isDeviceStatsDebugOn(): Boolean = bool("debug_device")
    @JvmStatic fun setDeviceStatsDebugOn(on: Boolean) = put("debug_device", on)
    @JvmStatic fun isCycleCalculationsDebugOn(): Boolean = bool("debug_cycle")
    @JvmStatic fun setCycleCalculationsDebugOn(on: Boolean) = put("debug_cycle", on)
    /**
     * Defaults to 60 until a value is saved; it is stored as an int, unlike idleMinutes, which is
     * a long that defaults to 5.
     */
    @JvmStatic fun intermediateStepMinutes(): Int = prefs.getInt("intermediate_step", 60)
    @JvmStatic fun setIntermediateStepMinutes(minutes: Int) = prefs.edit().putInt("intermediate_step", minutes).apply()
    @JvmStatic fun idleMinutes(): Long = prefs.getLong("idle_minutes", 5L)
    @JvmStatic fun setIdleMinutes(minutes: Long) = prefs.edit().putLong("idle_minutes", minutes).apply()
}
