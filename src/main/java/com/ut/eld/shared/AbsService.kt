/*
 * Base for plain services that go foreground with the default notification when created. Each
 * entry and exit is reported to analytics under FOREGROUND, tagged with the concrete class name.
 * Unlike the lifecycle variant, a start command re-enters the foreground only when the flag says
 * the service is not already there.
 */
package com.ut.eld.shared

import android.app.Service
import android.content.Intent
import android.os.Build
import app.notification.ForegroundServiceNotifications
import com.ut.eld.App

abstract class AbsService : Service() {
    
    lateinit var app: App

    protected var isInForeground = false

    override fun onCreate() {
        super.onCreate()
        // Set before startForeground, which needs app for analytics.
        app = application as App
        startForeground()
    }

    override fun onDestroy() {
        super.onDestroy()
        stop()
    }

    protected fun stop() {
        app.analyticsManager.track("FOREGROUND", "EXIT" to this::class.simpleName.toString())
        ForegroundServiceNotifications.cancelNotification(this)
        if (Build.VERSION.SDK_INT >= 26) {
            stopForeground(true)
        } else {
            stopSelf()
        }
        isInForeground = false
    }

    private fun startForeground() {
        Logger.d(this::class.simpleName.toString(), "STARTED FOREGROUND")
        app.analyticsManager.track("FOREGROUND", "ENTER" to this::class.simpleName.toString())
        ForegroundServiceNotifications.startForegroundDefault(this)
        isInForeground = true
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // After stop() the flag is false, so the next start command tracks ON_START_COMMAND and
        // goes foreground again.
        if (!isInForeground) {
            app.analyticsManager.track("FOREGROUND", "ON_START_COMMAND" to this::class.simpleName + " wasn't in foreground!")
            startForeground()
            Logger.d(this::class.simpleName.toString(), "started FOREGROUND")
        } else {
            Logger.d(this::class.simpleName.toString(), "is already in a foreground state")
        }
        return super.onStartCommand(intent, flags, startId)
    }
}
