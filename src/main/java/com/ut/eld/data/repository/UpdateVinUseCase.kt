package com.ut.eld.data.repository

/** Stores the VIN the engine adapter reported for the confirmed vehicle. */
interface UpdateVinUseCase {
    /** Returns at once; the work runs in the background. Invalid or repeated VINs are ignored. */
    fun updateVin(vin: String)
}
