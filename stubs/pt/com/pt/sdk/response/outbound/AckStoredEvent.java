/*
 * Stand-in for the PacificTrack tracker SDK (com.pt.sdk): the app's acknowledgement of a stored telemetry event (status, sequence number, time string).
 */
package com.pt.sdk.response.outbound;

import com.pt.sdk.BaseResponse;

public class AckStoredEvent extends BaseResponse {
    public final int mStatus;
    public final String mSeq;
    public final String mDateTime;

    public AckStoredEvent(int status, String seq, String dateTime) {
        mStatus = status;
        mSeq = seq;
        mDateTime = dateTime;
    }

    @Override
    public String toString() {
        return "AckStoredEvent(" + mStatus + ", " + mSeq + ", " + mDateTime + ")";
    }
}
