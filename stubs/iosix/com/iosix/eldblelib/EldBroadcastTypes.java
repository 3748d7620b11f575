/*
 * Stand-in for the IOSiX ELD BLE library (com.iosix.eldblelib): the kinds of record the adapter
 * broadcasts; a record reaches the data callback only while its kind is subscribed.
 */
package com.iosix.eldblelib;

public enum EldBroadcastTypes {
    ELD_DATA_RECORD,
    ELD_BUFFER_RECORD,
    ELD_CACHED_RECORD,
    ELD_FUEL_RECORD,
    ELD_RAW_DIAGNOSTIC_RECORD,
    ELD_ENGINE_RECORD,
    ELD_TRANSMISSION_RECORD,
    ELD_DIAGNOSTIC_RECORD
}
