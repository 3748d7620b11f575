/*
 * Stand-in for the PacificTrack tracker SDK (com.pt.sdk): answer to GetStoredEventsCount (mCount = stored events); the app echoes it back with sendResponse.
 */
package com.pt.sdk.response;

import com.pt.sdk.BaseResponse;

public class GetStoredEventsCountResponse extends BaseResponse {
    public final int mCount;

    public GetStoredEventsCountResponse(int count) {
        mCount = count;
    }

    @Override
    public String toString() {
        return "GetStoredEventsCountResponse(" + mCount + ")";
    }
}
