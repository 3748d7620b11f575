/*
 * Stand-in for the IOSiX ELD BLE library (com.iosix.eldblelib): one record of the adapter's
 * record cache (events recorded while no app was connected), sent in answer to
 * EldManager.RequestRecord(seqNum).
 *
 * Built from values with EldCachedDataRecord.builder() and put into the adapter's cache with
 * EldDeviceFeed.cache(...), which gives it the next sequence number. A value that is not set is
 * NaN / null and an empty field. Broadcast string layout:
 *
 *   Cached:<0 seqNum>,<1 event>,<2 date yyyy-MM-dd>,<3 time HH:mm:ss>,<4 odometer km>,
 *          <5 engine hours>,<6 speed km/h>,<7 latitude>,<8 longitude>,<9 VIN>
 *
 * Date and time are UTC; event is the Event constant's name.
 */
package com.iosix.eldblelib;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class EldCachedDataRecord extends EldBroadcast {

    /** What the adapter recorded. */
    public enum Event {
        POWER_ON, POWER_OFF, ENGINE_ON, ENGINE_OFF, MOTION_START, DRIVING, MOTION_STOP, PERIODIC,
        VIN_CHANGE, TIME_CHANGE
    }

    private final int seqNum;
    private final Event event;
    private final Long timeMillis;
    private final double odometer;
    private final double engineHours;
    private final double speed;
    private final double latitude;
    private final double longitude;
    private final String vin;

    private EldCachedDataRecord(Builder b, int seqNum) {
        this.seqNum = seqNum;
        event = b.event;
        timeMillis = b.timeMillis;
        odometer = b.odometer;
        engineHours = b.engineHours;
        speed = b.speed;
        latitude = b.latitude;
        longitude = b.longitude;
        vin = b.vin;
    }

    public static Builder builder() {
        return new Builder();
    }

    public int getSeqNum() { return seqNum; }
    /** Null when not set. */
    public Event getEvent() { return event; }
    /** Epoch ms, null when not set. */
    public Long getTimeMillis() { return timeMillis; }
    /** Odometer in km. */
    public double getOdometer() { return odometer; }
    public double getEngineHours() { return engineHours; }
    /** Speed in km/h. */
    public double getSpeed() { return speed; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public String getVin() { return vin; }

    @Override
    public String getBroadcastString() {
        String date = "";
        String time = "";
        if (timeMillis != null) {
            Date d = new Date(timeMillis);
            date = utc("yyyy-MM-dd").format(d);
            time = utc("HH:mm:ss").format(d);
        }
        return "Cached:" + seqNum + ','
                + (event == null ? "" : event.name()) + ','
                + date + ','
                + time + ','
                + num(odometer) + ','
                + num(engineHours) + ','
                + num(speed) + ','
                + num(latitude) + ','
                + num(longitude) + ','
                + text(vin);
    }

    private static SimpleDateFormat utc(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    public static final class Builder {
        private Event event;
        private Long timeMillis;
        private double odometer = Double.NaN;
        private double engineHours = Double.NaN;
        private double speed = Double.NaN;
        private double latitude = Double.NaN;
        private double longitude = Double.NaN;
        private String vin;

        public Builder event(Event value) { event = value; return this; }
        public Builder time(Long epochMillis) { timeMillis = epochMillis; return this; }
        public Builder odometer(double km) { odometer = km; return this; }
        public Builder engineHours(double value) { engineHours = value; return this; }
        public Builder speed(double kmh) { speed = kmh; return this; }
        public Builder location(double lat, double lon) { latitude = lat; longitude = lon; return this; }
        public Builder vin(String value) { vin = value; return this; }

        /** The record as stored under the given sequence number. */
        public EldCachedDataRecord build(int seqNum) {
            return new EldCachedDataRecord(this, seqNum);
        }
    }
}
