package malfunction

import app.storage.EldDataEntity

/**
 * Latest readings of the engine adapter (odometer, engine hours, speed, rpm) and whether the
 * adapter is connected. Readings survive the process; a reading taken while disconnected is kept.
 */
interface EldDataUseCase {
    fun onConnected()
    fun onDisconnected()
    fun isConnected(): Boolean
    fun setOdometer(odometer: Float)
    fun setEngineHours(engineHours: Float)
    fun setSpeed(speed: Float)
    fun setRpm(rpm: Float)
    fun odometerEntity(): EldDataEntity?
    fun engineHoursEntity(): EldDataEntity?
    fun speedEntity(): EldDataEntity?
    fun rpmEntity(): EldDataEntity?
    /** Last odometer (miles) or null when none was ever read. */
    fun odometer(): Double?
    /** Last engine hours or null when none was ever read. */
    fun engineHours(): Double?
    /** Speed while connected; 0 when disconnected or never read. */
    fun speed(): Double
}
