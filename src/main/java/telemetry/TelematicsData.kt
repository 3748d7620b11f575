package telemetry

/**
 * Engine telemetry last received from the adapter (IOSiX parameter records, PacificTrack SPN
 * events), in US units: °F, psi, gallons, percent.
 */
object TelematicsData {
    @Volatile var engineCoolantLevel: Float = 0f
    @Volatile var engineCoolantTemp: Float = 0f
    @Volatile var engineOilTemp: Float = 0f
    @Volatile var oilPressure: Float = 0f
    @Volatile var fuelLevel: Float = 0f
    @Volatile var totalFuelConsumed: Float = 0f
    @Volatile var transmissionOilTemp: Float = 0f

    @JvmStatic
    fun reset() {
        engineCoolantLevel = 0f
        engineCoolantTemp = 0f
        engineOilTemp = 0f
        oilPressure = 0f
        fuelLevel = 0f
        totalFuelConsumed = 0f
        transmissionOilTemp = 0f
    }

    override fun toString(): String =
        "coolantLevel=$engineCoolantLevel% coolant=$engineCoolantTemp°F oil=$engineOilTemp°F " +
            "oilPressure=${oilPressure}psi fuel=$fuelLevel% fuelUsed=${totalFuelConsumed}gal transmissionOil=$transmissionOilTemp°F"
}
