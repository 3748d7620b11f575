/*
 * Runs server sync work for the logged-in driver on the IntentService worker thread. Callers start
 * it through the companion helpers, which put an EldSyncItem under the "arg_sync_item" extra.
 * onHandleIntent reads that extra back, and performSync checks the driver id, the server database
 * and the session before it calls the per-item sync methods. A companion flag is set for the
 * length of a sync, and any intent handled while it is set does nothing.
 */
package com.ut.eld.services

import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.ut.eld.App
import com.ut.eld.api.RetrofitManager
import com.ut.eld.logs.UploadAppLogsService
import com.ut.eld.shared.Logger
import com.ut.eld.shared.Pref
import com.ut.eld.shared.UrlHelper
import com.ut.eld.enums.ResponseStatus
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class SyncService : IntentService(TAG) {

    companion object {

        private val TAG = SyncService::class.java.simpleName

        /**
         * True only while onHandleIntent is running a sync; an intent handled while it is true is
         * skipped, not deferred.
         */
        private var isSyncRunning = false

        /**
         * Requests a full sync; the same as start with EldSyncItem.All.
         */
        @JvmStatic
        fun startSync(context: Context) {
            val intent = Intent(context, SyncService::class.java)
            intent.putExtra("arg_sync_item", EldSyncItem.All)
            context.startService(intent)
        }

        /**
         * The enum travels in the Intent as a Serializable extra, under the same key that
         * onHandleIntent reads.
         */
        @JvmStatic
        fun start(context: Context, eldSyncItem: EldSyncItem) {
            val intent = Intent(context, SyncService::class.java)
            intent.putExtra("arg_sync_item", eldSyncItem)
            context.startService(intent)
        }
    }

    /**
     * Selects what performSync uploads. IntermediateLocation and AdverseDrivingConditions fall to
     * its else branch and sync nothing.
     */
    enum class EldSyncItem {
        All,
        Statuses,
        Profiles,
        Signatures,
        IntermediateLocation,
        Dvir,
        Telematic,
        AdverseDrivingConditions
    }

    private val app: App
        get() = application as App

    private var syncJob: Job? = null

    /**
     * Returns true at once if Pref already records the database as available. Otherwise it asks
     * the server synchronously on the worker thread. Only a non-null body whose status is neither
     * Error nor DatabaseUnavailable counts as up, and that status is then saved to Pref. A null
     * body, a null status, either bad status or any exception gives false.
     */
    private fun isDatabaseUp(): Boolean {
        if (Pref.isDatabaseAvailable()) {
            return true
        } else {
            try {
                val response = RetrofitManager.getApi().getDbConnectionInfo(UrlHelper.getDbConnectionUrl()).execute().body()
                logFormatted("[isDbUp] :: is db up check %s", "$response")
                if (response != null) {
                    val status = response.status
                    logFormatted("[CHECK_DB] :: status $status")
                    if (status != null) {
                        val connectionStatus = status.status
                        if (connectionStatus != ResponseStatus.Error &&
                            connectionStatus != ResponseStatus.DatabaseUnavailable
                        ) {
                            Pref.saveDatabaseStatus(connectionStatus)
                            return true
                        }
                    }
                }
            } catch (e: Exception) {
                Logger.e("SyncService", "isDbUp", e)
            }
            return false
        }
    }

    /**
     * msg goes through String.format before it is logged, so any literal % in it is read as a
     * format specifier.
     */
    private fun logFormatted(msg: String, vararg args: Any) {
        val message = String.format(msg, *args)
        Logger.logToFileNew(TAG, message)
    }

    /**
     * Local broadcast, sent only at the end of an All sync.
     */
    private fun sendSyncFinishedBroadcast() {
        val intent = Intent("action_item_synced")
        intent.putExtra("ARG_GENERAL_SYNC_FINISHED", true)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    /**
     * Does nothing if no driver id is stored. Otherwise it needs the server database up and a
     * valid session, uploads the app logs, and then runs the step for the item.
     */
    private fun performSync(item: EldSyncItem) {
        val driverId = Pref.getDriverId()
        if (TextUtils.isEmpty(driverId))
            return
        when (isDatabaseUp()) {
            true -> {
                when (app.sessionDataUseCase.isSessionValid()) {
                    true -> {
                        UploadAppLogsService.upload(this)
                        when (item) {
                            EldSyncItem.All -> {
                                Logger.d(TAG, "[GENERAL_SYNC_START]")
                                syncEldEvents()
                                syncDvir()
                                syncTelematic()
                                // Multi-certification sync runs only when profile sync returns
                                // true.
                                if (syncProfiles()) {
                                    app.multiCertificationRepository.sync()
                                }
                                syncSignatures()
                                // syncDvir waits for its coroutine, so the DVIR upload has
                                // finished when this broadcast goes out.
                                sendSyncFinishedBroadcast()
                            }
                            EldSyncItem.Statuses -> syncEldEvents()
                            EldSyncItem.Profiles -> syncProfiles()
                            EldSyncItem.Signatures -> syncSignatures()
                            EldSyncItem.Dvir -> syncDvir()
                            EldSyncItem.Telematic -> syncTelematic()
                            else -> {}
                        }
                    }
                    else -> Logger.logToFileNew(TAG, "[SERVER_DB] :: is down")
                }
            }
            else -> Logger.logToFileNew(TAG, "[SERVER_DB] :: NO SESSION")
        }
    }

    private fun syncDvir() {
        // Blocks the worker thread until the job finishes. The job is kept so onDestroy can
        // cancel it, and each call replaces the previous reference.
        syncJob = GlobalScope.launch {
            app.dvirRepository.sync()
        }
        runBlocking { syncJob?.join() }
    }

    /**
     * runBlocking holds the worker thread until the repository call returns, so in a full sync the
     * events finish before DVIR starts.
     */
    private fun syncEldEvents() {
        runBlocking {
            app.eldEventsRepository.sync()
        }
    }

    /**
     * This Boolean is what gates multi-certification sync in the All branch.
     */
    private fun syncProfiles(): Boolean {
        return App.getInstance().profileRepository.syncAll()
    }

    private fun syncSignatures() {
        app.signatureRepository.syncSync()
    }

    private fun syncTelematic() {
        app.manageTelematicUseCase.execute()
    }

    /**
     * Cancels the latest DVIR job if the service is destroyed during a sync.
     */
    override fun onDestroy() {
        super.onDestroy()
        syncJob?.cancel()
    }

    /**
     * A null intent is ignored. For an intent without the extra, the flag is still set and cleared
     * but nothing syncs, and with no network the item is not synced.
     */
    override fun onHandleIntent(intent: Intent?) {
        intent?.let {
            Logger.d(TAG, "[SYNC] :: start!!! is working? ${isSyncRunning}")
            if (!isSyncRunning) {
                isSyncRunning = true
                if (intent.hasExtra("arg_sync_item")) {
                    val item = intent.getSerializableExtra("arg_sync_item") as EldSyncItem?
                    if (App.getInstance().isNetworkAvailable()) {
                        performSync(item!!)
                    }
                }
                isSyncRunning = false
            }
        }
    }
}
