/*
 * Stand-in for the PacificTrack tracker SDK (com.pt.sdk): the pending connect returned by
 * TrackerManager.connect(device). r0() (the shrunk name the app calls) enqueues it; progress is
 * reported to the connection observer (app.ble.callback.b).
 */
package com.pt.sdk;

import android.bluetooth.BluetoothDevice;

public class ConnectRequest {
    private final TrackerManager manager;
    private final BluetoothDevice device;

    ConnectRequest(TrackerManager manager, BluetoothDevice device) {
        this.manager = manager;
        this.device = device;
    }

    /** Enqueues the connect. */
    public void r0() {
        manager.startConnect(device);
    }
}
