/*
 * Keeps process-wide device facts: a Base64 identifier, whether the device is a tablet, and an
 * HTTP user-agent string. with must run first; until then, or when it gets a null application, UID
 * and userAgent stay empty and isTablet stays true.
 */
package com.ut.eld.data

import android.annotation.SuppressLint
import android.app.Application
import android.os.Build
import android.provider.Settings
import android.util.Base64

import com.ut.eld.R
import com.ut.eld.shared.Logger

import java.util.Locale

object AndroidDevice {
    var isTablet = true
    var UID = ""
    var userAgent = ""

    private val applicationVersion: String
        get() = "4.5.5"
    private val name: String
        get() {
            val manufacturer = if (Build.MANUFACTURER == null) "" else Build.MANUFACTURER
            val model = if (Build.MODEL == null) "" else Build.MODEL
            // Manufacturer "Abc" with model "abc x" gives "ABC X", and with model "X1" gives "ABC
            // X1"; only the manufacturer part is uppercased in the second case.
            return if (model.startsWith(manufacturer)) model.uppercase(Locale.US) else if (!manufacturer.isEmpty()
            ) manufacturer.uppercase(Locale.US) + " " + model else "Unknown Device"
        }
    private val type: String
        get() = if (isTablet) "Tablet" else "Phone"

    fun with(application: Application?) {
        if (application == null) {
            Logger.logToFileNew("EldFileManager", "Unable to create AndroidDevice. App is null")
            return
        }
        UID = buildDeviceUid(application)
        // The tablet flag is read from a boolean resource, which can differ by device
        // configuration.
        isTablet = application.resources.getBoolean(R.bool.isTablet)
        userAgent = "GpsTabELD/$applicationVersion (Android" + Build.VERSION.RELEASE + "; " +
                name + "; " + type + ")"
    }

    @SuppressLint("HardwareIds")
    private fun buildDeviceUid(application: Application): String {
        val androidId = Settings.Secure.getString(application.contentResolver, Settings.Secure.ANDROID_ID)
        // Encodes the UTF-8 bytes of ANDROID_ID as single-line Base64 to form UID.
        return Base64.encodeToString(androidId.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
    }
}
