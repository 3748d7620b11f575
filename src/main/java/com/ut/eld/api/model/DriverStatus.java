/*
 * Holds one duty-status record that is read from an XML "item" element, stored as a Realm object
 * and converted to an EldEvent. Times are kept as epoch milliseconds and returned as UTC DateTime
 * values. A record with a null endTime counts as still open, and its duration runs up to the
 * current UTC time. The status is stored as a string and turned into an EldEventType on each read,
 * which isDriving, isOff and isSleeper rely on. Equality uses only the status string and the start
 * time.
 */
package com.ut.eld.api.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ut.eld.EldEventType;
import com.ut.eld.shared.DateTimeUtil;
import com.ut.eld.shared.Pref;
import com.ut.eld.shared.Validator;

import io.realm.RealmModel;
import io.realm.annotations.RealmClass;

import java.io.Serializable;
import java.util.Objects;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "item")
@RealmClass
public class DriverStatus implements Serializable, RealmModel {

    /**
     * Only this XML-mapped id is passed on by toEldEvent; localId is a separate identifier that
     * getId falls back to.
     */
    @Element(name = "uniqueid", required = false)
    private String id;

    @Element(name = "status", required = false)
    @Nullable
    private String value;

    /**
     * Epoch milliseconds, read as UTC by getStartTime and subtracted in getDuration.
     */
    @Element(name = "time", required = false)
    @NonNull
    public Long startTime;

    /**
     * Has no XML element, so it is set only through setEndTime or by direct assignment; null marks
     * a status that is still running.
     */
    @Nullable
    public Long endTime;

    @Element(name = "location", required = false)
    @Nullable
    private String location;

    @Element(name = "notes", required = false)
    @Nullable
    private String remarks;

    @Element(name = "odometer", required = false)
    private float odometer;

    @Element(name = "enginehours", required = false)
    private float engineHours;

    @Element(name = "coordinates", required = false)
    @Nullable
    private String coordinates;

    public DriverStatus() {
        // Both ids get fresh random UUIDs, so a new object has a non-empty id and localId until
        // setId changes id.
        id = UUID.randomUUID().toString();
        localId = UUID.randomUUID().toString();
        // The owning driver is taken from stored preferences when the object is built; toEldEvent
        // later needs this value to parse as a long.
        driverId = Pref.getDriverId();
        value = "";
        location = "";
        remarks = "";
        coordinates = "";
        odometer = 0.0f;
        engineHours = 0.0f;
        isSpb = false;
        drive = 0;
        shift = 0;
    }

    @NonNull
    public String getCoordinates() {
        return Validator.getValidString(coordinates);
    }

    public long getDuration() {
        // Milliseconds from start to end, where an open status ends now: a start of 1000 and an
        // end of 4000 give 3000.
        return (endTime == null ? DateTimeUtil.utcNow().getMillis() : endTime) -
                startTime;
    }

    @NonNull
    public DateTime getEndTime() {
        return endTime == null ? DateTimeUtil.utcNow() : new DateTime(endTime, DateTimeZone.UTC);
    }

    public float getEngineHours() {
        return engineHours;
    }

    @NonNull
    public String getId() {
        // localId is returned only when it is non-empty and id is empty, for example after
        // setId(""); otherwise id is returned as is.
        if (!TextUtils.isEmpty(localId) && TextUtils.isEmpty(id)) return localId;
        return id;
    }

    @NonNull
    public String getLocation() {
        return Validator.getValidString(location);
    }

    public float getOdometer() {
        return odometer;
    }

    @NonNull
    public String getRemarks() {
        return Validator.getValidString(remarks);
    }

    @NonNull
    public DateTime getStartTime() {
        return new DateTime(startTime, DateTimeZone.UTC);
    }

    @NonNull
    public EldEventType getStatus() {
        // Maps the stored string back through EldEventType.valueOf, reversing
        // setValue(EldEventType), which stores toString().
        return EldEventType.valueOf(getValue());
    }

