/*
 * Stand-in for the PacificTrack tracker SDK (com.pt.sdk): an SPN event the tracker sends to the app (the app acks it with AckSPNEvent).
 */
package com.pt.sdk.request.inbound;

import com.pt.sdk.BaseRequest;
import com.pt.sdk.SPNEvent;

public class SPNEventRequest extends BaseRequest {
    public final SPNEvent mSen;

    public SPNEventRequest(SPNEvent event) {
        mSen = event;
    }

    @Override
    public String toString() {
        return "SPNEventRequest(" + mSen + ")";
    }
}
