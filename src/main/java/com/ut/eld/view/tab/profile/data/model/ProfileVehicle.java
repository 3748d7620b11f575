package com.ut.eld.view.tab.profile.data.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.annotations.RealmClass;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * A vehicle of a day's profile (form "Vehicles" item, the same elements ProfileRemoteDataSourceImpl
 * writes): the server's internal id, the display name (vehicle number) and the VIN. A missing name
 * or VIN reads as "".
 */
@RealmClass
@Root(name = "item", strict = false)
public class ProfileVehicle implements RealmModel {

    @Element(name = "id", required = false)
    private long id = -1L;

    @Element(name = "vehicleid", required = false)
    @Nullable
    private String displayId = "";

    @Element(name = "vin", required = false)
    @Nullable
    private String vin = "";

    /** The odometer spans driven in this vehicle on the profile's day. */
    @ElementList(name = "odometers", entry = "item", required = false)
    private RealmList<Odometer> odometers = new RealmList<>();

    public ProfileVehicle() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @NonNull
    public String getDisplayId() {
        return displayId == null ? "" : displayId;
    }

    public void setDisplayId(@Nullable String displayId) {
        this.displayId = displayId;
    }

    @NonNull
    public String getVin() {
        return vin == null ? "" : vin;
    }

    public void setVin(@Nullable String vin) {
        this.vin = vin;
    }

    @NonNull
    public RealmList<Odometer> getOdometers() {
        if (odometers == null) {
            odometers = new RealmList<>();
        }
        return odometers;
    }

    public void setOdometers(@Nullable RealmList<Odometer> odometers) {
        this.odometers = odometers == null ? new RealmList<>() : odometers;
    }

    /** The same vehicle: the same server id. */
    @Override
    public boolean equals(Object o) {
        return o instanceof ProfileVehicle && ((ProfileVehicle) o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @NonNull
    @Override
    public String toString() {
        return "ProfileVehicle{id=" + id + ", displayId='" + getDisplayId() + "', vin='" + getVin() + "'}";
    }
}
