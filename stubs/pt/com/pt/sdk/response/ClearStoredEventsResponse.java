/*
 * Stand-in for the PacificTrack tracker SDK (com.pt.sdk): answer to ClearStoredEvents (mCleared = number of events deleted).
 */
package com.pt.sdk.response;

import com.pt.sdk.BaseResponse;

public class ClearStoredEventsResponse extends BaseResponse {
    public final int mCleared;

    public ClearStoredEventsResponse(int cleared) {
        mCleared = cleared;
    }

    @Override
    public String toString() {
        return "ClearStoredEventsResponse(" + mCleared + ")";
    }
}
