/*
 * Lists profile screen sections and groups them by holder kind. Sections outside the three groups,
 * such as Carrier or the odometer entries, return false from every check.
 */
package com.ut.eld.view.tab.profile.view

enum class ProfileSection {

    Vehicles, Trailers, ShippingDocs,
    Vin, Driver, CoDrivers,
    From, To, Remarks,
    Carrier, VehicleName,
    AddOdometer, EditedOdometer, VehicleOdometer, TotalDistance;

    fun isEditTextHolder(): Boolean {
        return this == From || this == To || this == Remarks
    }

    fun isTextHolder(): Boolean {
        return this == Vin || this == Driver
    }

    fun isHorizontalList(): Boolean {
        return this == Vehicles || this == Trailers || this == ShippingDocs || this == CoDrivers
    }
}
