/*
 * Stand-in for the PacificTrack tracker SDK (com.pt.sdk): a live telemetry event the tracker sends to the app (the app acks it with AckEvent).
 */
package com.pt.sdk.request.inbound;

import com.pt.sdk.BaseRequest;
import com.pt.sdk.TelemetryEvent;

public class TelemetryEventRequest extends BaseRequest {
    public final TelemetryEvent mTm;

    public TelemetryEventRequest(TelemetryEvent event) {
        mTm = event;
    }

    @Override
    public String toString() {
        return "TelemetryEventRequest(" + mTm + ")";
    }
}
