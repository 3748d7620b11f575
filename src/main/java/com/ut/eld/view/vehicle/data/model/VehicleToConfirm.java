/*
 * Holds one vehicle offered to a driver for confirmation. It is parsed from XML elements and
 * stored in Realm under internalId. Optional strings are returned through
 * Validator.getValidString. Odometer and engine hours come from live VehicleStats only while
 * DevicesService reports a Connected device, and -1 means no reading. Equality and hashing use
 * only driverId and internalId. toProfileVehicle turns it into a ProfileVehicle and may mark it
 * custom.
 */
package com.ut.eld.view.vehicle.data.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ut.eld.services.DevicesService;
import vehicle.VehicleStats;
import connection.ConnectionState;
import com.ut.eld.shared.Pref;
import com.ut.eld.shared.Validator;
import com.ut.eld.view.tab.profile.data.model.ProfileVehicle;

import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

import java.io.Serializable;
import java.util.Objects;

import org.simpleframework.xml.Element;

@RealmClass
public class VehicleToConfirm implements RealmModel, Serializable {

    @Element(name = "vehicleid", required = false)
    public String vehicleId;

    /**
     * May be null or empty: equals and getVehicleId allow both. toProfileVehicle, however, needs
     * it non-null and either empty or numeric.
     */
    @Element(name = "id", required = false)
    @PrimaryKey
    public String internalId;

    @Element(name = "model", required = false)
    @Nullable
    private String model;

    @Element(name = "plateno", required = false)
    @Nullable
    private String plateNo;

    @Element(name = "vin", required = false)
    @Nullable
    private String vin;

    @Element(name = "mac", required = false)
    @Nullable
    private String mac;

    @Element(name = "selected", required = false)
    public boolean isSelected;

    @Element(name = "isTelematicsEnabled", required = false)
    public boolean isTelematicsEnabled;

    /**
     * Not read from XML. Set for a vehicle the driver typed (AddVehicleAdapter), and by
     * toProfileVehicle when internalId is empty.
     */
    public boolean isCustom;

    @Element(name = "isDeleted", required = false)
    public boolean isDeleted;

    /**
     * -1 means no reading; it starts at -1 and returns to -1 whenever the device is not connected.
     */
    public double odometer;

    public double engineHours;

    /**
     * Read from Pref at construction, so each instance is tied to the driver current when it was
     * created.
     */
    @NonNull
    public String driverId;

    public VehicleToConfirm() {
        driverId = Pref.getDriverId();
        odometer = -1;
        engineHours = -1;
    }

    @NonNull
    public static VehicleToConfirm skeletonInstance() {
        return new VehicleToConfirm();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VehicleToConfirm that = (VehicleToConfirm) o;
        // The same internalId under two drivers makes two unequal entries, and two null
        // internalIds compare equal.
        return driverId.equals(that.driverId) &&
                Objects.equals(internalId, that.internalId);
    }

    @NonNull
    public String getDisplayName() {
        // Parts are appended only when non-empty: vehicleId "12", plateNo "AB1" and an empty model
        // give "12 - AB1". With an empty vehicleId the result starts with " - ".
        String vehicleToConfirm = "";
        if (!TextUtils.isEmpty(vehicleId)) {
            vehicleToConfirm += vehicleId;
        }
        if (!TextUtils.isEmpty(plateNo)) {
            vehicleToConfirm += " - " + plateNo;
        }
        if (!TextUtils.isEmpty(model)) {
            vehicleToConfirm += " - " + model;
        }
        return vehicleToConfirm;
    }

    /** The name the driver knows the vehicle by: {@link #getDisplayName()}. */
    @NonNull
    public String name() {
        return getDisplayName();
    }

    public String getDisplayRealEngineHours() {
        // Each getRealEngineHours call re-reads live stats and may update the field; -1 is shown
        // as an empty string.
        return getRealEngineHours() == -1 ? "" : String.valueOf(getRealEngineHours());
    }

    public String getDisplayRealOdometer() {
        return getRealOdometer() == -1 ? "" : String.valueOf(getRealOdometer());
    }

