/*
 * Stand-in for the PacificTrack tracker SDK (com.pt.sdk): answer to GetTrackerInfo: mTi (product, firmware version) and, once the tracker has read one from the vehicle, the key VIN.
 */
package com.pt.sdk.response;

import com.pt.sdk.BaseResponse;
import com.pt.ws.TrackerInfo;

public class GetTrackerInfoResponse extends BaseResponse {
    public final TrackerInfo mTi;

    public GetTrackerInfoResponse(TrackerInfo info, String vin) {
        mTi = info;
        if (vin != null) putValue(Key.VIN, vin);
    }

    @Override
    public String toString() {
        return "GetTrackerInfoResponse(" + mTi + ", " + super.toString() + ")";
    }
}
