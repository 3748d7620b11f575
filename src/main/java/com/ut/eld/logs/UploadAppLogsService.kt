package com.ut.eld.logs

import android.content.Context
import com.ut.eld.api.EncodingUtil
import com.ut.eld.api.MD5
import com.ut.eld.api.RetrofitManager
import com.ut.eld.api.XmlUtils
import com.ut.eld.shared.DateTimeUtil
import com.ut.eld.shared.EldFileManager
import com.ut.eld.shared.Logger
import com.ut.eld.shared.Pref
import com.ut.eld.shared.Validator
import com.ut.eld.view.Loggable
import java.io.File

/**
 * Sends the general app log (the file Logger.logToFileNew writes) to logs/post/{driver id}. Runs on
 * the caller's thread (SyncService's worker). Once the server accepts it the file is deleted, so
 * each upload carries only the lines written since the last one.
 */
object UploadAppLogsService : Loggable {

    private const val SALT = "LOGS_SALT_PLACEHOLDER"
    private const val FILE_GENERAL = "eld-log.txt"

    @JvmStatic
    fun upload(@Suppress("UNUSED_PARAMETER") context: Context) {
        val driverId = Pref.getDriverId()
        val file = EldFileManager.logsDir?.let { File(it, FILE_GENERAL) }
        if (driverId.isEmpty() || file == null || !file.exists() || file.length() == 0L) return
        try {
            val time = DateTimeUtil.getUtcNowIsoString()
            val root = XmlUtils.createDocument("request")
            XmlUtils.addElementValue(root, "time", time)
            val sent = file.readBytes()
            XmlUtils.addElementValue(root, "log", String(sent, Charsets.UTF_8))
            val xml = XmlUtils.toString(root)
            val body = EncodingUtil.createPOSTBody(EncodingUtil.encodeString(xml))
            val response = RetrofitManager.getApi()
                .postLogs(body, driverId, time, MD5.hash(SALT, time, xml)).execute()
            val status = response.body()?.status
            log("[UPLOAD_LOGS] ${file.length()} bytes, code ${response.code()}, status $status")
            if (response.isSuccessful && Validator.isResponseStatusValid(status)) {
                // Under the lock Logger's writes take, so no line lands between the read and the rewrite.
                synchronized(Logger) {
                    val current = file.readBytes()
                    Logger.deleteLogFile()
                    if (current.size > sent.size) file.appendBytes(current.copyOfRange(sent.size, current.size))
                }
            }
        } catch (e: Exception) {
            logError("[UPLOAD_LOGS]", e)
        }
    }
}
