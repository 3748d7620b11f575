/*
 * Five state constants; each ordinal is fixed by its place in the declaration order.
 */
package com.ut.eld.adapters.wireless.enums;

public enum BleState {
    OFF,
    SCANNING,
    CHECKING,
    CONNECTED,
    UPDATING
}
