/*
 * Fetches driver log history from the server and merges it into the Room database (EldDatabase)
 * and into Realm. getHistoryForDates first pushes flagged profiles for the requested dates, then
 * requests those dates. On success it replaces each day's duty-status events locally and
 * invalidates signatures. getHistoryForCertification runs that on a network thread and falls back
 * to cached Realm data. reloadHistory calls syncAll to push pending local changes and to clear
 * local history only when every push succeeds. Only after that successful sync does it re-download
 * the full history through getHistorySync.
 */
package com.ut.eld.data.repository

import android.content.Context

import androidx.annotation.WorkerThread
import androidx.lifecycle.MutableLiveData

import com.ut.eld.App
import com.ut.eld.RealmProvider
import com.ut.eld.api.Resource
import com.ut.eld.api.RetrofitManager
import com.ut.eld.api.body.DayHistoryParams
import com.ut.eld.api.body.HistoryDaysResponse
import com.ut.eld.api.model.EldHistoryResponse
import com.ut.eld.api.model.HistoryDay
import com.ut.eld.api.model.signature.Signature
import com.ut.eld.api.model.Telematic
import com.ut.eld.data.CreateDvirInteractor
import com.ut.eld.data.TelematicInteractor
import com.ut.eld.data.UserData
import com.ut.eld.data.db.DBManager
import com.ut.eld.error
import com.ut.eld.loading
import com.ut.eld.rules.HosService
import com.ut.eld.shared.DateTimeUtil
import com.ut.eld.shared.Logger
import com.ut.eld.shared.Pref
import com.ut.eld.success
import com.ut.eld.threading.AppExecutors
import com.ut.eld.view.chat.core.network.RetrofitModule
import com.ut.eld.view.chat.core.room.EldDatabase
import com.ut.eld.view.chat.core.room.getProfileForDateKey
import com.ut.eld.view.chat.core.room.insert
import com.ut.eld.view.chat.core.room.update
import com.ut.eld.view.tab.signredesign.SignRepo
import com.ut.eld.view.tab.signredesign.data.SyncSignInteractor
import com.ut.eld.write

import io.realm.Realm

import java.util.Locale

import org.joda.time.DateTime
import org.joda.time.DateTimeZone

/**
 * Holds no fields; every method works on the database, Realm or App handles that callers pass in.
 */
object HistoryRepo {

