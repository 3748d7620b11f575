/*
 * Stand-in for the IOSiX ELD BLE library (com.iosix.eldblelib): the adapter's live engine record.
 *
 * Built from values with EldDataRecord.builder(); a value that is not set is NaN / null and an
 * empty field in the broadcast string. Broadcast string layout ("Data:" then 12 comma fields, the
 * firmware version last, as EldWrapper.performInit reads it):
 *
 *   Data:<0 VIN>,<1 speed km/h>,<2 rpm>,<3 odometer km>,<4 engine hours>,<5 engine on 1|0>,
 *        <6 latitude>,<7 longitude>,<8 record number>,<9 date yyyy-MM-dd>,<10 time HH:mm:ss>,
 *        <11 firmware version>
 *
 * Date and time are UTC. The record number, and the time and firmware version when the record
 * does not carry them, are filled in by EldManager when it sends the record (time only once the
 * app has set the adapter clock with SetTime; firmware from EldDeviceFeed.setFirmwareVersion).
 */
package com.iosix.eldblelib;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class EldDataRecord extends EldBroadcast {

    public static final String PREFIX = "Data:";

    private final String vin;
    private final double speed;
    private final double rpm;
    private final double odometer;
    private final double engineHours;
    private final Boolean engineOn;
    private final double latitude;
    private final double longitude;
    private final int recordNumber;
    private final Long timeMillis;
    private final Integer firmwareVersion;

    private EldDataRecord(Builder b) {
        vin = b.vin;
        speed = b.speed;
        rpm = b.rpm;
        odometer = b.odometer;
        engineHours = b.engineHours;
        engineOn = b.engineOn;
        latitude = b.latitude;
        longitude = b.longitude;
        recordNumber = b.recordNumber;
        timeMillis = b.timeMillis;
        firmwareVersion = b.firmwareVersion;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder toBuilder() {
        Builder b = new Builder();
        b.vin = vin;
        b.speed = speed;
        b.rpm = rpm;
        b.odometer = odometer;
        b.engineHours = engineHours;
        b.engineOn = engineOn;
        b.latitude = latitude;
        b.longitude = longitude;
        b.recordNumber = recordNumber;
        b.timeMillis = timeMillis;
        b.firmwareVersion = firmwareVersion;
        return b;
    }

    /** Vehicle identification number, null when not set. */
    public String getVin() { return vin; }
    /** Road speed in km/h. */
    public double getSpeed() { return speed; }
    public double getRpm() { return rpm; }
    /** Odometer in km. */
    public double getOdometer() { return odometer; }
    public double getEngineHours() { return engineHours; }
    /** Engine running (true/false), null when not set. */
    public Boolean getEngineOn() { return engineOn; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    /** Number of the record within the connection, -1 before EldManager sends it. */
    public int getRecordNumber() { return recordNumber; }
    /** Time of the record (epoch ms), null when the record has none. */
    public Long getTimeMillis() { return timeMillis; }
    /** Firmware version of the adapter, null when unknown. */
    public Integer getFirmwareVersion() { return firmwareVersion; }

    @Override
    public String getBroadcastString() {
        String date = "";
        String time = "";
        if (timeMillis != null) {
            Date d = new Date(timeMillis);
            date = utc("yyyy-MM-dd").format(d);
            time = utc("HH:mm:ss").format(d);
        }
        return PREFIX
                + text(vin) + ','
                + num(speed) + ','
                + num(rpm) + ','
                + num(odometer) + ','
                + num(engineHours) + ','
                + (engineOn == null ? "" : (engineOn ? "1" : "0")) + ','
                + num(latitude) + ','
                + num(longitude) + ','
                + (recordNumber < 0 ? "" : String.valueOf(recordNumber)) + ','
                + date + ','
                + time + ','
                + (firmwareVersion == null ? "" : String.valueOf(firmwareVersion));
    }

    private static SimpleDateFormat utc(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    public static final class Builder {
        private String vin;
        private double speed = Double.NaN;
        private double rpm = Double.NaN;
        private double odometer = Double.NaN;
        private double engineHours = Double.NaN;
        private Boolean engineOn;
        private double latitude = Double.NaN;
        private double longitude = Double.NaN;
        private int recordNumber = -1;
        private Long timeMillis;
        private Integer firmwareVersion;

        public Builder vin(String value) { vin = value; return this; }
        public Builder speed(double kmh) { speed = kmh; return this; }
        public Builder rpm(double value) { rpm = value; return this; }
        public Builder odometer(double km) { odometer = km; return this; }
        public Builder engineHours(double value) { engineHours = value; return this; }
        public Builder engineOn(Boolean value) { engineOn = value; return this; }
        public Builder location(double lat, double lon) { latitude = lat; longitude = lon; return this; }
        public Builder time(Long epochMillis) { timeMillis = epochMillis; return this; }
        public Builder firmwareVersion(Integer value) { firmwareVersion = value; return this; }
        Builder recordNumber(int value) { recordNumber = value; return this; }

        public EldDataRecord build() {
            return new EldDataRecord(this);
        }
    }
}
