package com.ut.eld.api.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ut.eld.view.tab.dvir.data.DvirStatus;

import io.realm.RealmModel;
import io.realm.annotations.RealmClass;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A driver vehicle inspection report. Kept in Realm with its day (HistoryDay.dvirs), sent to the
 * server by DvirBody and read back in the history, as the same XML item.
 */
@RealmClass
@Root(name = "item", strict = false)
public class DVIR implements RealmModel {

    /** The server's id; empty until the report is synced. */
    @Element(name = "uniqueid", required = false)
    @Nullable
    private String uniqueId;

    /** The app's own id of the report (the home time it was first made). */
    @Element(name = "offlineid", required = false)
    @Nullable
    private String offlineId;

    /** Time of the inspection, ISO-8601 UTC; the Realm lists sort on it. */
    @Element(name = "time", required = false)
    @Nullable
    private String time;

    /** When the report was first made, UTC epoch milliseconds; finds the report in its day. */
    @Element(name = "createdtime", required = false)
    private long createdTime;

    /** The vehicle's shown id and its internal id. */
    @Element(name = "vehicleid", required = false)
    @Nullable
    private String vehicleId;

    @Element(name = "vehicleinternalid", required = false)
    @Nullable
    private String vehicleInternalId;

    /** A DvirStatus name. */
    @Element(name = "status", required = false)
    @Nullable
    private String status;

    @Element(name = "description", required = false)
    @Nullable
    private String description;

    @Element(name = "location", required = false)
    @Nullable
    private String location;

    @Element(name = "coordinates", required = false)
    @Nullable
    private String coordinates;

    @Element(name = "odometer", required = false)
    private double odometer;

    @Element(name = "enginehours", required = false)
    @Nullable
    private String engineHours;

    @Element(name = "driversign", required = false)
    @Nullable
    private DriverSignResponse driverSign;

    @Element(name = "mechanicsign", required = false)
    @Nullable
    private MechanicSignResponse mechanicSign;

    /** Local only: made or changed here and not yet on the server. */
    public boolean needsSync;

    @NonNull
    public String getUniqueId() {
        return uniqueId != null ? uniqueId : "";
    }

    public void setUniqueId(@Nullable String uniqueId) {
        this.uniqueId = uniqueId;
    }

    @NonNull
    public String getOfflineId() {
        return offlineId != null ? offlineId : "";
    }

    public void setOfflineId(@Nullable String offlineId) {
        this.offlineId = offlineId;
    }

    /** The inspection time in UTC; the creation time when none was set. */
    @NonNull
    public DateTime getTime() {
        return time != null && !time.isEmpty()
                ? new DateTime(time, DateTimeZone.UTC)
                : new DateTime(createdTime, DateTimeZone.UTC);
    }

    public void setTime(@NonNull DateTime time) {
        this.time = time.withZone(DateTimeZone.UTC).toString();
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    /** The creation time in UTC. */
    @NonNull
    public DateTime getTimeCreated() {
        return new DateTime(createdTime, DateTimeZone.UTC);
    }

    @NonNull
    public String getVehicleId() {
        return vehicleId != null ? vehicleId : "";
    }

    public void setVehicleId(@Nullable String vehicleId) {
        this.vehicleId = vehicleId;
    }

    @NonNull
    public String getVehicleInternalId() {
        return vehicleInternalId != null ? vehicleInternalId : "";
    }

    public void setVehicleInternalId(@Nullable String vehicleInternalId) {
        this.vehicleInternalId = vehicleInternalId;
    }

    /** The status; None when unset or unknown. */
    @NonNull
    public DvirStatus getStatus() {
        for (DvirStatus value : DvirStatus.values()) {
            if (value.name().equals(status)) {
                return value;
            }
        }
        return DvirStatus.None;
    }

    public void setStatus(@Nullable String status) {
        this.status = status;
    }

    @NonNull
    public String getDescription() {
        return description != null ? description : "";
    }

    public void setDescription(@Nullable String description) {
        this.description = description;
    }

    @NonNull
    public String getLocation() {
        return location != null ? location : "";
    }

    public void setLocation(@Nullable String location) {
        this.location = location;
    }

    @NonNull
    public String getCoordinates() {
        return coordinates != null ? coordinates : "";
    }

    public void setCoordinates(@Nullable String coordinates) {
        this.coordinates = coordinates;
    }

    public double getOdometer() {
        return odometer;
    }

    public void setOdometer(double odometer) {
        this.odometer = odometer;
    }

    @NonNull
    public String getEngineHours() {
        return engineHours != null ? engineHours : "";
    }

    public void setEngineHours(@Nullable String engineHours) {
        this.engineHours = engineHours;
    }

    /** Never null: an empty signature when none was made. */
    @NonNull
    public DriverSignResponse getDriverSign() {
        return driverSign != null ? driverSign : new DriverSignResponse();
    }

    public void setDriverSign(@Nullable DriverSignResponse driverSign) {
        this.driverSign = driverSign;
    }

    /** Never null: an empty signature when none was made. */
    @NonNull
    public MechanicSignResponse getMechanicSign() {
        return mechanicSign != null ? mechanicSign : new MechanicSignResponse();
    }

    public void setMechanicSign(@Nullable MechanicSignResponse mechanicSign) {
        this.mechanicSign = mechanicSign;
    }

    public boolean isNeedsSync() {
        return needsSync;
    }

    public void setNeedsSync(boolean needsSync) {
        this.needsSync = needsSync;
    }

    @NonNull
    @Override
    public String toString() {
        return "DVIR{uniqueId='" + uniqueId + "', offlineId='" + offlineId + "', time=" + time
                + ", vehicleId='" + vehicleId + "', status=" + status + ", needsSync=" + needsSync + '}';
    }
}
