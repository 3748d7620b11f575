/*
 * Stand-in for the IOSiX ELD BLE library (com.iosix.eldblelib): diagnostic trouble codes reported
 * by the adapter after EldManager.EnableDTCData.
 */
package com.iosix.eldblelib;

public class EldDtcCallback {
    public void onDtcDetected(String status, String jsonString) {
    }
}
