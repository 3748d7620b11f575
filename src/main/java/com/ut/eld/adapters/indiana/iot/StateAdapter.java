/*
 * Declares the StateAdapter enum with four connection states for an adapter.
 */
package com.ut.eld.adapters.indiana.iot;

public enum StateAdapter {
    Connected,
    Connecting,
    Reconnecting,
    Disconnected
}
