/*
 * Stand-in for the PacificTrack tracker SDK (com.pt.sdk): the app's acknowledgement of an SPN event.
 */
package com.pt.sdk.response.outbound;

import com.pt.sdk.BaseResponse;
import com.pt.sdk.SPNEvent;

public class AckSPNEvent extends BaseResponse {
    public final int mStatus;
    public final SPNEvent mSen;

    public AckSPNEvent(int status, SPNEvent event) {
        mStatus = status;
        mSen = event;
    }

    @Override
    public String toString() {
        return "AckSPNEvent(" + mStatus + ", " + mSen + ")";
    }
}
