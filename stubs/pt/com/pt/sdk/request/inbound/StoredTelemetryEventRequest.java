/*
 * Stand-in for the PacificTrack tracker SDK (com.pt.sdk): a stored telemetry event the tracker sends after RetrieveStoredEvents (the app acks it with AckStoredEvent).
 */
package com.pt.sdk.request.inbound;

import com.pt.sdk.BaseRequest;
import com.pt.sdk.TelemetryEvent;

public class StoredTelemetryEventRequest extends BaseRequest {
    public final TelemetryEvent mTm;

    public StoredTelemetryEventRequest(TelemetryEvent event) {
        mTm = event;
    }

    @Override
    public String toString() {
        return "StoredTelemetryEventRequest(" + mTm + ")";
    }
}
