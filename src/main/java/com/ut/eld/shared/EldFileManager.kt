/*
 * Resolves, creates and caches the app's working directories under a hidden base folder. with must
 * run first. It picks the root: the internal files directory on Android 13 and later, or the
 * external Documents folder before that. Every getter reads that lateinit root, so using one
 * earlier throws. The base folder is created and cached on first use. Each named subfolder is made
 * with a single mkdir under it and kept by its property only once lookup or creation succeeds, so
 * a failed folder returns null and is retried on the next read.
 */
package com.ut.eld.shared

import android.os.Build
import android.os.Environment
import android.util.Log
import com.ut.eld.App
import java.io.File

/*
* This is singleton
* Before accessing any methods from this singleton you need initiate it in the apps Application Class! with() method!!!
* */
object EldFileManager {
    private const val TAG = "EldFileManager"
    private const val BASE_DIR_NAME = ".gpstab_dir"
    private const val DIR_ATTACHMENTS : String = "attachments"
    private const val DIR_LOGS : String = "systemdefault"
    private const val DIR_DOCUMENTS : String = "documents"
    private const val DIR_DOCUMENTS_TEMP : String = "documentstemp"
    private const val DIR_ORDERS : String = "orders"
    private const val DIR_RULES : String = "rules"
    private const val DIR_FIRMWARE : String = "ai_system"

    /**
     * Set by the first call to getBaseDir, whether or not mkdir succeeded.
     */
    private var baseDir : File? = null
    private lateinit var externalFilesDir : File

    /**
     * Only the first call touches the file system; later calls return the cached File. The folder
     * is assigned even when mkdir fails, so the failure surfaces later when subfolders cannot be
     * created.
     */
    private fun getBaseDir(): File? {
        if (baseDir == null) {
            Log.d(TAG, "logsFile: start creating")
            Log.d(TAG, "logsFile: external storage dir " + externalFilesDir.absolutePath)
            val logsDir = File(externalFilesDir, BASE_DIR_NAME)
            if (!logsDir.exists()) {
                val success = logsDir.mkdir()
                Log.d(TAG, "logsFile: created logsDir " + logsDir.absolutePath + ". Is ok " + success)
            }
            baseDir = logsDir
        }
        return baseDir
    }

    /**
     * Uses mkdir, not mkdirs, so it relies on the base folder already existing. Returns null if
     * creation fails and caches nothing itself; the calling property decides whether to store the
     * result.
     */
    private fun getDir(dirName: String) : File? {
        if (getBaseDir() == null) return null
        val dir = File(getBaseDir(), dirName)
        var resultDir: File? = null
        if (!dir.exists()) {
            val success = dir.mkdir()
            if (success) {
                Log.d(TAG, "getDir: created $dirName at path ${dir.absolutePath}")
                resultDir = dir
            } else {
                Log.d(TAG, "getDir: failed to create $dirName directory! at path ${dir.absolutePath}")
            }
        } else {
            resultDir = dir
        }
        return resultDir
    }

    /**
     * Each directory property follows this pattern: a null field triggers getDir, and a non-null
     * value is kept for the rest of the process. The public setter can replace the cached value,
     * and setting null makes the next read look it up again.
     */
    var logsDir : File? = null
        get() {
            if (field == null) {
                field = getDir(DIR_LOGS)
            }
            return field
        }

    var attachmentsDir : File? = null
        get() {
            if (field == null) {
                field = getDir(DIR_ATTACHMENTS)
            }
            return field
        }

    var documentsDir : File? = null
        get() {
            if (field == null) {
                field = getDir(DIR_DOCUMENTS)
            }
            return field
        }

    var documentsTempDir : File? = null
        get() {
            if (field == null) {
                field = getDir(DIR_DOCUMENTS_TEMP)
            }
            return field
        }

    var ordersDir : File? = null
        get() {
            if (field == null) {
                field = getDir(DIR_ORDERS)
            }
            return field
        }

    var rulesDir : File? = null
        get() {
            if (field == null) {
                field = getDir(DIR_RULES)
            }
            return field
        }

    var firmwareDir : File? = null
        get() {
            if (field == null) {
                field = getDir(DIR_FIRMWARE)
            }
            return field
        }

    /**
     * A null app is only logged, which leaves externalFilesDir unset. The !! throws if
     * getExternalFilesDir returns null, which Android does when shared storage is unavailable.
     */
    fun with(app: App?) {
        if (app == null) {
            Logger.logToFileNew(TAG, "Unable to create EldFileManager. App is null")
            return
        }
        externalFilesDir = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            app.filesDir
        } else {
            app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)!!
        }
    }
}
