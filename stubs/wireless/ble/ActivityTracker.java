/*
 * Stand-in for the WirelessLink (J-Bus) adapter SDK's activity tracker (ble.ActivityTracker): it
 * keeps the samples the app records (time, whether the vehicle stands still) until flush() ends
 * the run of samples (here: reports how many there were and forgets them).
 */
package ble;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ActivityTracker {

    private final List<long[]> samples = new ArrayList<>();

    public synchronized void record(long time, boolean standing) {
        samples.add(new long[]{time, standing ? 1 : 0});
    }

    public synchronized void flush() {
        Log.d("ActivityTrackerStandIn", "flush: " + samples.size() + " samples");
        samples.clear();
    }
}
