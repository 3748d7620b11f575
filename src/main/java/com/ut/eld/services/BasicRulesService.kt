/*
 * A started service that fetches one rules document into the rules directory on a network thread,
 * keeps only that file and records its name in preferences. Callers go through the companion
 * startDownload, which passes the URL and document name as intent extras. onStartCommand launches
 * at most one worker at a time, guarded by a volatile flag shared by every instance. The worker
 * reports progress, completion or failure as local broadcasts on one action, then clears the flag
 * and stops the service. A connectivity receiver registered in onCreate stops the service when the
 * network is lost, and onDestroy unregisters it.
 */
package com.ut.eld.services

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.IBinder
import android.text.TextUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.ut.eld.App
import com.ut.eld.api.OnAttachmentDownloadListener
import com.ut.eld.api.RetrofitManager
import com.ut.eld.api.model.DriverInfo
import com.ut.eld.shared.EldFileManager
import com.ut.eld.shared.Logger
import com.ut.eld.shared.Pref
import com.ut.eld.threading.AppExecutors
import com.ut.eld.toFile
import java.io.File
import java.io.InputStream

/**
 * Downloads the rules document in the background.
 */
class BasicRulesService : Service() {

    /**
     * Held so that onDestroy unregisters the same instance that onCreate registered.
     */
    private var networkReceiver: BroadcastReceiver? = null


    /**
     * Local broadcasts stay inside this app's process; receivers register with the filter from
     * createDownloadFilter.
     */
    private fun sendLocalBroadcast(intent: Intent) {
        // Send the broadcast using LocalBroadcastManager
        val localBroadcastManager = LocalBroadcastManager.getInstance(this)
        localBroadcastManager.sendBroadcast(intent)
    }

    private fun startDownload(intent: Intent?) {
        // Runs off the main thread. The flag is set again here and cleared only after the try
        // block, so it stays true for the whole transfer.
        AppExecutors.networkIO().execute {
            setDownloading(true)
            try {
                // With a null intent no work is done, but the flag is still reset and the service
                // stopped below.
                if (intent != null) {
                    val urlToDownload = intent.getStringExtra("ARG_URL_TO_DOWNLOAD")
                    val filename = intent.getStringExtra("ARG_DOC_NAME")
                    logDebug("download :: start -> $filename")
                    val dir = EldFileManager.rulesDir
                    // A missing document name makes this File constructor throw, and the outer
                    // catch reports that as an error broadcast.
                    val outputFile = File(dir, filename)
                    // Rejects names that resolve outside the rules directory. For example,
                    // "../x.pdf" under /data/rules canonicalises to /data/x.pdf, which lacks the
                    // /data/rules/ prefix.
                    if (!isInsideDir(dir, outputFile)) {
                        logDebug("download :: invalid document name -> $filename")
                        broadcastDownloadError("Couldn't download rules")
                    } else if (!outputFile.exists()) {
                        // the file does not exist yet
                        var `is`: InputStream? = null
                        val ts = System.currentTimeMillis()
                        logDebug("download :: the URL -> $urlToDownload")
                        // The listener forwards each percentage as a progress broadcast. execute()
                        // blocks this worker until the response arrives, and a missing URL throws
                        // at the !! and lands in the outer catch.
                        val response = RetrofitManager.getProgressApi(object : OnAttachmentDownloadListener {
                            override fun onAttachmentDownloadUpdate(percent: Int) {
                                broadcastDownloadProgress(percent)
                            }
                        }).get(urlToDownload!!).execute()

                        if (response.body() != null) {
                            `is` = response.body()!!.byteStream()
                        }
                        // The body stream is written to disk only when the response succeeded;
                        // otherwise the error body is closed and nothing is written.
                        if (response.isSuccessful) {
                            logDebug("download :: done in " + (System.currentTimeMillis() - ts) + " ms")
                            try {
                                `is`?.toFile(outputFile.absolutePath)
                            } catch (ex: Exception) {
                                // Deleting the partial file keeps the exists() check above from
                                // treating it as a finished download on the next start. The
                                // rethrow sends the message out through the outer catch.
                                outputFile.delete()
                                throw ex
                            } finally {
                                `is`?.close()
                            }
                            // we save only 1 file in there - the newest.
                            val docs = dir?.listFiles()
                            // Deletes every other file in the directory and saves the name of the
                            // one just written. For example, if the directory holds old.pdf and
                            // new.pdf after new.pdf is downloaded, only new.pdf remains and
                            // becomes the saved name.
                            if (docs != null) {
                                for (doc in docs) {
                                    if (doc.name != filename) {
                                        logDebug("download :: delete " + doc.name)
                                        doc.delete()
                                    } else {
                                        logDebug("download :: latest -> " + doc.name)
                                        Pref.saveBasicRulesFileName(doc.name)
                                    }
                                }
                            }

                            // notify we are done downloading!
                            broadcastDownloadFinished()

                        } else {
                            response.errorBody()?.close()
                            broadcastDownloadError("Couldn't download rules")
                        }
                    } else {
                        // An already downloaded document is reused. Only its name is saved, and no
                        // finished broadcast is sent.
                        logDebug("download :: file exists under location " + outputFile.absolutePath)
                        Pref.saveBasicRulesFileName(filename)
                    }
                }
            } catch (ex: Exception) {
                // Catches a failure from any step above, including a rethrown write error, and
                // forwards the exception message, which may be null.
                logDebug("download :: Exception " + ex)
                broadcastDownloadError(ex.message)
            }

            // Reached after success and after any caught exception, so a later start request can
            // launch a new download.
            setDownloading(false)
            stopSelf()
        }
    }


