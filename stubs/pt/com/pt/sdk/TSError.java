/*
 * Stand-in for the PacificTrack tracker SDK (com.pt.sdk): an error reported by the tracker.
 */
package com.pt.sdk;

public class TSError {
    public final int mCode;
    public final String mMessage;

    public TSError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    @Override
    public String toString() {
        return "TSError(" + mCode + ", " + mMessage + ")";
    }
}
