/*
 * Stand-in for the PacificTrack tracker SDK (com.pt.ws): identity of the tracker: product name
 * and firmware version, as fed with PtTrackerFeed.setTrackerInfo.
 */
package com.pt.ws;

public class TrackerInfo {
    public String product;
    public String version;

    public TrackerInfo(String product, String version) {
        this.product = product;
        this.version = version;
    }

    @Override
    public String toString() {
        return "TrackerInfo{product=" + product + ", version=" + version + "}";
    }
}
