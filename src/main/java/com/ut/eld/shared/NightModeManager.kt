package com.ut.eld.shared

import android.app.Activity
import androidx.appcompat.app.AppCompatDelegate
import com.ut.eld.data.UserData

/**
 * Switches the app between its day and night themes. The choice is kept in the driver's
 * settings, so it is read back (AbsActivity.checkNightMode) on the next start.
 */
object NightModeManager {

    /**
     * Flips the night mode of the driver's settings, saves them in the background and applies the
     * new mode; AppCompat then recreates the open screens in it.
     */
    @JvmStatic
    fun toggleNightMode(activity: Activity) {
        val settings = UserData.settings
        settings.isNightMode = !settings.isNightMode
        settings.saveAsync(activity)
        AppCompatDelegate.setDefaultNightMode(
            if (settings.isNightMode) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO
        )
    }
}
