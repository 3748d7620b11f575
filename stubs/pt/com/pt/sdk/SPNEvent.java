/*
 * Stand-in for the PacificTrack tracker SDK (com.pt.sdk): a J1939 SPN event (a watched engine
 * parameter crossed its condition), sent to the app as SPNEventRequest.
 */
package com.pt.sdk;

public class SPNEvent {
    public int mSpn;
    public double mValue;
    public DateTime mDateTime;

    public SPNEvent(int spn, double value, long epochMillis) {
        mSpn = spn;
        mValue = value;
        mDateTime = new DateTime(epochMillis);
    }

    @Override
    public String toString() {
        return "SPNEvent{spn=" + mSpn + ", value=" + mValue + ", time=" + mDateTime + "}";
    }
}
