package com.ut.eld.shared

/**
 * A VIN as vehicles report it: 17 letters and digits, without I, O and Q. The check digit is not
 * checked, since adapters report VINs of vehicles built outside North America too.
 */
object VinValidator {

    private val VIN = Regex("^[A-HJ-NPR-Z0-9]{17}$")

    @JvmStatic
    fun isVinValid(vin: String?): Boolean = vin != null && VIN.matches(vin.uppercase())
}
