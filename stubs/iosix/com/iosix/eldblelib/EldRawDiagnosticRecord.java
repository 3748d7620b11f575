/*
 * Stand-in for the IOSiX ELD BLE library (com.iosix.eldblelib): a diagnostic record passed on as
 * the adapter's raw text (broadcast as ELD_RAW_DIAGNOSTIC_RECORD or ELD_DIAGNOSTIC_RECORD).
 */
package com.iosix.eldblelib;

public class EldRawDiagnosticRecord extends EldBroadcast {

    private final String raw;

    public EldRawDiagnosticRecord(String raw) {
        this.raw = raw;
    }

    @Override
    public String getBroadcastString() {
        return raw == null ? "" : raw;
    }
}
