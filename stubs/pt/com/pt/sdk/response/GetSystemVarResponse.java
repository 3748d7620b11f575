/*
 * Stand-in for the PacificTrack tracker SDK (com.pt.sdk): answer to GetSystemVar (mValue null when the tracker holds no value).
 */
package com.pt.sdk.response;

import com.pt.sdk.BaseResponse;
import com.pt.sdk.SystemVar;

public class GetSystemVarResponse extends BaseResponse {
    public final SystemVar mVar;
    public final String mValue;

    public GetSystemVarResponse(SystemVar systemVar, String value) {
        mVar = systemVar;
        mValue = value;
    }

    @Override
    public String toString() {
        return "GetSystemVarResponse(" + mVar + "=" + mValue + ")";
    }
}
