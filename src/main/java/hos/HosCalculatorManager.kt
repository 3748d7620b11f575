package hos

import android.content.Context
import app.logtime.HosCalculator
import com.ut.eld.App
import com.ut.eld.view.chat.core.room.EldDatabase
import com.ut.eld.view.tab.profile.odometers.OdometersRepository
import com.ut.eld.view.tab.profile.view.ProfileRepository
import com.ut.eld.view.vehicle.data.model.VehicleListUseCase
import duty.DutyStatus
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

/**
 * Recalculates the current driver's hours of service from the duty status events in the
 * database and holds the latest result; [startAt]/[endAt] bound the current 14-hour window.
 */
class HosCalculatorManager(
    private val context: Context,
    private val profileRepository: ProfileRepository,
    private val odometersRepository: OdometersRepository,
    private val vehicleListUseCase: VehicleListUseCase,
) {
    private val state = MutableStateFlow<HosState?>(null)

    @Volatile
    private var cycle: HosCycle = HosCycle.Usa70Hours8Days

    val startAt: DateTime? get() = state.value?.shiftStart?.let { DateTime(it, DateTimeZone.UTC) }

    val endAt: DateTime? get() = startAt?.plus(currentRuleSet().shiftMs)

    fun currentRuleSet(): HosRuleSet = HosRuleSet.UsPropertyCarrying

    fun currentCycle(): HosCycle = cycle

    /** The cycle named by the driver's profile (e.g. "70/8", "USA 60 hour / 7 day"). */
    fun setCycle(name: String?) {
        cycle = HosCycle.fromName(name)
    }

    fun observeHos(): StateFlow<HosState?> = state

    fun current(): HosState? = state.value

    /** Recalculates now; call off the main thread (reads the database). */
    fun recalculate(now: DateTime = DateTime.now(DateTimeZone.UTC)): HosState? =
        calculate(now)?.also { state.value = it }

    /** The state at [now] (e.g. a past day's end), not kept; call off the main thread. */
    fun calculate(now: DateTime): HosState? {
        val app = context.applicationContext as? App ?: return null
        val driverId = app.sessionDataUseCase?.driverId() ?: return null
        val dao = EldDatabase.instance(context).eldEventsDao()
        val from = now.millis - LOOKBACK_MS
        val before = dao.findLastEventBeforeForTypes(driverId, from, *DUTY_TYPES)
        val events = (listOfNotNull(before) + dao.findAllByTypesInRange(driverId, from, now.millis, *DUTY_TYPES))
            .map { maxOf(it.timestamp, from) to it.type }
        return HosCalculator(currentRuleSet(), cycle).calculate(events, now.millis)
    }

    fun clear() {
        state.value = null
    }

    companion object {
        private val DUTY_TYPES = arrayOf(
            DutyStatus.DutyOff, DutyStatus.DutyOffPersonalConveyance, DutyStatus.DutySleeper,
            DutyStatus.DutyOn, DutyStatus.DutyOnYardMoves, DutyStatus.DutyDriving,
        )
        private const val LOOKBACK_MS = 10 * 24 * H
    }
}
