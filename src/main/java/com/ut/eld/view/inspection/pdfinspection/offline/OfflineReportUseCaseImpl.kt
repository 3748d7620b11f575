package com.ut.eld.view.inspection.pdfinspection.offline

import android.content.Context
import app.certification.convert.CertificationConverter
import com.ut.eld.App
import com.ut.eld.view.Loggable
import com.ut.eld.view.chat.core.room.EldDatabase
import com.ut.eld.view.tab.profile.data.model.Odometer
import com.ut.eld.view.tab.profile.odometers.OdometersRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import odometer.Odometer2
import org.joda.time.DateTime
import records.RecordSink

/**
 * Builds one day's offline report from what the device stores: the driver/vehicle pairs (the
 * location asked for and the adapter's last VIN, odometer and engine hours) and the day's
 * odometer spans. A day with neither is NoData.
 */
class OfflineReportUseCaseImpl(
    private val context: Context,
    private val database: EldDatabase,
    private val odometersRepository: OdometersRepository,
    private val recordSink: RecordSink,
    private val certificationMapper: CertificationConverter,
) : OfflineReportUseCase, Loggable {

    private val stateFlow = MutableStateFlow<OfflineReportState>(OfflineReportState.Idle)
    override val offlineReportFlow: Flow<OfflineReportState> = stateFlow

    override suspend fun getReportForCertificationDetails(dateTime: DateTime, location: String) {
        stateFlow.value = OfflineReportState.Loading
        val report = withContext(Dispatchers.IO) { buildReport(dateTime, location) }
        log("[OFFLINE_REPORT] ${dateTime.toString(DATE_KEY)}: ${report?.vehicleOdometers?.size} odometers")
        stateFlow.value = report?.let { OfflineReportState.Success(it) } ?: OfflineReportState.NoData
    }

    private fun buildReport(dateTime: DateTime, location: String): OfflineReport? {
        val driverId = App.getInstance().sessionDataUseCase.currentDriverId()
        val odometers = odometersRepository.forDate(driverId, dateTime.toString(DATE_KEY)).map { it.toOdometer() }
        val driverInfos = mutableListOf<Pair<String, String>>()
        if (location.isNotBlank()) driverInfos.add("Location" to location)
        if (recordSink.hasAdapterData()) {
            driverInfos.add("VIN" to recordSink.vin())
            driverInfos.add("Odometer" to recordSink.odometer().toInt().toString())
            driverInfos.add("Engine hours" to String.format("%.1f", recordSink.engineHours()))
        }
        if (odometers.isEmpty() && driverInfos.isEmpty()) return null
        return OfflineReport(
            dateTime = dateTime,
            driverInfos = driverInfos,
            vehicleOdometers = odometers,
            baseEldEvents = emptyList(),
            timeChartEvents = emptyList(),
            hoses = emptyList(),
            targetDateHos = null,
            dvirs = emptyList(),
            signature = null,
        )
    }

    private fun Odometer2.toOdometer() = Odometer().also {
        it.start = start.toInt()
        it.end = end.toInt()
        it.distance = distance.toInt()
        it.time = DateTime(time).toString()
        it.vehicleId = vehicleId
    }

    private companion object {
        const val DATE_KEY = "yyyy-MM-dd"
    }
}
