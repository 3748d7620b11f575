package com.ut.eld

import app.event.EventRepository
import app.event.model.DutyEvent
import com.ut.eld.shared.DateTimeUtil
import com.ut.eld.view.Loggable
import com.ut.eld.view.tab.profile.odometers.SaveMidnightOdometerUseCase
import driverinfo.DriverInfoRepository
import driversettings.SettingsRepository
import duty.DutyStatus
import intermediate.IntermediateLocationUseCase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import java.util.concurrent.TimeUnit

/**
 * Watches the event store for the lifetime of the process (App builds it and drops the
 * reference; the coroutine it starts here holds it). While the driver's latest duty status is a
 * drive it ticks once a minute: records an intermediate location when one is due, and once the
 * drive has run past home-terminal midnight, splits its odometer at that midnight. The day of the
 * last split is kept in the driver's settings, so it is made once per day, also across a process
 * restart.
 */
class DbObserver(
    private val eventRepository: EventRepository,
    private val settingsRepository: SettingsRepository,
    @Suppress("unused") private val driverInfoRepository: DriverInfoRepository,
    private val intermediateLocationUseCase: IntermediateLocationUseCase,
    private val saveMidnightOdometerUseCase: SaveMidnightOdometerUseCase,
) : Loggable {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    init {
        scope.launch {
            runCatching {
                eventRepository.observeLatest()
                    .distinctUntilChanged { old, new -> old?.id == new?.id && old?.status == new?.status }
                    .collectLatest { latest -> if (latest != null && isDriving(latest)) watchDrive(latest) }
            }.onFailure { logToFile("[DB_OBSERVER] stopped: $it") }
        }
    }

    private suspend fun watchDrive(drive: DutyEvent) {
        logToFile("[DB_OBSERVER] drive since ${drive.time}, watching")
        while (scope.isActive) {
            runCatching { tick(drive) }.onFailure { logToFile("[DB_OBSERVER] tick failed: $it") }
            delay(TICK_MS)
        }
    }

    private suspend fun tick(drive: DutyEvent) {
        val app = App.getInstance()
        val now = app?.timeUseCase?.now() ?: DateTime.now(DateTimeZone.UTC)
        val odometer = app?.eldDataUseCase?.odometer()
        val engineHours = app?.eldDataUseCase?.engineHours()

        val homeNow = now.withZone(DateTimeUtil.getHomeTerminalTimeZone())
        val today = homeNow.toString(DAY_PATTERN)
        val midnight = homeNow.withTimeAtStartOfDay().withZone(DateTimeZone.UTC)
        // The drive began on an earlier day and today's split is not made yet.
        if (drive.time.isBefore(midnight) && odometer != null &&
            settingsRepository.getString(KEY_SPLIT_DAY) != today
        ) {
            val saved = saveMidnightOdometerUseCase.save(midnight, odometer)
            settingsRepository.putString(KEY_SPLIT_DAY, today)
            logToFile("[DB_OBSERVER] drive crossed into $today, midnight odometer $odometer saved: $saved")
        }

        val location = app?.getLocationUseCase?.let { useCase ->
            withTimeoutOrNull(LOCATION_TIMEOUT_MS) { useCase.getLocation(true).getLocationOrNull() }
        }
        intermediateLocationUseCase.logIfDue(location, odometer, engineHours)
    }

    private fun isDriving(event: DutyEvent?): Boolean =
        event?.status == DutyStatus.DutyDriving || event?.status == DutyStatus.DutyOnYardMoves

    private companion object {
        const val KEY_SPLIT_DAY = "db_observer_midnight_split_day"
        const val DAY_PATTERN = "yyyy-MM-dd"
        val TICK_MS = TimeUnit.MINUTES.toMillis(1)
        val LOCATION_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(20)
    }
}
