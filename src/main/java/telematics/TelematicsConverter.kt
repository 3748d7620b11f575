/*
 * toEntity turns an adapter TelemetryPush into a Room Telematic stamped with the given time,
 * driver and vehicle; toModel turns a stored row into the API item for telematics/post. Neither
 * touches storage or network.
 */
package telematics

import com.ut.eld.shared.DateTimeUtil
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import telematic.Telematic
import telemetry.TelemetryPush
import com.ut.eld.api.model.Telematic as TelematicModel

/** Telemetry push → stored snapshot → telematics/post item. */
class TelematicsConverter {

    fun toEntity(push: TelemetryPush, time: DateTime, driverId: Long, vehicleId: Long): Telematic {
        val info = push.info
        // NaN in either coordinate means no position, so "lat, lng" is written only when both are
        // numbers: 41.5 and -87.6 give "41.5, -87.6".
        val hasPosition = !info.latitude.isNaN() && !info.longitude.isNaN()
        return Telematic(
            recordTime = time.millis,
            driverId = driverId,
            vehicleId = vehicleId,
            reason = when (info.engineOn) {
                true -> REASON_ENGINE_ON
                false -> REASON_ENGINE_OFF
                null -> REASON_PUSH
            },
            coordinates = if (hasPosition) "${info.latitude}, ${info.longitude}" else "",
            fuelLevel = push.fuelLevel,
            fuelUsed = push.totalFuelConsumed,
            engineCoolantLevel = push.engineCoolantLevel,
            engineCoolantTemp = push.engineCoolantTemp,
            engineOilPressure = push.oilPressure,
            engineOilTemp = push.engineOilTemp,
            transmissionOilTemp = push.transmissionOilTemp,
        )
    }

    fun toModel(entity: Telematic): TelematicModel = TelematicModel().apply {
        recordTime = DateTimeUtil.dateTimeToUtcString(DateTime(entity.recordTime, DateTimeZone.UTC))
        vehicleID = entity.vehicleId.toString()
        reason = entity.reason
        // An empty coordinates string goes to the server as null rather than "".
        coordinates = entity.coordinates.ifEmpty { null }
        fuelLevel = entity.fuelLevel
        fuelUsed = entity.fuelUsed
        engineCoolantLevel = entity.engineCoolantLevel
        engineCoolantTemp = entity.engineCoolantTemp
        engineOilPressure = entity.engineOilPressure
        engineOilTemp = entity.engineOilTemp
        transmissionOilTemp = entity.transmissionOilTemp
    }

    companion object {
        const val REASON_ENGINE_ON = "EngineOn"
        const val REASON_ENGINE_OFF = "EngineOff"
        const val REASON_PUSH = "Push"
    }
}
