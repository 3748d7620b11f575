package intermediate

import com.ut.eld.api.model.ELDLocation

/** Intermediate location records: one per 60 minutes of driving. */
interface IntermediateLocationUseCase {
    /**
     * Records an IntermediateLocation event at [location] when the driver is driving and the last
     * driving or intermediate event is 60 minutes old or more. True when one was recorded.
     */
    fun logIfDue(location: ELDLocation?, odometer: Double?, engineHours: Double?): Boolean
}
