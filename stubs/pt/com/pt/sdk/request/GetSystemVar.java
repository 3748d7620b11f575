/*
 * Stand-in for the PacificTrack tracker SDK (com.pt.sdk): reads a tracker system variable (answer: GetSystemVarResponse).
 */
package com.pt.sdk.request;

import com.pt.sdk.BaseRequest;
import com.pt.sdk.SystemVar;

public class GetSystemVar extends BaseRequest {
    public final SystemVar mVar;

    public GetSystemVar(SystemVar systemVar) {
        mVar = systemVar;
    }

    @Override
    public String toString() {
        return "GetSystemVar(" + mVar + ")";
    }
}