    /**
     * Blocking call: it runs profile sync and the history request on the calling thread. The
     * Resource is returned whether or not it succeeded, and local data changes only on a
     * successful response that carries data. requestMode only selects the query parameter sent to
     * the server and whether response profiles are inserted afterwards.
     */
    @WorkerThread
    internal fun getHistoryForDates(database: EldDatabase, dayDate: DateTime?, items: List<String>, requestMode: RequestMode): Resource<HistoryDaysResponse> {

        /**
         * logic for requesting history for modification and suggestion is equal
         * but local changes are different
         */
        log("getHistoryForDates: dayDate $dayDate")
        log("getHistoryForDates: start syncing profiles first")
        // Each requested date key has its profile looked up. Profiles flagged needSync are pushed
        // one at a time before the history request is sent. Profiles without the flag only produce
        // a log line.
        items.forEach { key ->
            key?.let { it ->
                var dateKey = it
                val profile = database.profileDao().getProfileForDateKey(dateKey)
                val sb = StringBuilder()
                when (profile.needSync) {
                    true  -> {
                        log("getHistoryForDates: syncing profile for $dateKey")
                        val syncResult = ProfileRepo.syncProfile(database, profile)
                        sb.append("getHistoryForDates: ").append(syncResult.inspect())
                    }
                    false -> sb.append("getHistoryForDates: no NOT synced profiles for ").append(dateKey)
                }
                log(sb.toString())
            }
        }

        // The request body lists every requested date. A checksum built from the same XML string
        // travels with it, so both must come from the same params object.
        val params = DayHistoryParams()
        params.dates.addAll(items)
        log("getHistoryForDates :: ${params.logXmlString()}")

        val resource = Resource.fromCall(
            RetrofitModule.eldApi.getHistoryForDates(params.toRequestBody(), params.buildCheckSum(params.toXmlString()),
                requestMode.paramName)
        )
        log("getHistoryForDates :: ${resource.inspect()}")
        // On failure or an empty body nothing local is touched, and the caller decides how to
        // react.
        if (resource.isSuccesfullAndHasData()) {
            log("getHistoryForDates :: success. Start db inserts.")

            // The Realm handle is passed into insertSuggestedStatuses, which opens its own
            // executeTransaction for the event replacement.
            RealmProvider.readOnlyTransaction { realm ->
                log("getHistoryForDates :: Realm transaction start")
                // Response dates are collected up front, because they are the keys invalidated
                // when no single dayDate was given.
                val invalidateDates = resource.data!!.historyDaysList.map { it.date }
                    .toTypedArray()
                insertSuggestedStatuses(realm, database, resource.data!!.historyDaysList)

                /**
                 * invalidate signature for the requested day, or for all response dates
                 */
                dayDate?.let {
                    // Example: an instant at 02:00 UTC, with a home terminal zone five hours
                    // behind, becomes 21:00 of the previous local day. The key is therefore that
                    // previous day's yyyy-MM-dd. A DateTime already in a non-UTC zone is formatted
                    // in its own zone.
                    val key = it.run {
                        var date = this

                        /**
                         * a UTC date is converted to the home terminal timezone before building the key
                         */
                        if (this.zone.id == DateTimeZone.UTC.id) date = date.withZone(DateTimeUtil.getHomeTerminalTimeZone())

                        return@run date.toString("yyyy-MM-dd")
                    }

                    SignRepo.invalidateSignForDateKeys(realm, key)
                    log("getHistoryForDates: invalidated sign for $key")
                } ?: run {
                    // Without dayDate, every date returned by the server has its signature
                    // invalidated.
                    SignRepo.invalidateSignForDateKeys(realm, *invalidateDates)
                }
                log("getHistoryForDates :: Realm transaction end, " + invalidateDates.contentToString())
            }

            // Only Suggestion mode inserts the response profiles, stamping each with its day's
            // date first. Certification mode leaves profiles to the update done inside
            // insertSuggestedStatuses.
            if (requestMode == RequestMode.Suggestion) {
                for (day in resource.data!!.historyDaysList) {
                    day.profile?.let {
                        it.date = day.date
                        database.profileDao().insert(it)
                    }
                }
            }

        }
        return resource
    }

    /**
     * For each day: updates the day's profile if present, deletes the current driver's duty-status
     * events in that day's range, then inserts the response statuses. A day with an empty status
     * list therefore ends with no local duty-status events.
     */
    internal fun insertSuggestedStatuses(realm: Realm, database: EldDatabase, days: List<HistoryDay>) {
        realm.executeTransaction { rTransaction ->

            val clearStatuses = { startTime: DateTime, endTime: DateTime ->
                database.eldEventsDao().clear(
                    UserData.getDriverId(), startTime.millis, endTime.millis, *UserData.getDutyStatusTypes()
                )
                logToFile("[SUGGESTION_HISTORY]: [PROCESS]: clearDutyStatusEvents: $startTime <-> $endTime")
            }

            days.forEach { historyDay ->

                val dateTime = DateTime(historyDay.date, DateTimeUtil.getHomeTerminalTimeZone())
                    .run {
                        // The range is built in the home terminal zone and then shifted to UTC.
                        // Example: with a zone five hours behind UTC, the start is 05:00 UTC and
                        // the end is 04:59:59.999 UTC of the next UTC day. Using
                        // plusDays(1).withTimeAtStartOfDay keeps the range correct on days whose
                        // length differs from 24 hours.
                        val dayTimeStart = this.withTimeAtStartOfDay().withZone(DateTimeZone.UTC)
                        val nextDayTimeStart = this.plusDays(1).withTimeAtStartOfDay().withZone(DateTimeZone.UTC)
                        val nextDayTimeEnd = nextDayTimeStart.minusMillis(1)
                        return@run Pair(dayTimeStart, nextDayTimeEnd)
                    }

                logToFile("[SUGGESTION_HISTORY]: [PROCESS]: ${historyDay.date}")

                historyDay.profile?.let {
                    database.profileDao().update(it)
                }

                val isStatusesExist = historyDay.statuses.isNotEmpty()

                // we'll clear local history statuses regardless of whether we have new ones in response for the day
                clearStatuses(dateTime.first, dateTime.second)

                when (isStatusesExist) {
                    false -> logToFile("[SUGGESTION_HISTORY]: no statuses for this date ${historyDay.date}. Clear all local")
                    else  -> {
                        historyDay.statuses.forEach {
                            // Each inserted status is stamped with the current driver id,
                            // overriding whatever the server sent.
                            it.driverId = UserData.getDriverId()
                            database.eldEventsDao().insert(it)
                            logToFile("[SUGGESTION_HISTORY]: [PROCESS]: [${it.type}]  startTime ${it.dateTime} notes ${it.notes}")
                            logToFile("[SUGGESTION_HISTORY]: [PROCESS]: $it")
                        }
                    }
                }

            }
        }
    }

