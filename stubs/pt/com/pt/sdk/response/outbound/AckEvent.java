/*
 * Stand-in for the PacificTrack tracker SDK (com.pt.sdk): the app's acknowledgement of a live telemetry event (status, event sequence number, event time as DateTime.toDateString()).
 */
package com.pt.sdk.response.outbound;

import com.pt.sdk.BaseResponse;

public class AckEvent extends BaseResponse {
    public final int mStatus;
    public final String mSeq;
    public final String mDateTime;

    public AckEvent(int status, String seq, String dateTime) {
        mStatus = status;
        mSeq = seq;
        mDateTime = dateTime;
    }

    @Override
    public String toString() {
        return "AckEvent(" + mStatus + ", " + mSeq + ", " + mDateTime + ")";
    }
}
