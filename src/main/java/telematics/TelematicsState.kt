package telematics

/**
 * The WirelessLink adapter's telematics readings as its characteristic handler last wrote them:
 * engine oil pressure in psi (-1 unknown), the position text and the odometer in miles as text.
 */
object TelematicsState {
    @Volatile var engineOilPressure: Float = -1f
    @Volatile var locationText: String = ""
    @Volatile var odometerText: String = ""

    fun setOdometerText(miles: Float) {
        odometerText = miles.toString()
    }
}
