/*
 * Holds an engine status record stored as a Realm object, with every value, including time,
 * odometer and engine hours, kept as a string. The constructor fills only driverId from
 * preferences, and the other text fields stay null until they are set. Each getter passes its
 * nullable field through Validator.getValidString to back its @NonNull return. needSync is a plain
 * flag read and written through isNeedsSync and setNeedsSync.
 */
package com.ut.eld.api.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ut.eld.shared.Pref;
import com.ut.eld.shared.Validator;

import io.realm.RealmModel;
import io.realm.annotations.RealmClass;

@RealmClass
public class EngineStatus implements RealmModel {
    @Nullable
    private String status;
    @Nullable
    private String time;
    @Nullable
    private String odometer;
    @Nullable
    private String engineHours;
    @Nullable
    private String locationCoordinates;
    private boolean needSync;
    /**
     * Set once at construction and exposed by no getter or setter in this class.
     */
    private String driverId;
    @Nullable
    private String id;

    public EngineStatus() {
        driverId = Pref.getDriverId();
    }

    @NonNull
    public String getEngineHours() {
        return Validator.getValidString(engineHours);
    }

    @NonNull
    public String getId() {
        return Validator.getValidString(id);
    }

    @NonNull
    public String getLocationCoordinates() {
        return Validator.getValidString(locationCoordinates);
    }

    @NonNull
    public String getOdometer() {
        return Validator.getValidString(odometer);
    }

    @NonNull
    public String getStatus() {
        return Validator.getValidString(status);
    }

    @NonNull
    public String getTime() {
        return Validator.getValidString(time);
    }

    public boolean isNeedsSync() {
        return needSync;
    }

    public void setEngineHours(@NonNull String engineHours) {
        this.engineHours = engineHours;
    }

    public void setId(@NonNull String id) {
        this.id = id;
    }

    public void setLocationCoordinates(@NonNull String locationCoordinates) {
        this.locationCoordinates = locationCoordinates;
    }

    public void setNeedsSync(boolean needsSync) {
        this.needSync = needsSync;
    }

    public void setOdometer(@NonNull String odometer) {
        this.odometer = odometer;
    }

    public void setStatus(@NonNull String status) {
        this.status = status;
    }

    public void setTime(@NonNull String time) {
        this.time = time;
    }

    @Override
    public String toString() {
        // Labelled EngineState and leaves out driverId and id; raw fields are printed, so unset
        // ones show as null.
        return "EngineState{" +
                "status='" + status + '\'' +
                ", time='" + time + '\'' +
                ", odometer='" + odometer + '\'' +
                ", engineHours='" + engineHours + '\'' +
                ", locationCoordinates='" + locationCoordinates + '\'' +
                ", needsSync=" + needSync +
                '}';
    }
}
