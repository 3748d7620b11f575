/*
 * Stand-in for the PacificTrack tracker SDK (com.pt.sdk): base of the requests the app sends to
 * the tracker with TrackerManager.sendRequest, and of the requests the tracker sends to the app.
 */
package com.pt.sdk;

public abstract class BaseRequest {
    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