    @NonNull
    public String getDisplayVehicleId() {
        return Validator.getValidString(vehicleId);
    }

    @NonNull
    public String getMac() {
        return Validator.getValidString(mac);
    }

    @NonNull
    public String getModel() {
        return Validator.getValidString(model);
    }

    @NonNull
    public String getPlateNo() {
        return Validator.getValidString(plateNo);
    }

    public double getRealEngineHours() {
        // When disconnected, the cached value is reset to -1. When connected, a live reading of
        // zero or less keeps the last cached value, so 1200.5 stays until a positive reading
        // replaces it.
        if (DevicesService.deviceState != ConnectionState.Connected) {
            engineHours = -1;
        } else if (VehicleStats.engineHours > 0) {
            engineHours = VehicleStats.engineHours;
        }
        return engineHours;
    }

    public double getRealOdometer() {
        if (DevicesService.deviceState != ConnectionState.Connected) {
            odometer = -1;
        } else if (VehicleStats.odometerCount > 0 && VehicleStats.odometer > 0) {
            odometer = VehicleStats.odometer;
        }
        return odometer;
    }

    @NonNull
    public String getVehicleId() {
        // internalId wins when present: internalId "" with vehicleId "T7" gives "T7", and
        // internalId "42" gives "42".
        if (TextUtils.isEmpty(internalId)) {
            return TextUtils.isEmpty(vehicleId) ? "" : vehicleId;
        } else {
            return Validator.getValidString(internalId);
        }
    }

    @NonNull
    public String getVin() {
        return Validator.getValidString(vin);
    }

    @Override
    public int hashCode() {
        return Objects.hash(driverId, internalId);
    }

    public void setMac(@Nullable String mac) {
        this.mac = mac;
    }

    public void setModel(@Nullable String model) {
        this.model = model;
    }

    public void setPlateNo(@Nullable String plateNo) {
        this.plateNo = plateNo;
    }

    public void setVehicleId(@NonNull String vehicleId) {
        this.vehicleId = vehicleId;
    }

    // Unannotated, like getVin's type for Kotlin, so Kotlin sees one writable vin property; null
    // is still accepted (getVin reads it as "").
    public void setVin(String vin) {
        this.vin = vin;
    }

    @NonNull
    public ProfileVehicle toProfileVehicle() {
        ProfileVehicle vehicle = new ProfileVehicle();
        if (vin != null) vehicle.setVin(vin);
        // internalId "" marks this object custom and leaves the profile id unset; "42" becomes id
        // 42. A non-numeric value throws NumberFormatException.
        if (!internalId.isEmpty()) {
            vehicle.setId(Long.parseLong(internalId));
        } else {
            isCustom = true;
        }
        // displayId is copied from vehicleId even when it is null.
        vehicle.setDisplayId(vehicleId);
        return vehicle;
    }

    public boolean realmGet$isCustom() {
        return isCustom;
    }

    public void realmSet$isCustom(boolean isCustom) {
        this.isCustom = isCustom;
    }

    /**
     * Plain field read, with no live-stats refresh, unlike getRealOdometer.
     */
    public double realmGet$odometer() {
        return odometer;
    }

    public void realmSet$odometer(double odometer) {
        this.odometer = odometer;
    }

    public double realmGet$engineHours() {
        return engineHours;
    }

    public void realmSet$engineHours(double engineHours) {
        this.engineHours = engineHours;
    }

    public boolean realmGet$isSelected() {
        return isSelected;
    }

    @NonNull
    @Override
    public String toString() {
        return "VehicleToConfirm{" +
                "driverId='" + driverId + '\'' +
                ", vehicleId='" + vehicleId + '\'' +
                ", id='" + internalId + '\'' +
                ", model='" + model + '\'' +
                ", plateNo='" + plateNo + '\'' +
                ", vin='" + vin + '\'' +
                ", mac='" + mac + '\'' +
                ", isSelected=" + isSelected +
                ", isTelematicsEnabled=" + isTelematicsEnabled +
                ", isCustom=" + isCustom +
                ", isDeleted=" + isDeleted +
                ", odometer=" + odometer +
                ", engineHours=" + engineHours +
                '}';
    }

}
