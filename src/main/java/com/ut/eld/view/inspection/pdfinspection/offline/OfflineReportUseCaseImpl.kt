/*
 * Builds one day's report off the main thread and publishes it through a single state flow.
 * getReportForCertificationDetails sets Loading, builds the report on Dispatchers.IO, then sets
 * Success or NoData. The build reads the current driver id once and uses it for the odometers,
 * certifications, HOS days and signature. Calls that overlap on one instance share this flow, so
 * whichever finishes last sets its final value.
 */
package com.ut.eld.view.inspection.pdfinspection.offline

import android.content.Context
import android.graphics.BitmapFactory
import android.util.Base64
import app.event.model.DutyEventHelper
import app.certification.convert.CertificationConverter
import com.ut.eld.App
import com.ut.eld.EldEventType
import com.ut.eld.api.model.BaseEldEvent
import com.ut.eld.api.model.HistoryDay
import com.ut.eld.chart.ChartEvent
import com.ut.eld.shared.Pref
import com.ut.eld.view.Loggable
import com.ut.eld.view.chat.core.room.EldDatabase
import com.ut.eld.view.chat.core.room.HosValues
import com.ut.eld.view.tab.profile.data.model.Odometer
import com.ut.eld.view.tab.profile.odometers.OdometersRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import hos.DayHos
import io.realm.Realm
import odometer.Odometer2
import org.joda.time.DateTime
import records.RecordSink

/**
 * Builds one day's offline report from what the device stores: the driver/vehicle pairs (the
 * location asked for and the adapter's last VIN, odometer and engine hours), the day's odometer
 * spans, its events (each duty status lasting until the next one) and certifications, its chart,
 * the HOS totals of the seven days up to it and its signature. A day with none of these is NoData.
 */
