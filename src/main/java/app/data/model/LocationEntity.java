/*
 * Holds one stored location reading. The constructor copies eleven arguments into final fields,
 * the getters return them unchanged, and toString renders them all for logging. No field is
 * checked or converted, so the coordinate and time strings keep whatever format the caller stored,
 * and the speed, odometer and engine-hour readings keep their units.
 */
package app.data.model;

import androidx.annotation.NonNull;

/**
 * A queued location row of the GPS-tab database; coordinates are kept as the text they were
 * stored with.
 */
public class LocationEntity {
    private final long id;
    private final String longitude;
    private final String latitude;
    private final String time;
    private final String currentTime;
    private final float speed;
    private final float accuracy;
    private final int vehicleId;
    private final float odometer;
    private final float engineHours;
    private final String driverId;

    /**
     * Longitude comes before latitude in the argument list, and both are String, so swapping them
     * at a call site still compiles.
     */
    public LocationEntity(long id, String longitude, String latitude, String time, String currentTime,
                          float speed, float accuracy, int vehicleId, float odometer, float engineHours,
                          String driverId) {
        this.id = id;
        this.longitude = longitude;
        this.latitude = latitude;
        this.time = time;
        this.currentTime = currentTime;
        this.speed = speed;
        this.accuracy = accuracy;
        this.vehicleId = vehicleId;
        this.odometer = odometer;
        this.engineHours = engineHours;
        this.driverId = driverId;
    }

    public long getId() {
        return id;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getTime() {
        return time;
    }

    public String getCurrentTime() {
        return currentTime;
    }

    public float getSpeed() {
        return speed;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public int getVehicleId() {
        return vehicleId;
    }

    public float getOdometer() {
        return odometer;
    }

    public float getEngineHours() {
        return engineHours;
    }

    public String getDriverId() {
        return driverId;
    }

    @NonNull
    @Override
    public String toString() {
        // Latitude is printed before longitude, the reverse of the constructor's argument order,
        // and every field, driverId included, appears in the text.
        return "LocationEntity{id=" + id + ", lat=" + latitude + ", lon=" + longitude + ", time=" + time
                + ", currentTime=" + currentTime + ", speed=" + speed + ", accuracy=" + accuracy
                + ", vehicleId=" + vehicleId + ", odometer=" + odometer + ", engineHours=" + engineHours
                + ", driverId=" + driverId + "}";
    }
}
