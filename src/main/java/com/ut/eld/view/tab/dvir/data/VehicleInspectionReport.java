/*
 * Holds one vehicle inspection report that Realm stores and that Simple XML fills from an "item"
 * element. Each public getter and setter goes through a realmGet$/realmSet$ pair. On a plain
 * instance that pair reads and writes the field directly, and Realm's proxy subclass overrides it
 * for a managed object, so the wrapper methods work for both. String getters marked @NonNull pass
 * values through Validator.getValidString. The display getters turn a zero odometer, engine-hours
 * or coordinate value into an empty string, and getId prefers the server id over the local one.
 */
package com.ut.eld.view.tab.dvir.data;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ut.eld.shared.Validator;

import io.realm.RealmModel;
import io.realm.annotations.RealmClass;
import io.realm.com_ut_eld_view_tab_dvir_data_VehicleInspectionReportRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * strict = false lets parsing skip XML content with no matching field, and required = false on
 * each element leaves a missing element at the field's default, such as null or 0.
 */
@Root(name = "item", strict = false)
@RealmClass
public class VehicleInspectionReport implements RealmModel,
        com_ut_eld_view_tab_dvir_data_VehicleInspectionReportRealmProxyInterface {

    /**
     * The XML element "uniqueid" feeds the local id.
     */
    @Element(name = "uniqueid", required = false)
    private String id;

    /**
     * Not mapped from XML; when non-empty it replaces id in getId().
     */
    private String serverId;
    @Element(name = "status", required = false)
    private String status;
    @Element(name = "desc", required = false)
    private String description;
    /**
     * A java.util.Date is an instant and carries no time zone of its own.
     */
    @Element(name = "time", required = false)
    private Date timeUtc;
    @Element(name = "driversign", required = false)
    private String driverSign;
    @Element(name = "mechanicsign", required = false)
    private String mechanicSign;
    /**
     * Stored as float; 0 is treated as unset by getOdometerString().
     */
    @Element(name = "odometer", required = false)
    private float odometer;
    @Element(name = "enginehours", required = false)
    private float engineHours;
    /**
     * Not mapped from XML. Two zeros together mean no position in getCoordinates().
     */
    private double lat;
    private double lon;
    private boolean synced;
    private String driverId;

    /**
     * Realm needs a public no-argument constructor. The instanceof check is true only when this
     * object is a Realm proxy, which then attaches its object context.
     */
    public VehicleInspectionReport() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @NonNull
    public String getId() {
        // Example: serverId "S1" gives "S1"; serverId null or "" falls back to the local id passed
        // through Validator.getValidString.
        return !TextUtils.isEmpty(getServerId()) ? getServerId() : Validator.getValidString(realmGet$id());
    }

    public void setId(String id) {
        realmSet$id(id);
    }

    public Date getTimeUtc() {
        return realmGet$timeUtc();
    }

    public void setTimeUtc(Date timeUtc) {
        realmSet$timeUtc(timeUtc);
    }

    @NonNull
    public String getStatus() {
        return Validator.getValidString(realmGet$status());
    }

    public void setStatus(String status) {
        realmSet$status(status);
    }

    /**
     * The stored status must equal a DvirStatus constant name exactly, including case; otherwise
     * valueOf throws IllegalArgumentException.
     */
    public DvirStatus getDvirStatus() {

        return DvirStatus.valueOf(getStatus());
    }

    @NonNull
    public String getDescription() {
        return Validator.getValidString(realmGet$description());
    }

    public void setDescription(@Nullable String description) {
        realmSet$description(description);
    }

    public float getOdometer() {
        return realmGet$odometer();
    }

    public void setOdometer(float odometer) {
        realmSet$odometer(odometer);
    }

    @NonNull
    public String getOdometerString() {
        // Zero means not set and gives "". Other values use Float.toString, so 1234.5 gives
        // "1234.5" while 12345678 gives "1.2345678E7".
        return realmGet$odometer() == 0f ? "" : String.valueOf(realmGet$odometer());
    }

    public float getEngineHours() {
        return realmGet$engineHours();
    }

    public void setEngineHours(float enginHours) {
        realmSet$engineHours(enginHours);
    }

    @NonNull
    public String getEngineHoursString() {
        // Same rule as the odometer: 0 gives "", anything else its Float.toString form.
        return realmGet$engineHours() == 0f ? "" : String.valueOf(realmGet$engineHours());
    }

    @NonNull
    public String getMechanicSign() {
        return Validator.getValidString(realmGet$mechanicSign());
    }

    public void setMechanicSign(@Nullable String mechanicSign) {
        realmSet$mechanicSign(mechanicSign);
    }

    @NonNull
    public String getDriverSign() {
        return Validator.getValidString(realmGet$driverSign());
    }

    public void setDriverSign(String driverSign) {
        realmSet$driverSign(driverSign);
    }

    public void setLat(double lat) {
        realmSet$lat(lat);
    }

    public void setLon(double lon) {
        realmSet$lon(lon);
    }

    @NonNull
    public String getCoordinates() {
        // Empty only when both values are exactly zero; a single zero still prints, so lat 40.5
        // with lon 0 gives "40.5, 0.0".
        return realmGet$lat() == 0f && realmGet$lon() == 0f ? "" : realmGet$lat() + ", " + realmGet$lon();
    }

    public String getServerId() {
        return realmGet$serverId();
    }

    public void setServerId(String serverId) {
        realmSet$serverId(serverId);
    }

    public boolean isSynced() {
        return realmGet$synced();
    }

    public void setSynced(boolean synced) {
        realmSet$synced(synced);
    }

    @NonNull
    public String getDriverId() {
        return Validator.getValidString(realmGet$driverId());
    }

    public void setDriverId(@NonNull String driverId) {
        realmSet$driverId(driverId);
    }

    /**
     * Reads the raw accessors, so unset strings show as null here, unlike in the getters above.
     */
    @Override
    public String toString() {
        return "VehicleInspectionReport{" +
                "id='" + realmGet$id() + '\'' +
                ", serverId='" + realmGet$serverId() + '\'' +
                ", status='" + realmGet$status() + '\'' +
                ", description='" + realmGet$description() + '\'' +
                ", timeUtc=" + realmGet$timeUtc() +
                ", driverSign='" + realmGet$driverSign() + '\'' +
                ", mechanicSign='" + realmGet$mechanicSign() + '\'' +
                ", odometer=" + realmGet$odometer() +
                ", engineHours=" + realmGet$engineHours() +
                ", lat=" + realmGet$lat() +
                ", lon=" + realmGet$lon() +
                ", synced=" + realmGet$synced() +
                ", driverId='" + realmGet$driverId() + '\'' +
                '}';
    }

    /**
     * Each realmGet$/realmSet$ pair implements the Realm proxy interface; on an unmanaged object
     * it touches the field directly, and Realm's proxy subclass overrides it for a managed one.
     */
    @Override
    public String realmGet$id() {
        return this.id;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public String realmGet$serverId() {
        return this.serverId;
    }

    @Override
    public void realmSet$serverId(String serverId) {
        this.serverId = serverId;
    }

    @Override
    public String realmGet$status() {
        return this.status;
    }

    @Override
    public void realmSet$status(String status) {
        this.status = status;
    }

    @Override
    public String realmGet$description() {
        return this.description;
    }

    @Override
    public void realmSet$description(String description) {
        this.description = description;
    }

    @Override
    public Date realmGet$timeUtc() {
        return this.timeUtc;
    }

    @Override
    public void realmSet$timeUtc(Date timeUtc) {
        this.timeUtc = timeUtc;
    }

    @Override
    public String realmGet$driverSign() {
        return this.driverSign;
    }

    @Override
    public void realmSet$driverSign(String driverSign) {
        this.driverSign = driverSign;
    }

    @Override
    public String realmGet$mechanicSign() {
        return this.mechanicSign;
    }

    @Override
    public void realmSet$mechanicSign(String mechanicSign) {
        this.mechanicSign = mechanicSign;
    }

    @Override
    public float realmGet$odometer() {
        return this.odometer;
    }

    @Override
    public void realmSet$odometer(float odometer) {
        this.odometer = odometer;
    }

    @Override
    public float realmGet$engineHours() {
        return this.engineHours;
    }

    @Override
    public void realmSet$engineHours(float engineHours) {
        this.engineHours = engineHours;
    }

    @Override
    public double realmGet$lat() {
        return this.lat;
    }

    @Override
    public void realmSet$lat(double lat) {
        this.lat = lat;
    }

    @Override
    public double realmGet$lon() {
        return this.lon;
    }

    @Override
    public void realmSet$lon(double lon) {
        this.lon = lon;
    }

    @Override
    public boolean realmGet$synced() {
        return this.synced;
    }

    @Override
    public void realmSet$synced(boolean synced) {
        this.synced = synced;
    }

    @Override
    public String realmGet$driverId() {
        return this.driverId;
    }

    @Override
    public void realmSet$driverId(String driverId) {
        this.driverId = driverId;
    }
}