    /**
     * Debug-log tag helper; logToFile below writes through Logger's file logger with the same tag.
     */
    internal fun log(msg: String) = Logger.d("HistoryRepo", msg)

    internal fun logToFile(msg: String) = Logger.logToFileNew("HistoryRepo", msg)

    /**
     * Runs on the network executor and reports through liveData: loading first, then the server
     * result on success. When the request fails, it falls back to the cached Realm HistoryDay for
     * dates[0] only. That fallback posts an error when no cached day exists.
     */
    fun getHistoryForCertification(database: EldDatabase, liveData: MutableLiveData<Resource<HistoryDaysResponse>>, vararg dates: String) {
        AppExecutors.networkIO().execute {
            liveData.loading()
            val resource = getHistoryForDates(database, null, dates.toList(), RequestMode.Certification)
            if (resource.isSuccesfullAndHasData()) {
                liveData.postValue(resource)
            } else {
                RealmProvider.readOnlyTransaction { realm ->
                    realm.where(HistoryDay::class.java)
                        .equalTo("driverId", UserData.getDriver().driverId)
                        .equalTo("date", dates[0])
                        .sort("date")
                        .findFirst()?.let { data ->
                            val response = HistoryDaysResponse()

                            // copyFromRealm gives an unmanaged copy, so its statuses and profile
                            // can be replaced outside a Realm write transaction.
                            val day = realm.copyFromRealm(data)

                            // load profile from db
                            val profile = database.profileDao().getProfileForDateKey(day.date)

                            // load statuses for this date range from db
                            val dayTimeStart = day.dateTime.withTimeAtStartOfDay().withZone(DateTimeZone.UTC)
                            // This range is one day minus one second from the UTC-shifted start of
                            // day.dateTime's day. It differs from the home-terminal range and the
                            // one-millisecond end used in insertSuggestedStatuses.
                            val dayTimeEnd = dayTimeStart.plusDays(1).minusSeconds(1)

                            val statuses = database.eldEventsDao().loadEldEventsForRange(
                                UserData.getDriverId(), dayTimeStart.millis, dayTimeEnd.millis, *UserData.getDutyStatusTypes()
                            )

                            day.statuses.clear()
                            day.statuses.addAll(statuses)
                            day.profile = profile
                            response.historyDaysList.add(day)

                            liveData.success(response)
                        } ?: liveData.error("No Data")
                }
            }
        }
    }

    /**
     * Uses the Suggestion request mode, but passes dayDate, so only that day's signature is
     * invalidated instead of all returned dates.
     */
    fun getHistoryForModification(database: EldDatabase, dayDate: DateTime, items: List<String>): Resource<HistoryDaysResponse> = getHistoryForDates(database, dayDate, items, RequestMode.Suggestion)

    /**
     * Suggestion request with no dayDate, so every date in the response has its signature
     * invalidated.
     */
    fun getHistoryForSuggestion(database: EldDatabase, items: List<String>): Resource<HistoryDaysResponse> = getHistoryForDates(database, null, items, RequestMode.Suggestion)

