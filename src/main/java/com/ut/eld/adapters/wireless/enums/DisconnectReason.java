/*
 * Three reason constants; each ordinal is fixed by its place in the declaration order.
 */
package com.ut.eld.adapters.wireless.enums;

public enum DisconnectReason {
    STOP,
    BLUETOOTH_DISABLED,
    DEVICE_ERROR
}
