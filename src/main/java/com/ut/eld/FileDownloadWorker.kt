/*
 * Downloads a rules document into EldFileManager.rulesDir as background work, and records its file
 * name with Pref.saveBasicRulesFileName. start() turns a URL into a file name, packs both into the
 * input Data and enqueues a constrained one-time request. doWork() skips the network when the file
 * is already there. Otherwise it fetches the file, deletes every other file in the folder and
 * reports progress, completion or errors. Those reports are local broadcasts that a receiver
 * registered with filter() picks up.
 */
package com.ut.eld

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.ut.eld.api.RetrofitManager
import com.ut.eld.shared.EldFileManager
import com.ut.eld.shared.Pref
import com.ut.eld.view.Loggable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.nio.file.Paths
import kotlin.io.path.name

class FileDownloadWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params), Loggable {

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        try {
            val url = inputData.getString(ARG_URL_TO_DOWNLOAD)
            val fileName: String = inputData.getString(ARG_DOC_NAME).orEmpty()
            log("download :: start -> $fileName")
            val downloadLocation = EldFileManager.rulesDir
            val downloadFile = File(downloadLocation, fileName)
            // An existing file counts as already downloaded, so only its name is saved. This is
            // why a partly written file has to be removed when a write fails.
            if (downloadFile.exists().not()) {
                val start = System.currentTimeMillis()
                log("download :: the URL -> $url")

                // execute() is a blocking call, which is why doWork switches to Dispatchers.IO.
                // Each progress value from the API's callback goes out right away as a broadcast.
                val response = RetrofitManager.getProgressApi { notifyProgress(it) }.get(url.orEmpty()).execute()
                val stream = response.body()?.byteStream()
                if (response.isSuccessful()) {
                    log("download :: done in ${System.currentTimeMillis() - start} ms")
                    try {
                        // use closes the stream after writing, whether or not the write succeeds.
                        stream?.use { it.toFile(downloadFile.absolutePath) }
                    } catch (e: Exception) {
                        downloadFile.delete()
                        throw e
                    }
                    stream?.close()
                    // Keep only the freshly downloaded rules file
                    downloadLocation?.listFiles()?.forEach {
                        if (it.name != fileName) {
                            log("download :: delete ${it.name}")
                            it.delete()
                        } else {
                            // The file that stays is the one whose name gets stored, so the stored
                            // name always points at a file on disk.
                            Pref.saveBasicRulesFileName(it.name)
                        }
                    }
                    notifyDownloadFinished()
                } else {
                    // Closing the unread error body releases the connection.
                    response.errorBody()?.close()
                    notifyDownloadError("Couldn't download rules")
                }
            } else {
                log("download :: file exists under location ${downloadFile.absolutePath}")
                Pref.saveBasicRulesFileName(downloadFile.name)
            }
            // This is also reached after an HTTP failure, which is reported only through the error
            // broadcast.
            Result.success()
        } catch (e: Exception) {
            log("download :: Exception $e")
            notifyDownloadError(e.message)
            Result.failure()
        }
    }

    private fun broadcast(intent: Intent) {
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
    }

    private fun createIntent(action: String) = Intent(action)

    /**
     * All three notifications share one action and differ only in their extra key. Receivers tell
     * them apart by which extra is present.
     */
    private fun notifyDownloadError(err: String?) {
        broadcast(createIntent(ACTION_PDF_DOWNLOAD).putExtra(ARG_DOWNLOAD_ERROR, err))
    }

    private fun notifyDownloadFinished() {
        broadcast(createIntent(ACTION_PDF_DOWNLOAD).putExtra(ARG_DOWNLOAD_FINISHED, true))
    }

    private fun notifyProgress(progress: Int) {
        broadcast(createIntent(ACTION_PDF_DOWNLOAD).putExtra(ARG_PROGRESS_CHANGED, progress))
    }

    companion object {
        const val BASIC_RULES_DOWNLOADING_TAG = "BASIC_RULES_DOWNLOADING_TAG"

        private const val ACTION_PDF_DOWNLOAD = "ACTION_PDF_DOWNLOAD"
        const val ARG_PROGRESS_CHANGED = "ARG_PROGRESS_CHANGED"
        const val ARG_DOWNLOAD_FINISHED = "ARG_DOWNLOAD_FINISHED"
        const val ARG_DOWNLOAD_ERROR = "ARG_DOWNLOAD_ERROR"
        private const val ARG_URL_TO_DOWNLOAD = "ARG_URL_TO_DOWNLOAD"
        private const val ARG_DOC_NAME = "ARG_DOC_NAME"

        fun start(context: Context, url: String) {
            // Spaces are stripped, and the last path segment becomes the file name. A URL ending
            // in "/docs/rules v2.pdf" gives "rulesv2.pdf". If Paths.get throws, the fallback
            // "basic_rules.pdf" is used.
            val fileName = runCatching { Paths.get(url.replace(" ", "")).name }.getOrDefault("basic_rules.pdf")
            val data = Data.Builder()
                .putString(ARG_URL_TO_DOWNLOAD, url)
                .putString(ARG_DOC_NAME, fileName)
                .build()
            // WorkManager holds the work until there is a network connection and storage and
            // battery are not low.
            val networkConstraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresStorageNotLow(true)
                .setRequiresBatteryNotLow(true)
                .build()
            val workRequest = OneTimeWorkRequest.Builder(FileDownloadWorker::class.java)
                .setConstraints(networkConstraints)
                .setInputData(data)
                .addTag(BASIC_RULES_DOWNLOADING_TAG)
                .build()
            // Each call enqueues a new request, so repeated calls can queue several downloads.
            WorkManager.getInstance(context).enqueue(workRequest)
        }

        fun filter() = IntentFilter(ACTION_PDF_DOWNLOAD)
    }
}
