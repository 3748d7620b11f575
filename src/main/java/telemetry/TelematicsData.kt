package telemetry

/**
 * Engine telemetry last received from the adapter (IOSiX parameter records, PacificTrack SPN
 * events), in US units: °F, psi, gallons, percent. The debug view reads it through the get
 * functions; fault codes, driving and idle time (ms) and battery voltage stay at their defaults
 * until an adapter reports them.
 */
object TelematicsData {
    @get:JvmName("engineCoolantLevelValue")
    @Volatile var engineCoolantLevel: Float = 0f
    @Volatile var engineCoolantTemp: Float = 0f
    @Volatile var engineOilTemp: Float = 0f
    @Volatile var oilPressure: Float = 0f
    @get:JvmName("fuelLevelValue")
    @Volatile var fuelLevel: Float = 0f
    @Volatile var totalFuelConsumed: Float = 0f
    @Volatile var transmissionOilTemp: Float = 0f
    @JvmField @Volatile var faultCodes: String = ""
    @JvmField @Volatile var drivingTime: Long = 0
    @JvmField @Volatile var idleTime: Long = 0
    @JvmField @Volatile var batteryVoltage: Float = 0f

    fun getFaultCodes(): String = faultCodes
    fun getDrivingTime(): Long = drivingTime
    fun getIdleTime(): Long = idleTime
    fun getFuelGallonsUsed(): Float = totalFuelConsumed
    fun getFuelLevel(): Float = fuelLevel
    fun getEngineCoolantTemperature(): Float = engineCoolantTemp
    fun getEngineCoolantLevel(): Float = engineCoolantLevel
    fun getEngineOilTemperature(): Float = engineOilTemp
    fun getEngineOilPressure(): Float = oilPressure
    fun getBatteryVoltage(): Float = batteryVoltage
    fun getTransmissionOilTemperature(): Float = transmissionOilTemp

    @JvmStatic
    fun reset() {
        engineCoolantLevel = 0f
        engineCoolantTemp = 0f
        engineOilTemp = 0f
        oilPressure = 0f
        fuelLevel = 0f
        totalFuelConsumed = 0f
        transmissionOilTemp = 0f
        faultCodes = ""
        drivingTime = 0
        idleTime = 0
        batteryVoltage = 0f
    }

    override fun toString(): String =
        "coolantLevel=$engineCoolantLevel% coolant=$engineCoolantTemp°F oil=$engineOilTemp°F " +
            "oilPressure=${oilPressure}psi fuel=$fuelLevel% fuelUsed=${totalFuelConsumed}gal transmissionOil=$transmissionOilTemp°F"
}
