/*
 * Stand-in for the IOSiX ELD BLE library (com.iosix.eldblelib): transmission parameters (sent
 * once TRANSMISSION_PARAMETERS is enabled). Broadcast string: "Transmission:<oil temp C>".
 */
package com.iosix.eldblelib;

public class EldTransmissionRecord extends EldBroadcast {

    private final double transmissionOilTemp_c;

    public EldTransmissionRecord(double transmissionOilTempC) {
        this.transmissionOilTemp_c = transmissionOilTempC;
    }

    public double getTransmissionOilTemp_c() { return transmissionOilTemp_c; }

    @Override
    public String getBroadcastString() {
        return "Transmission:" + num(transmissionOilTemp_c);
    }
}
