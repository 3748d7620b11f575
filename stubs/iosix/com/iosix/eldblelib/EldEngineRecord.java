/*
 * Stand-in for the IOSiX ELD BLE library (com.iosix.eldblelib): engine parameters (sent once
 * ENGINE_PARAMETERS is enabled). Broadcast string:
 * "Engine:<coolant level %>,<coolant temp C>,<oil temp C>,<oil pressure kPa>".
 */
package com.iosix.eldblelib;

public class EldEngineRecord extends EldBroadcast {

    private final double engineCoolantLevel_pct;
    private final double engineCoolantTemp_c;
    private final double engineOilTemp_c;
    private final double oilPressure_kpa;

    public EldEngineRecord(double coolantLevelPct, double coolantTempC, double oilTempC, double oilPressureKpa) {
        this.engineCoolantLevel_pct = coolantLevelPct;
        this.engineCoolantTemp_c = coolantTempC;
        this.engineOilTemp_c = oilTempC;
        this.oilPressure_kpa = oilPressureKpa;
    }

    public double getEngineCoolantLevel_pct() { return engineCoolantLevel_pct; }
    public double getEngineCoolantTemp_c() { return engineCoolantTemp_c; }
    public double getEngineOilTemp_c() { return engineOilTemp_c; }
    public double getOilPressure_kpa() { return oilPressure_kpa; }

    @Override
    public String getBroadcastString() {
        return "Engine:" + num(engineCoolantLevel_pct) + ',' + num(engineCoolantTemp_c) + ','
                + num(engineOilTemp_c) + ',' + num(oilPressure_kpa);
    }
}
