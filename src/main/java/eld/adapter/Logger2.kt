/*
 * Each log call sends its message to one or two of the shared Logger's files, then passes the
 * tagged line to every registered writer. All state lives in the companion: the writers sit in a
 * CopyOnWriteArrayList, so a logging pass loops over a snapshot and is not disturbed by writers
 * added or removed meanwhile.
 */
package eld.adapter

import com.ut.eld.shared.Logger
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Adapter-layer logger: every line goes to the device log file and to the LogWriters added through
 * EldSdk.addLogWriter. Reachable as Logger2.INSTANCE and Logger2.Companion from Java.
 */
class Logger2 private constructor() {
    companion object {
        @JvmField
        val INSTANCE: Companion = Companion

        private val writers = CopyOnWriteArrayList<LogWriter>()

        fun addWriter(writer: LogWriter) {
            // A writer already present is not added again, so registering it twice does not double
            // its lines.
            if (!writers.contains(writer)) writers.add(writer)
        }

        fun removeWriter(writer: LogWriter) {
            writers.remove(writer)
        }

        private fun write(tag: String, message: String?) {
            // The device file gets the bare message with its tag, while writers get the "[tag]
            // message" line.
            Logger.logToFilDevice(tag, message)
            val line = "[$tag] $message"
            for (writer in writers) {
                // A writer that throws misses only this line; the other writers still receive it.
                runCatching { writer.log(line) }
            }
        }

        fun logDebug(tag: String?, message: String?) = write(tag ?: "Debug", message)
        fun logDevice(tag: String?, message: String?) = write(tag ?: "Device", message)
        fun logDrivingLogs(tag: String?, message: String?) {
            Logger.logToFileDriving(tag, message)
            write(tag ?: "Driving", message)
        }
        fun logArrayOdo(tag: String?, message: String?) = write(tag ?: "Odometer", message)
        fun logVehicle(tag: String?, message: String?) {
            Logger.logToVehicleStats(tag, message)
            write(tag ?: "Vehicle", message)
        }
        fun logFuel(message: String?) = write("Fuel", message)
        fun logFluids(message: String?) = write("Fluids", message)
        fun logTelemetry(message: String?) {
            Logger.logToFileTelematics(message)
            write("Telemetry", message)
        }
        /**
         * Unlike the other methods, this one also falls back to its default tag when the tag is
         * empty, not just when it is null.
         */
        fun logRawData(tag: String?, message: String?) = write(if (tag.isNullOrEmpty()) "RawData" else tag, message)
        fun logDeviceLocationFile(tag: String?, message: String?) {
            Logger.logLocation("[$tag] $message")
            write(tag ?: "Location", message)
        }
        fun logError(tag: String?, message: String?) {
            Logger.e(tag, message)
            write(tag ?: "Error", message)
        }
    }
}