    @NonNull
    public String getValue() {
        return Validator.getValidString(value);
    }

    public boolean isDriving() {
        return getStatus().isDriving();
    }

    public boolean isOff() {
        return getStatus().isOff();
    }

    public boolean isSleeper() {
        return getStatus() == EldEventType.Sleeper;
    }

    public void setCoordinates(@Nullable String coordinates) {
        this.coordinates = coordinates;
    }

    public void setEndTime(@Nullable DateTime endTime) {
        // A null DateTime clears the end time, which makes getDuration and getEndTime measure up
        // to the current time again.
        this.endTime = endTime == null ? null : endTime.getMillis();
    }

    public void setEngineHours(float engineHours) {
        this.engineHours = engineHours;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLocation(@Nullable String location) {
        this.location = location;
    }

    /**
     * These fields carry no XML annotation, so parsing leaves them at their constructor or Java
     * defaults.
     */
    public String localId;
    @Nullable
    public String driverId;
    public long shift;
    public long drive;
    public boolean needSync;
    public boolean isLocationAutomatic;
    public boolean isSpb;

    public void setNeedSync(boolean needSync) {
        this.needSync = needSync;
    }

    public void setOdometer(float odometer) {
        this.odometer = odometer;
    }

    public void setRemarks(@Nullable String remarks) {
        this.remarks = remarks;
    }

    public void setStartTime(@NonNull DateTime startTime) {
        this.startTime = startTime.getMillis();
    }

    public void setValue(@NonNull EldEventType value) {
        this.value = value.toString();
    }

    public void setValue(@Nullable String value) {
        this.value = value;
    }

    @Nullable
    public EldEvent toEldEvent() {
        EldEvent eldEvent = new EldEvent();
        // A null driverId becomes an empty string, so like any non-numeric id such as "abc" it
        // fails to parse and the status is skipped by returning null; an id of "42" gives 42.
        try {
            eldEvent.setDriverId(Long.parseLong(driverId == null ? "" : driverId));
        } catch (NumberFormatException e) {
            /**
             * Ignore invalid statuses
             */
            return null;
        }
        eldEvent.setTime(startTime);
        // Uses the raw id field rather than getId, so the localId fallback does not apply here.
        eldEvent.setId(id);
        eldEvent.setType(getStatus());
        // Nullable text fields are copied as empty strings rather than null.
        eldEvent.setLocation(location == null ? "" : location);
        eldEvent.setCoordinates(coordinates == null ? "" : coordinates);
        eldEvent.setNotes(remarks == null ? "" : remarks);
        eldEvent.setOdometer(odometer);
        eldEvent.setEngineHours(engineHours);
        eldEvent.setLocationAutomatic(isLocationAutomatic);
        // Every converted event is flagged for sync, whatever this status's own needSync holds.
        eldEvent.setNeedSync(true);
        return eldEvent;
    }

    @NonNull
    @Override
    public String toString() {
        // Prints raw fields, so unset text shows as null, while the id and time go through their
        // getters.
        return "[VALUE] -> [" + value +
                "]\n[ID] -> [" + getId() +
                "]\n[TIME] -> [" + getStartTime() +
                "]\n[LOCATION] -> [" + location +
                "]\n[LAT_LNG] -> [" + coordinates +
                "]\n[ODOMETER] -> [" + odometer +
                "]\n[ENGINE_HRS] -> [" + engineHours +
                "]\n[REMARKS] -> [" + remarks + "]";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DriverStatus that = (DriverStatus) o;
        // Two statuses are equal when their status string and start time match, even if their ids
        // differ; hashCode uses the same two fields so the two methods stay consistent.
        return Objects.equals(value, that.value) &&
                Objects.equals(startTime, that.startTime);
    }

    @Override
    public int hashCode() {
        return Objects.hash(value, startTime);
    }
}
