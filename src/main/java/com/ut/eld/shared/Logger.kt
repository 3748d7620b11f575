package com.ut.eld.shared

import android.util.Log
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat
import java.io.File
import java.io.FileWriter

/**
 * The app's log: d/e/i/w go to logcat only; the logToFile* family also appends a time-stamped line
 * to one file per category in EldFileManager.logsDir. Until EldFileManager.with() has run (or if
 * the folder can't be made) the file part is skipped and only logcat gets the line.
 * Every parameter is nullable on purpose: logging never throws.
 */
object Logger {
    private const val TAG = "Logger"

    private const val FILE_GENERAL = "eld-log.txt"
    private const val FILE_DEVICE = "eld-device-log.txt"
    private const val FILE_DRIVING = "eld-driving-log.txt"
    private const val FILE_UNIDENTIFIED = "eld-unidentified-log.txt"
    private const val FILE_IOSIX = "eld-iosix-log.txt"
    private const val FILE_LOCATION = "eld-location-log.txt"
    private const val FILE_POINTS = "eld-points-log.txt"
    private const val FILE_TRACKER = "eld-tracker-log.txt"
    private const val FILE_TELEMATICS = "eld-telematics-log.txt"
    private const val FILE_VEHICLE_STATS = "eld-vehicle-stats-log.txt"
    private const val FILE_FIRMWARE = "eld-firmware-log.txt"
    private const val FILE_ADAPTERS = "eld-adapters-log.txt"

    /** A file that grows past this size is started again from empty. */
    private const val MAX_FILE_BYTES = 5L * 1024 * 1024

    private val timeFormat = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(DateTimeZone.UTC)

    // logcat only

    @JvmStatic
    fun d(tag: String?, msg: String?) {
        Log.d(tag, msg.toString())
    }

    @JvmStatic
    fun i(tag: String?, msg: String?) {
        Log.i(tag, msg.toString())
    }

    @JvmStatic
    fun w(tag: String?, msg: String?) {
        Log.w(tag, msg.toString())
    }

    @JvmStatic
    @JvmOverloads
    fun e(tag: String?, msg: String?, tr: Throwable? = null) {
        Log.e(tag, msg.toString(), tr)
    }

    // logcat and a file per category

    @JvmStatic
    fun logToFileNew(tag: String?, msg: String?) = logToFile(FILE_GENERAL, tag, msg)

    @JvmStatic
    fun logFile(tag: String?, msg: String?) = logToFile(FILE_GENERAL, tag, msg)

    @JvmStatic
    fun logToFilDevice(tag: String?, msg: String?) = logToFile(FILE_DEVICE, tag, msg)

    @JvmStatic
    fun logToFileDriving(tag: String?, msg: String?) = logToFile(FILE_DRIVING, tag, msg)

    @JvmStatic
    fun logToFileDrivingUnidentified(tag: String?, msg: String?) = logToFile(FILE_UNIDENTIFIED, tag, msg)

    @JvmStatic
    fun logToFileIOSiX(tag: String?, msg: String?) = logToFile(FILE_IOSIX, tag, msg)

    @JvmStatic
    fun logToVehicleStats(tag: String?, msg: String?) = logToFile(FILE_VEHICLE_STATS, tag, msg)

    @JvmStatic
    fun logToFileIFirmwareUpdate(tag: String?, msg: String?) = logToFile(FILE_FIRMWARE, tag, msg)

    @JvmStatic
    fun logTracker(tag: String?, msg: String?) = logToFile(FILE_TRACKER, tag, msg)

    @JvmStatic
    fun logLocation(msg: String?) = logToFile(FILE_LOCATION, "Location", msg)

    @JvmStatic
    fun logPoint(msg: String?) = logToFile(FILE_POINTS, "Point", msg)

    @JvmStatic
    fun logToFileTelematics(msg: String?) = logToFile(FILE_TELEMATICS, "Telematics", msg)

    /** Lines from the IOSiX adapter layer (App hands this on as its adapter logger). */
    @JvmStatic
    fun logToFileAdapters(msg: String?) = logToFile(FILE_ADAPTERS, "Adapters", msg)

    /** Lines from the adapter manager's log writer (DevicesService). */
    @JvmStatic
    fun logAdaptersData(msg: String?) = logToFile(FILE_ADAPTERS, "AdaptersData", msg)

    /** File only: its one caller, TtLogger, has already written the line to logcat. */
    @JvmStatic
    fun logToFileTracker(msg: String?) {
        append(FILE_TRACKER, "${timeFormat.print(DateTime.now())} $msg")
    }

    /**
     * Appends [text] as one line to [fileName] in the logs folder, after a time stamp when
     * [addTimestamp] is set. Nothing goes to logcat.
     */
    @JvmStatic
    fun writeToFile(addTimestamp: Boolean, text: String?, fileName: String?) {
        if (fileName.isNullOrEmpty()) return
        append(fileName, if (addTimestamp) "${timeFormat.print(DateTime.now())} $text" else text.toString())
    }

    /** Deletes the general log file (the one logToFileNew writes). */
    @JvmStatic
    @Synchronized
    fun deleteLogFile() {
        val file = fileFor(FILE_GENERAL) ?: return
        if (file.exists() && !file.delete()) {
            Log.w(TAG, "deleteLogFile: could not delete ${file.absolutePath}")
        }
    }

    private fun logToFile(fileName: String, tag: String?, msg: String?) {
        Log.d(tag, msg.toString())
        append(fileName, "${timeFormat.print(DateTime.now())} [${Thread.currentThread().id}] $tag: $msg")
    }

    @Synchronized
    private fun append(fileName: String, line: String) {
        val file = fileFor(fileName) ?: return
        try {
            if (file.length() > MAX_FILE_BYTES) {
                file.delete()
            }
            FileWriter(file, true).use { it.append(line).append('\n') }
        } catch (e: Exception) {
            Log.w(TAG, "append to $fileName failed: $e")
        }
    }

    /** Null before EldFileManager.with() has run, or when the logs folder can't be created. */
    private fun fileFor(fileName: String): File? {
        val dir = try {
            EldFileManager.logsDir
        } catch (e: UninitializedPropertyAccessException) {
            null
        }
        return dir?.let { File(it, fileName) }
    }
}
