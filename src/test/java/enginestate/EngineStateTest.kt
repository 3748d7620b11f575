package enginestate

import org.robolectric.RuntimeEnvironment
import duty.DutyStatus
import enginestate.EngineStateStorage.EngineState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import state.SharedKeyValueStorageImpl

/** An engine state is logged once per change for a driver and vehicle, also across a restart. */
@RunWith(RobolectricTestRunner::class)
class EngineStateTest {

    private val calculator = EngineStateCalculator()

    @Test
    fun onlyAChangeOfStateOrUnitIsLogged_andTheLastStateSurvivesARestart() {
        val storage = EngineStateStorage(SharedKeyValueStorageImpl(RuntimeEnvironment.getApplication(), "shared"))
        assertEquals(DutyStatus.EnginePowerOn, calculator.next(storage.load(), DutyStatus.EnginePowerOn, 7, 3))
        storage.save(EngineState(DutyStatus.EnginePowerOn, 1_000L, 7, 3))

        // a new storage over the same preferences, as after a restart
        val reloaded = EngineStateStorage(SharedKeyValueStorageImpl(RuntimeEnvironment.getApplication(), "shared")).load()
        assertNull(calculator.next(reloaded, DutyStatus.EnginePowerOn, 7, 3))
        assertEquals(DutyStatus.EnginePowerOff, calculator.next(reloaded, DutyStatus.EnginePowerOff, 7, 3))
        assertEquals(DutyStatus.EnginePowerOn, calculator.next(reloaded, DutyStatus.EnginePowerOn, 7, 4))
        assertNull(calculator.next(reloaded, DutyStatus.DutyDriving, 7, 3))
    }
}
