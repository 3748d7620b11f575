/*
 * Stand-in for the IOSiX ELD BLE library (com.iosix.eldblelib): fuel parameters (sent once
 * FUEL_PARAMETERS is enabled). Broadcast string: "Fuel:<level %>,<total consumed L>".
 */
package com.iosix.eldblelib;

public class EldFuelRecord extends EldBroadcast {

    private final double fuelLevelPercent;
    private final double totalFuelConsumedLiters;

    public EldFuelRecord(double fuelLevelPercent, double totalFuelConsumedLiters) {
        this.fuelLevelPercent = fuelLevelPercent;
        this.totalFuelConsumedLiters = totalFuelConsumedLiters;
    }

    public double getFuelLevelPercent() { return fuelLevelPercent; }
    public double getTotalFuelConsumedLiters() { return totalFuelConsumedLiters; }

    @Override
    public String getBroadcastString() {
        return "Fuel:" + num(fuelLevelPercent) + ',' + num(totalFuelConsumedLiters);
    }
}
