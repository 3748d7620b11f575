package com.ut.eld.shared

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.ut.eld.App
import com.ut.eld.view.Loggable
import com.ut.eld.view.chat.core.room.EldDatabase

/**
 * Base of the app's view models: gives them the App and its Room database.
 */
open class EldViewModel(application: Application) : AndroidViewModel(application), Loggable {

    val app: App
        get() = getApplication()

    val database: EldDatabase
        get() = app.database
}
