package com.ut.eld.view.settings

import com.ut.eld.App
import com.ut.eld.data.repository.LogOffRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * "Invalidate caches and restart": logs the driver off on the server, then drops what the app
 * keeps (App.invalidate, which also stops its services, and the Room database). The settings
 * screen then starts the app over from its start screen.
 */
class InvalidateCacheUseCase(private val app: App) {

    sealed class State {
        object Loading : State()
        object Success : State()
        class LogoffError(val message: String?) : State()
        object NetworkError : State()
    }

    suspend fun invalidate(): State = withContext(Dispatchers.IO) {
        if (!app.isNetworkAvailable()) return@withContext State.NetworkError
        val logoff = LogOffRepo.logOff(app, app.getLocationUseCase)
        if (!logoff.isSuccessfull()) return@withContext State.LogoffError(logoff.message)
        app.invalidate()
        app.database.clear()
        State.Success
    }
}
