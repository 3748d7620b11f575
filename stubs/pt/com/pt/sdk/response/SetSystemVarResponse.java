/*
 * Stand-in for the PacificTrack tracker SDK (com.pt.sdk): answer to SetSystemVar.
 */
package com.pt.sdk.response;

import com.pt.sdk.BaseResponse;
import com.pt.sdk.SystemVar;

public class SetSystemVarResponse extends BaseResponse {
    public final SystemVar mVar;
    public final String mValue;

    public SetSystemVarResponse(SystemVar systemVar, String value) {
        mVar = systemVar;
        mValue = value;
    }

    @Override
    public String toString() {
        return "SetSystemVarResponse(" + mVar + "=" + mValue + ")";
    }
}
