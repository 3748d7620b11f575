/*
 * Saves odometer, engine hours, speed and RPM readings to EldDataStore as entities of their
 * DataType, each stamped with the current time. It reads them back either as entities or as
 * numbers. The connected flag, set by the connect and disconnect callbacks, decides whether speed
 * reports the stored value or zero.
 */
package com.ut.eld.md

import app.storage.DataType
import app.storage.EldDataEntity
import app.storage.EldDataStore
import malfunction.EldDataUseCase
import time.TimeNowUseCase

class EldDataUseCaseImpl(
    private val eldDataRepository: EldDataStore,
    private val timeUseCase: TimeNowUseCase,
) : EldDataUseCase {

    @Volatile
    private var connected: Boolean = false

    override fun onConnected() {
        connected = true
    }

    override fun onDisconnected() {
        connected = false
        // The vehicle is not known to be moving once the adapter is gone.
        save(DataType.Speed, 0f)
        save(DataType.Rpm, 0f)
    }

    override fun isConnected(): Boolean = connected

    override fun setOdometer(odometer: Float) = save(DataType.Odometer, odometer)

    override fun setEngineHours(engineHours: Float) = save(DataType.EngineHours, engineHours)

    override fun setSpeed(speed: Float) = save(DataType.Speed, speed)

    override fun setRpm(rpm: Float) = save(DataType.Rpm, rpm)

    override fun odometerEntity(): EldDataEntity? = eldDataRepository.getByType(DataType.Odometer)

    override fun engineHoursEntity(): EldDataEntity? = eldDataRepository.getByType(DataType.EngineHours)

    override fun speedEntity(): EldDataEntity? = eldDataRepository.getByType(DataType.Speed)

    override fun rpmEntity(): EldDataEntity? = eldDataRepository.getByType(DataType.Rpm)

    /**
     * Readings are stored as strings, so they are parsed back here. A missing entity or a value
     * that does not parse gives null.
     */
    override fun odometer(): Double? = odometerEntity()?.value?.toDoubleOrNull()

    override fun engineHours(): Double? = engineHoursEntity()?.value?.toDoubleOrNull()

    /**
     * While connected with a stored "55.0", speed is 55.0. When disconnected, with nothing stored,
     * or with a value that does not parse, it is 0.0.
     */
    override fun speed(): Double =
        if (connected) speedEntity()?.value?.toDoubleOrNull() ?: 0.0 else 0.0

    private fun save(type: DataType, value: Float) {
        // Negative readings are adapter noise; the last good value stays.
        if (value < 0f) return
        eldDataRepository.save(EldDataEntity(type, value.toString(), timeUseCase.now().millis))
    }
}
