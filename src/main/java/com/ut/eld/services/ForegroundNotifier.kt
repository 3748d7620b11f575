package com.ut.eld.services

import android.app.Service
import android.os.Build
import app.notification.ForegroundServiceNotifications
import com.ut.eld.shared.Logger

/**
 * Puts the plain services (those not built on AbsService) into the foreground with the app's
 * default notification while they run, and takes it down when they end.
 */
object ForegroundNotifier {

    private const val TAG = "ForegroundNotifier"

    fun onServiceCreated(service: Service) = enter(service)

    fun onServiceStarted(service: Service) = enter(service)

    fun onServiceDestroyed(service: Service) {
        Logger.d(TAG, "exit ${service.javaClass.simpleName}")
        ForegroundServiceNotifications.cancelNotification(service)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            service.stopForeground(Service.STOP_FOREGROUND_REMOVE)
        } else {
            @Suppress("DEPRECATION")
            service.stopForeground(true)
        }
    }

    private fun enter(service: Service) {
        Logger.d(TAG, "enter ${service.javaClass.simpleName}")
        ForegroundServiceNotifications.startForegroundDefault(service)
    }
}
