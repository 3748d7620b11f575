/*
 * Stand-in for the IOSiX ELD BLE library (com.iosix.eldblelib): receives every record the
 * connected adapter broadcasts.
 */
package com.iosix.eldblelib;

public interface EldBleDataCallback {
    void OnDataRecord(EldBroadcast dataRec, EldBroadcastTypes recordType);
}