    private fun logDebug(message: String) {
        Logger.d("BasicRulesService", message)
    }

    /**
     * Compares canonical paths, which resolve ".." segments and symbolic links. The trailing
     * separator keeps a sibling such as rules2 from matching a directory named rules.
     */
    private fun isInsideDir(dir: File?, file: File): Boolean {
        val basePath = (dir ?: File("")).canonicalPath
        val base = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
        return file.canonicalPath.startsWith(base)
    }

    /**
     * All three broadcasts share one action and differ only in their extra key, so a receiver
     * tells error, finish and progress apart by which extra is present.
     */
    private fun broadcastDownloadError(error: String?) {
        // notify an error happened
        val intent = Intent("ACTION_PDF_DOWNLOAD")
        intent.putExtra("ARG_DOWNLOAD_ERROR", error)
        sendLocalBroadcast(intent)
    }

    private fun broadcastDownloadFinished() {
        val intent = Intent("ACTION_PDF_DOWNLOAD")
        intent.putExtra("ARG_DOWNLOAD_FINISHED", true)
        sendLocalBroadcast(intent)
    }

    private fun broadcastDownloadProgress(progress: Int) {
        val intent = Intent("ACTION_PDF_DOWNLOAD")
        intent.putExtra("ARG_PROGRESS_CHANGED", progress)
        sendLocalBroadcast(intent)
    }

    /**
     * Stops this service as soon as the network becomes unavailable.
     */
    private fun registerNetworkReceiver() {
        // The null check keeps repeated calls from registering a second receiver.
        if (networkReceiver == null) {
            networkReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    // Connectivity broadcasts also arrive when a network appears, so the service
                    // stops only when the app reports no network.
                    if (!App.getInstance().isNetworkAvailable()) {
                        stopSelf()
                        logDebug("NETWORK :: gone")
                    }
                }
            }
            registerReceiver(networkReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        }
    }

    /**
     * Unregisters the network receiver, ignoring any failure.
     */
    private fun unregisterNetworkReceiver() {
        try {
            // unregisterReceiver throws for a receiver that isn't registered. That failure is
            // swallowed so onDestroy still finishes.
            unregisterReceiver(networkReceiver)
        } catch (e: Exception) {
            // nothing is wrong!
        }

    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        ForegroundNotifier.onServiceCreated(this)
        registerNetworkReceiver()
        logDebug("onCreate")
    }

    override fun onDestroy() {
        super.onDestroy()
        ForegroundNotifier.onServiceDestroyed(this)
        unregisterNetworkReceiver()
        logDebug("onDestroy")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A start that arrives while a download runs is ignored. The flag is set here on the main
        // thread before the worker is queued, so two quick starts can't both launch.
        if (!downloading) {
            downloading = true
            startDownload(intent)
        }
        return super.onStartCommand(intent, flags, startId)
    }

    companion object {

        /**
         * Kept in the companion so it is shared across service instances. It is volatile because
         * the worker thread clears it while the main thread reads it.
         */
        @Volatile
        private var downloading: Boolean = false

        fun setDownloading(isDownloading: Boolean) {
            downloading = isDownloading
        }

        val isDownloading: Boolean
            get() = downloading

        /**
         * Matches the action used by every broadcast this service sends.
         */
        fun createDownloadFilter(): IntentFilter {
            return IntentFilter("ACTION_PDF_DOWNLOAD")
        }

        /**
         * Start service for downloading
         */
        fun startDownload(context: Context, driverInfo: DriverInfo?) {
            // Skips the start when a download is in progress, or when the driver info, URL or
            // document name is null or empty; TextUtils.isEmpty covers both null and empty.
            if (!isDownloading) {
                val url = driverInfo?.rulesDocumentPath
                val docName = driverInfo?.rulesDocumentName
                if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(docName)) {
                    val service = Intent(context, BasicRulesService::class.java)
                    service.putExtra("ARG_URL_TO_DOWNLOAD", url)
                    service.putExtra("ARG_DOC_NAME", docName)
                    context.startService(service)
                }
            }
        }
    }

}