class OfflineReportUseCaseImpl(
    private val context: Context,
    private val database: EldDatabase,
    private val odometersRepository: OdometersRepository,
    private val recordSink: RecordSink,
    private val certificationMapper: CertificationConverter,
) : OfflineReportUseCase, Loggable {

    /**
     * A StateFlow keeps only the latest value, so a collector that starts after a build sees just
     * that build's final state.
     */
    private val stateFlow = MutableStateFlow<OfflineReportState>(OfflineReportState.Idle)
    override val offlineReportFlow: Flow<OfflineReportState> = stateFlow

    override suspend fun getReportForCertificationDetails(dateTime: DateTime, location: String) {
        stateFlow.value = OfflineReportState.Loading
        // The day is cut to its start of day, so every range below begins at midnight; for
        // example, 14:30 becomes 00:00 of the same day.
        val report = withContext(Dispatchers.IO) { buildReport(dateTime.withTimeAtStartOfDay(), location) }
        // The count prints as null when the day has no report.
        log("[OFFLINE_REPORT] ${dateTime.toString(DATE_KEY)}: ${report?.vehicleOdometers?.size} odometers")
        stateFlow.value = report?.let { OfflineReportState.Success(it) } ?: OfflineReportState.NoData
    }

    private suspend fun buildReport(dateTime: DateTime, location: String): OfflineReport? {
        val app = App.getInstance()
        val driverId = app.sessionDataUseCase.currentDriverId()
        val key = dateTime.toString(DATE_KEY)
        // Odometer spans are looked up by the day's yyyy-MM-dd key and turned into the UI model by
        // toOdometer.
        val odometers = odometersRepository.forDate(driverId, key).map { it.toOdometer() }
        val driverInfos = mutableListOf<Pair<String, String>>()
        // Location is listed only when it is given; a blank string, such as the view model's
        // default, leaves the row out.
        if (location.isNotBlank()) driverInfos.add("Location" to location)
        // VIN, odometer and engine hours are the adapter's latest readings, not the chosen day's,
        // and appear only while the adapter has data. The odometer is truncated, so 123456.9 shows
        // as 123456. Engine hours keep one decimal in the default locale, so some locales print a
        // comma.
        if (recordSink.hasAdapterData()) {
            driverInfos.add("VIN" to recordSink.vin())
            driverInfos.add("Odometer" to recordSink.odometer().toInt().toString())
            driverInfos.add("Engine hours" to String.format("%.1f", recordSink.engineHours()))
        }
        // A duty status lasts until the next one, or else until the end of the day. For today that
        // end is the present moment, so a status that is still open is not stretched to midnight.
        // For example, at 15:00 today, an On Duty status from 13:00 with no later status gets two
        // hours.
        val dayEnd = minOf(dateTime.plusDays(1).millis, app.timeUseCase.now().millis)
        val events = app.eldEventsListUseCase.observeDay(dateTime).first()
        val statuses = events.filter { it.status in DUTY_STATUSES }
        // Every event is kept. Only duty statuses get a duration, and only a later duty status
        // ends one; other kinds of event do not.
        val rows = events.map { event ->
            val next = statuses.firstOrNull { it.time.millis > event.time.millis }?.time?.millis ?: dayEnd
            // Time is counted from the start of the day when an event lies before it. A status
            // from 22:00 the day before that changes at 02:00 therefore gets two hours here.
            if (event.status in DUTY_STATUSES) event.copy(duration = next - maxOf(event.time.millis, dateTime.millis)) else event
        }
        // The window covers the whole day inclusively, from midnight to one millisecond before the
        // next midnight. Records that the converter maps to null are dropped.
        val certifications = database.certificationsDao().findInRange(driverId, dateTime.millis, dateTime.plusDays(1).millis - 1)
            .mapNotNull(certificationMapper::toEntityFromDb)
        // A day is NoData only when all four are empty. A non-blank location, or an adapter that
        // has data, is enough on its own to build a report.
        if (odometers.isEmpty() && driverInfos.isEmpty() && rows.isEmpty() && certifications.isEmpty()) return null
        // Seven days counting back, with index 0 being the chosen day itself. A day with no stored
        // HOS gets an empty DayHos for its key, so the recap always has seven entries.
        val hoses = (0 until RECAP_DAYS).map { back ->
            val day = dateTime.minusDays(back).toString(DATE_KEY)
            database.hosDao().loadForDateKey(driverId, day) ?: DayHos(userId = driverId, date = day)
        }
        // A missing signature gives an empty string. Anything that fails to decode below leaves
        // the signature null instead of failing the report.
        val sign = database.signatureDao().findForDate(driverId, key)?.sign.orEmpty()
        // Events and certifications are merged into one list sorted by time, and the chart gets
        // only duty statuses. targetDateHos is the first recap entry, which is the chosen day.
        // copyFromRealm gives DVIR copies that stay readable after use closes the Realm.
        return OfflineReport(
            dateTime = dateTime,
            driverInfos = driverInfos,
            vehicleOdometers = odometers,
            baseEldEvents = (rows.map { BaseEldEvent(it.dateTime, it) } + certifications.map { BaseEldEvent(it.dateTime, it) })
                .sortedBy { it.dateTime.millis },
            timeChartEvents = statuses.map { ChartEvent(it.time.millis, EldEventType.of(it.status)) },
            hoses = hoses,
            targetDateHos = HosValues(hoses.first()),
            dvirs = Realm.getDefaultInstance().use { realm ->
                realm.where(HistoryDay::class.java).equalTo("date", key).equalTo("driverId", Pref.getDriverId()).findFirst()
                    ?.let { realm.copyFromRealm(it.dvirs.sort("time")) }.orEmpty()
            },
            signature = runCatching { Base64.decode(sign, Base64.DEFAULT).let { BitmapFactory.decodeByteArray(it, 0, it.size) } }.getOrNull(),
        )
    }

    /**
     * Truncates each reading to an Int and writes the time as the ISO string of a Joda DateTime.
     */
    private fun Odometer2.toOdometer() = Odometer().also {
        it.start = start.toInt()
        it.end = end.toInt()
        it.distance = distance.toInt()
        it.time = DateTime(time).toString()
        it.vehicleId = vehicleId
    }

    private companion object {
        const val DATE_KEY = "yyyy-MM-dd"
        const val RECAP_DAYS = 7
        /**
         * Built once and used to tell duty statuses apart from other events.
         */
        val DUTY_STATUSES = DutyEventHelper.dutyStatusTypes().toSet()
    }
}
