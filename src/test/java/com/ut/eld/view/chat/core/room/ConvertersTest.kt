package com.ut.eld.view.chat.core.room

import com.ut.eld.view.tab.profile.data.model.DbProfileVehicle
import com.ut.eld.view.tab.profile.data.model.CoDriver
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The day's profile keeps its vehicles and co-drivers through these converters; what is stored
 * must read back the same.
 */
@RunWith(RobolectricTestRunner::class)
class ConvertersTest {
    private val converters = Converters()

    @Test
    fun profileVehiclesAndCoDrivers_readBackAsStored() {
        val vehicles = listOf(DbProfileVehicle(7, "T-7", "1FUJGLDR12LM12345"), DbProfileVehicle(8, "T-8", ""))
        assertEquals(vehicles, converters.toListOfDbProfileVehicles(converters.fromListOfDbProfileVehicles(vehicles)))

        val coDrivers = listOf(CoDriver(3, "D-3", "Ann", "Lee"), CoDriver(4, "", "", "Roe"))
        assertEquals(coDrivers, converters.toListOfCoDrivers(converters.fromListOfConvertable(coDrivers)))
    }
}
