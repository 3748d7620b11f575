/*
 * Stand-in for the IOSiX ELD BLE library (com.iosix.eldblelib, the adapter maker's SDK, not served
 * by any registry): result codes of the manager's calls.
 */
package com.iosix.eldblelib;

public enum EldBleError {
    SUCCESS,
    /** The call needs a connected adapter and there is none. */
    ELD_NOT_CONNECTED,
    /** The adapter refused the request (no such record, unreadable firmware file). */
    ELD_REQUEST_FAILED
}