    /**
     * Downloads the whole history in one call. Statuses go to Room, profiles go to Room, and
     * non-empty server signatures are restored into the signature repository. Day records without
     * their statuses are copied into Realm, and placeholder days are added for the recent window.
     * The caller must already hold an open Realm; realm.write opens the transaction here.
     */
    @WorkerThread
    fun getHistorySync(app: App, realm: Realm): Resource<EldHistoryResponse> {

        val resource = Resource.fromCall(RetrofitModule.eldApi.getEldHistory())

        if (resource.isSuccesfullAndHasData()) {
            logToFile("[HISTORY]: saving server history")
            val data = resource.data!!

            // save eld events into local db
            val events = data.historyDayList.map { it.statuses }
                .flatten()
                .toTypedArray()

            app.database.eldEventsDao()
                .insert(*events)
            // Refreshed only after the bulk insert, so the current duty event reflects the
            // downloaded events.
            UserData.currentDutyEvent = app.eldEventsRepository.findLatest()

            // save profile data to local db
            data.historyDayList
                .forEach {
                    // The profile carries the day's date key, which getProfileForDateKey later
                    // queries by.
                    it.profile?.date = it.date

                    it.profile?.run {
                        log("[HISTORY]: [PROFILE]: saving ${it.date}")
                        app.database.profileDao().insert(it.profile!!)
                    }
                    // The days the server holds as certified are certified in the app's signature store too.
                    it.signature?.takeIf { sign -> sign.sign.isNotEmpty() }?.let { sign ->
                        app.signatureRepository.restoreSignature(it.date, Signature(sign.sign, sign.eldFormattedCoordinates))
                    }
                }


            /**
             * make sure a history day exists for each of the last 14 days
             */
            val dayDate = DateTimeUtil.utcNow()
            val days = DateTimeUtil.daysBetweenDates(dayDate.minusDays(14), dayDate)

            realm.write {
                data.historyDayList.forEach { day ->

                    day.driverId = UserData.getDriverId().toString()
                    // Statuses were already written to Room above, so the Realm copy keeps only
                    // the day's other data.
                    day.statuses.clear()

                    realm.copyToRealm(day)

                }

                days.forEach { dayTime ->

                    val day = dayTime.toString("yyyy-MM-dd")

                    var realmDay = realm.where(HistoryDay::class.java)
                        .equalTo("date", day)
                        .equalTo("driverId", Pref.getDriverId())
                        .findFirst()

                    // A day absent from Realm for the current driver gets a new HistoryDay with
                    // only its date set. An existing day has its statuses emptied before being
                    // copied again.
                    if (realmDay == null) {
                        realmDay = HistoryDay().apply {
                            date = day
                        }
                    } else {
                        realmDay.statuses.clear()
                    }

                    realm.copyToRealm(realmDay)
                }
            }

            logToFile("[HISTORY]: History reloaded!")
        }

        return resource
    }

    /**
     * A driverId of -1 is treated as "no driver" and nothing happens. The history download runs
     * only when syncAll reports every push succeeded. Only then has syncAll cleared local history,
     * so the download refills it.
     */
    fun reloadHistory(app: App, driverId: Long) {
        if (driverId != -1L) {
            logToFile("[HISTORY] : driverId $driverId. Try sync all data!")
            RealmProvider.writeReadTransaction { realm ->
                val isSynced = syncAll(app, realm)
                if (isSynced) {
                    getHistorySync(app, realm)
                }
            }
        } else {
            logToFile("[HISTORY]: skip. Incorrect driver id")
        }
    }

    /**
     * The driver-info refresh and HosService restart run after reloadHistory even when the reload
     * was skipped or the sync failed.
     */
    fun reloadHistoryAsync(context: Context, driverId: Long) {
        AppExecutors.networkIO()
            .execute {
                reloadHistory(context.applicationContext as App, driverId)
                DriverInfoRepo(RetrofitManager.getApi(), (context.applicationContext as App).pref, DBManager.getInstance()).refreshDriverInfo()
                HosService.startForAll(context, true)
            }
    }

    /**
     * Default overload: a fully successful sync also clears local history.
     */
    fun syncAll(app: App, realm: Realm) = syncAll(app, realm, true)

