/*
 * Runs a background loop that calls the app's HOS recalculation and then waits one minute, for as
 * long as the service lives. The first start that finds an App launches the loop. Each later start
 * adds one immediate recalculation in its own coroutine. Each recalculation runs inside
 * runCatching, so an exception does not end the loop.
 */
package com.ut.eld.hos

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.ut.eld.App
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/** Recalculates hours of service once a minute while started (App.hosCalculatorManager holds the result). */
class HosCalculatorService : Service() {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * started stays true for this instance, so repeated startService calls never launch a second
     * loop.
     */
    private var started = false

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val manager = (application as? App)?.hosCalculatorManager
        if (!started && manager != null) {
            started = true
            scope.launch {
                while (isActive) {
                    runCatching { manager.recalculate() }
                    delay(60_000L)
                }
            }
        } else {
            // This branch also runs when the application is not an App; manager is then null and
            // the coroutine does nothing.
            scope.launch { runCatching { manager?.recalculate() } }
        }
        // START_STICKY asks the system to recreate the service after it is killed. onStartCommand
        // then runs again on a new instance and starts the loop afresh.
        return START_STICKY
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    companion object {
        fun start(context: Context) {
            context.startService(Intent(context, HosCalculatorService::class.java))
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, HosCalculatorService::class.java))
        }
    }
}
