/*
 * Stand-in for the PacificTrack tracker SDK (com.pt.sdk): answer to RetrieveStoredEvents (mCount = number of stored events that follow).
 */
package com.pt.sdk.response;

import com.pt.sdk.BaseResponse;

public class RetrieveStoredEventsResponse extends BaseResponse {
    public final int mCount;

    public RetrieveStoredEventsResponse(int count) {
        mCount = count;
    }

    @Override
    public String toString() {
        return "RetrieveStoredEventsResponse(" + mCount + ")";
    }
}
