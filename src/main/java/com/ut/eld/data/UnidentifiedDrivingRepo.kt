/*
 * Stores unidentified driving events in Room and uploads the pending ones for the current driver.
 * saveAndSync inserts the events and then calls sync. sync loads the not-synced rows for
 * UserData.driverId and posts them with the ELD serial and a checksum. It clears that driver's
 * rows only when the response succeeds and has data, so events from a failed upload stay for the
 * next sync. Empty input, or nothing pending, returns Resource.success() without a network call.
 * Both paths block on the database and the network, so they belong on a worker thread.
 */
package com.ut.eld.data

import androidx.annotation.WorkerThread

import com.ut.eld.api.Resource
import com.ut.eld.api.body.BaseEldResponse
import com.ut.eld.api.body.UnidentifiedDrivingEventsParams
import com.ut.eld.api.model.UnidentifiedDrivingEvent
import com.ut.eld.shared.Pref
import com.ut.eld.view.Loggable
import com.ut.eld.view.chat.core.network.RetrofitModule
import com.ut.eld.view.chat.core.room.EldDatabase

object UnidentifiedDrivingRepo : Loggable {

    /**
     * log and logToFile add the unidentified-driving tag, while the error and warning overrides
     * pass their messages through unchanged.
     */
    override fun log(msg: String) {
        super.log("[LOG_UNIDENTIFIED]: $msg")
    }

    override fun logError(msg: String) {
        super.logError(msg)
    }

    override fun logError(msg: String, ex: Exception) {
        super.logError(msg, ex)
    }

    override fun logToFile(msg: String) {
        super.logToFile("[LOG_UNIDENTIFIED]: $msg")
    }

    override fun logWarning(msg: String) {
        super.logWarning(msg)
    }

    /**
     * Saves the given unidentified driving events in the DB and, if there are any, syncs all not synced events with the server.
     */
    fun saveAndSync(
        database: EldDatabase,
        vararg items: UnidentifiedDrivingEvent
    ): Resource<out BaseEldResponse> {
        log("save: ${items.size}")
        // With no items there is nothing to insert and no sync is attempted.
        if (items.isNotEmpty()) {
            database.unidentifiedDrivingEventsDao()
                .insert(*items)
            log("save: db save done.")
            return sync(database)
        }

        return Resource.success()
    }

    /**
     * This overload drops the Resource that sync returns, so its caller cannot see whether the
     * upload failed.
     */
    fun saveAndSync(
        database: EldDatabase,
        localUnidentifiedDrivings: List<UnidentifiedDrivingEvent>
    ) {
        saveAndSync(
            database,
            *localUnidentifiedDrivings.toTypedArray()
        )
    }


    /**
     * Sends all of the previously saved and not synced unidentified-driving events to the server and, on success, clears them from the database.
     */
    @WorkerThread
    fun sync(
        database: EldDatabase
    ): Resource<out BaseEldResponse> {
        // Only the current driver's rows that are not yet synced are sent, including any left over
        // from earlier failed calls.
        val notSynced = database.unidentifiedDrivingEventsDao()
            .loadNotSynced(UserData.driverId)

        if (notSynced.isNotEmpty()) {
            val unidentifiedDrivingRequestParams = UnidentifiedDrivingEventsParams(
                Pref.getEldSerial(),
                notSynced
            )
            // The full request is logged before it is sent, so the file log shows what was
            // attempted even if the call fails.
            logToFile("[SYNC]: ${unidentifiedDrivingRequestParams.logXmlString()}")
            val response = Resource.fromCall(
                RetrofitModule.eldApi.logUnidentifiedDriving(
                    unidentifiedDrivingRequestParams.toRequestBody(),
                    Pref.getEldSerial(),
                    unidentifiedDrivingRequestParams.buildCheckSum()
                )
            )
            logToFile("[SYNC]: ${response.inspect()}")

            // Rows are cleared only on success with data, and any other response leaves them to be
            // resent next time.
            if (response.isSuccesfullAndHasData()) {
                database.unidentifiedDrivingEventsDao().clear(UserData.driverId)
                logToFile("[SYNC]: cleared all the synced events!")

            }
            // The server response is returned whether or not it succeeded, so callers can inspect
            // a failure.
            return response
        }

        return Resource.success()
    }
}
