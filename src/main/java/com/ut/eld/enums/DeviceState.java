package com.ut.eld.enums;

/**
 * Plain enum with no explicit values, so reordering constants changes each ordinal().
 */
public enum DeviceState {
    Disabled,
    Scanning,                   // Scanning for devices
    Disconnected,               // Not connected
    Connecting,                 // Connecting
    Connected,                  // Connected
    EldRecordsRetrieval,        // Retrieving ELD records
    NA,                         // Device state is not applicable
    NotBonded,                  // Device not bonded
    SelectTypeScan,
    SelectDiscoveredAdapters,

}
