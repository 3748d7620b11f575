/*
 * Registers one receiver at construction for the listed broadcasts. Each broadcast, and the
 * construction itself, goes through logConditions, which samples the state in describe and writes
 * it with the reason.
 */
package com.ut.eld

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Environment
import android.os.StatFs
import com.ut.eld.view.Loggable

/**
 * Writes the device's conditions to the log file: once at start, then on every power, battery
 * level, storage and airplane-mode change, so a log tells what the phone was going through.
 */
class DeviceConditionsLogger(context: Context) : Loggable {

    /**
     * The receiver is registered on the application context, so it is not tied to the screen that
     * built this object.
     */
    private val appContext: Context = context.applicationContext ?: context

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A broadcast without an action is logged with an empty reason.
            logConditions(intent.action ?: "")
        }
    }

    init {
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_POWER_CONNECTED)
            addAction(Intent.ACTION_POWER_DISCONNECTED)
            addAction(Intent.ACTION_BATTERY_LOW)
            addAction(Intent.ACTION_BATTERY_OKAY)
            @Suppress("DEPRECATION")
            addAction(Intent.ACTION_DEVICE_STORAGE_LOW)
            @Suppress("DEPRECATION")
            addAction(Intent.ACTION_DEVICE_STORAGE_OK)
            addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED)
        }
        // A failed registration is only logged; the start line is still written.
        runCatching { appContext.registerReceiver(receiver, filter) }
            .onFailure { logToFile("[DEVICE] receiver not registered: $it") }
        logConditions("start")
    }

    /** Battery level (0-100, -1 unknown), whether charging, and free internal storage in MB. */
    fun describe(): String {
        val battery = runCatching {
            // A null receiver returns the last sticky battery broadcast without subscribing.
            appContext.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        }.getOrNull()
        val level = battery?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
        val scale = battery?.getIntExtra(BatteryManager.EXTRA_SCALE, -1) ?: -1
        // Level 45 of scale 50 gives 90; a missing level or a scale of 0 gives -1.
        val percent = if (level >= 0 && scale > 0) level * 100 / scale else -1
        val plugged = (battery?.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) ?: 0) != 0
        val freeMb = runCatching {
            // Integer division rounds down: 1,572,864 free bytes is 1 MB; any failure gives -1.
            StatFs(Environment.getDataDirectory().path).availableBytes / (1024 * 1024)
        }.getOrDefault(-1L)
        return "battery=$percent% charging=$plugged freeStorage=${freeMb}MB"
    }

    fun logConditions(reason: String) {
        logToFile("[DEVICE] $reason: ${describe()}")
    }
}
