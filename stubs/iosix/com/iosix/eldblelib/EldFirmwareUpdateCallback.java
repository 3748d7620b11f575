/*
 * Stand-in for the IOSiX ELD BLE library (com.iosix.eldblelib): status lines of a firmware update
 * started with EldManager.StartUpdateLocal ("Status: Initiating firmware update <blocks>",
 * "Status: Bytes Uploaded: <blocks>", "Status: Update completed", "Status: Update failed", ...).
 */
package com.iosix.eldblelib;

public class EldFirmwareUpdateCallback {
    public void onUpdateNotification(String status) {
    }
}
