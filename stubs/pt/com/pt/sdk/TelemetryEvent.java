/*
 * Stand-in for the PacificTrack tracker SDK (com.pt.sdk): one telemetry event of the tracker
 * (live: TelemetryEventRequest; from its store: StoredTelemetryEventRequest).
 * Built from values: new TelemetryEvent(Type, epochMillis).speed(..).rpm(..)... ; a value not set
 * is NaN / null. mSeq is given by the tracker (PtTrackerFeed) when the event is sent or stored.
 * Units: speed km/h, odometer km, engine hours h, latitude/longitude degrees.
 */
package com.pt.sdk;

public class TelemetryEvent {

    /** What the tracker recorded. */
    public enum Type {
        POWER_ON, POWER_OFF, ENGINE_ON, ENGINE_OFF, TRIP_START, DRIVING, TRIP_END, PERIODIC,
        VIN_CHANGE, TIME_CHANGE
    }

    public int mSeq = -1;
    public Type mEvent;
    public DateTime mDateTime;
    public double mSpeed = Double.NaN;
    public double mRpm = Double.NaN;
    public double mOdometer = Double.NaN;
    public double mEngineHours = Double.NaN;
    public double mLatitude = Double.NaN;
    public double mLongitude = Double.NaN;
    /** Engine running, null when not known. */
    public Boolean mEngineOn;
    public String mVin;

    public TelemetryEvent(Type event, long epochMillis) {
        mEvent = event;
        mDateTime = new DateTime(epochMillis);
    }

    public TelemetryEvent speed(double kmh) { mSpeed = kmh; return this; }
    public TelemetryEvent rpm(double value) { mRpm = value; return this; }
    public TelemetryEvent odometer(double km) { mOdometer = km; return this; }
    public TelemetryEvent engineHours(double value) { mEngineHours = value; return this; }
    public TelemetryEvent location(double lat, double lon) { mLatitude = lat; mLongitude = lon; return this; }
    public TelemetryEvent engineOn(Boolean value) { mEngineOn = value; return this; }
    public TelemetryEvent vin(String value) { mVin = value; return this; }

    @Override
    public String toString() {
        return "TelemetryEvent{seq=" + mSeq + ", event=" + mEvent + ", time=" + mDateTime
                + ", speed=" + mSpeed + ", rpm=" + mRpm + ", odometer=" + mOdometer
                + ", engineHours=" + mEngineHours + ", lat=" + mLatitude + ", lon=" + mLongitude
                + ", engineOn=" + mEngineOn + ", vin=" + mVin + "}";
    }
}
