/*
 * Stand-in for the PacificTrack tracker SDK (com.pt.sdk): the pending disconnect returned by
 * TrackerManager.disconnect(). k() (the shrunk name the app calls) enqueues it.
 */
package com.pt.sdk;

public class DisconnectRequest {
    private final TrackerManager manager;

    DisconnectRequest(TrackerManager manager) {
        this.manager = manager;
    }

    /** Enqueues the disconnect. */
    public void k() {
        manager.startDisconnect();
    }
}