    /**
     * Pushes six kinds of pending local data in a fixed order. Each step runs even if an earlier
     * one failed. The return value is true only when every step succeeded and no flagged
     * signatures, DVIR days or telematics remain in these query results.
     */
    fun syncAll(app: App, realm: Realm, isClearHistory: Boolean): Boolean {
        //sync changed stuff back to server
        val driverId = Pref.getDriverId()

        //1. VehicleAssignments
        val vAssignmentSync = VehiclesRepo.syncVehicleAssignments(realm, driverId, null)
        logToFile("[HISTORY]: synced VehicleAssignments? -> $vAssignmentSync")

        //2. EldEvents
        val eldEventSync = EldEventsRepo.syncAll(app)
        logToFile("[HISTORY]: synced EldEvents? -> ${eldEventSync.isSuccessfull()}")

        //3. Profiles
        val profilesSyncResult = ProfileRepo.syncAll(app.database)
        logToFile("[HISTORY]: synced Profiles? -> $profilesSyncResult")

        //4. Sign
        val signaturesToSync = realm
            .where(HistoryDay::class.java)
            .equalTo("driverId", Pref.getDriverId())
            .equalTo("signature.needSync", true)
            .findAll()

        if (signaturesToSync.isNotEmpty()) {
            logToFile("[HISTORY]: syncing Sings")
            signaturesToSync.forEach { historyDay ->
                if (historyDay.date.isNotEmpty() && historyDay.signature!!.time.isNotEmpty()) {
                    SyncSignInteractor().syncSign(realm, historyDay.signature!!)
                } else {
                    logToFile("[HISTORY]: empty time values in sign!!!  HistoryDay ${historyDay.date}, Sign ${historyDay.signature!!.time}")
                }
            }
            logToFile("[HISTORY]: done ? -> " + signaturesToSync.isEmpty())
        }

        //5. DVIRs
        val dvirsToSync = realm
            .where(HistoryDay::class.java)
            .equalTo("driverId", Pref.getDriverId())
            .equalTo("dvirs.needsSync", true)
            .findAll()

        if (dvirsToSync.isNotEmpty()) {
            logToFile("[HISTORY]: syncing DVIRs")
            dvirsToSync.forEach { historyDay ->
                val unsyncedDvirs = historyDay.dvirs.where().equalTo("needsSync", true).findAll()
                CreateDvirInteractor().syncDvirs(realm, unsyncedDvirs)
            }
            logToFile("[HISTORY]: done ? -> " + dvirsToSync.isEmpty())
        }

        //6. Telematics
        val selectedVehicleId = Pref.getSelectedVehicleId()
        // Only telematics for the currently selected vehicle are pushed; flagged records of other
        // vehicles stay untouched.
        val unsyncedTelematics = realm.where(Telematic::class.java)
            .equalTo("vehicleid", selectedVehicleId)
            .equalTo("needSync", true)
            .findAll()

        if (unsyncedTelematics.isNotEmpty()) {
            logToFile("[HISTORY]: syncing Telematics")
            TelematicInteractor().syncTelematic(realm, unsyncedTelematics)
            logToFile("[HISTORY]: done? -> " + unsyncedTelematics.isEmpty())
        }

        var result = vAssignmentSync
            .and(eldEventSync.isSuccessfull())
            .and(profilesSyncResult)
            .and(signaturesToSync.isEmpty())
            .and(dvirsToSync.isEmpty())
            .and(unsyncedTelematics.isEmpty())

        // Clearing happens only after a fully successful sync, so data still awaiting upload is
        // not deleted. Both the Room data for the driver and the Realm history are cleared.
        if (result && isClearHistory) {
            logToFile("[HISTORY]: clearing data...")
            app.database.clear(UserData.getDriverId())
            realm.write {
                DBManager.getInstance().clearHistory(realm, false, false)
            }
            logToFile("[HISTORY]: done")
        }

        return result
    }

    enum class RequestMode {
        Suggestion,
        Certification;

        /**
         * Lower-cased with a fixed locale, giving "suggestion" or "certification" as the server
         * parameter value.
         */
        val paramName: String
            get() = this.name.lowercase(Locale.US)
    }

}
