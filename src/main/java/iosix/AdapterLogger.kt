package iosix

import app.eld.EventLogger

/**
 * The app's adapter log (App.logger = Logger::logToFileAdapters), handed to the Bluetooth manager
 * and the IOSiX provider.
 */
fun interface AdapterLogger : EventLogger {
    override fun log(message: String)
}
