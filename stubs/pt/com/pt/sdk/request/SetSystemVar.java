/*
 * Stand-in for the PacificTrack tracker SDK (com.pt.sdk): writes a tracker system variable (answer: SetSystemVarResponse).
 */
package com.pt.sdk.request;

import com.pt.sdk.BaseRequest;
import com.pt.sdk.SystemVar;

public class SetSystemVar extends BaseRequest {
    public final SystemVar mVar;
    public final String mValue;

    public SetSystemVar(SystemVar systemVar, String value) {
        mVar = systemVar;
        mValue = value;
    }

    @Override
    public String toString() {
        return "SetSystemVar(" + mVar + "=" + mValue + ")";
    }
}
