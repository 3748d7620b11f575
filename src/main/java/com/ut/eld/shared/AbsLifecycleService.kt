/*
 * Base for lifecycle-aware services that keep themselves in the foreground with the default
 * notification. They enter the foreground on creation, re-enter it on every start command, and
 * leave it when destroyed.
 */
package com.ut.eld.shared

import android.content.Intent
import android.os.Build
import androidx.lifecycle.LifecycleService
import app.notification.ForegroundServiceNotifications
import com.ut.eld.App
import com.ut.eld.view.Loggable

abstract class AbsLifecycleService : LifecycleService(), Loggable {
    
    lateinit var app: App
    
    private var isInForeground = false

    override fun onCreate() {
        super.onCreate()
        startForeground("onCreate")
        // Set after the foreground call, so startForeground must not use app during onCreate.
        app = application as App
    }

    override fun onDestroy() {
        super.onDestroy()
        stop()
    }

    /**
     * On API 26 and up this drops the foreground state and its notification; below that it stops
     * the service instead.
     */
    protected fun stop() {
        log("stop")
        ForegroundServiceNotifications.cancelNotification(this)
        if (Build.VERSION.SDK_INT >= 26) {
            stopForeground(true)
        } else {
            stopSelf()
        }
        isInForeground = false
    }

    private fun startForeground(where: String) {
        log("startForeground: $where")
        ForegroundServiceNotifications.startForegroundDefault(this)
        isInForeground = true
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startForeground("onStartCommand")
        return super.onStartCommand(intent, flags, startId)
    }
}
