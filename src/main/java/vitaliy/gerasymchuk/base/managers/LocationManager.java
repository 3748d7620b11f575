/*
 * Process-wide singleton that wraps SmartLocation to get device locations, as one fix or as
 * continuous updates. startLocationUpdates stores the requested accuracy, strategy and interval in
 * instance fields, stops any request still marked as running, and then starts the chosen kind.
 * createParams reads those fields each time, so settings carry over to later calls. Each result
 * goes to the optional callback and is also cached, so getLocation returns the last reported
 * value, which may be null.
 */
package vitaliy.gerasymchuk.base.managers;

import android.content.Context;
import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.location.config.LocationAccuracy;
import io.nlopez.smartlocation.location.config.LocationParams;

import vitaliy.gerasymchuk.base.enums.LocationStrategy;
import vitaliy.gerasymchuk.base.shared.CNST;
import vitaliy.gerasymchuk.base.shared.Logger;

@SuppressWarnings("WeakerAccess")
public class LocationManager {

    private static final String TAG = "BASE_VG";

    /**
     * Interval in milliseconds handed to the location builder; only a positive value passed to
     * startLocationUpdates replaces it.
     */
    private long UPDATE_INTERVAL = CNST.LOCATION_DEFAULT_UPDATE_INTERVAL;
    @NonNull
    private LocationAccuracy accuracy = CNST.DEFAULT_LOCATION_ACCURACY;

    /**
     * Receives each location result; a null result from the provider is reported through
     * onLocationError instead of onLocation.
     */
    public interface LocationCallback {
        void onLocation(@NonNull Location location);

        void onLocationError();
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private LocationManager() {
    }

    /**
     * Builds provider parameters from the current accuracy and interval fields, so it sees
     * whatever startLocationUpdates last stored.
     */
    @NonNull
    private LocationParams createParams() {
        return new LocationParams
                .Builder()
                .setAccuracy(accuracy)
                .setInterval(UPDATE_INTERVAL)
                .build();
    }

    @NonNull
    public static LocationManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, and JVM class
     * initialization runs that creation once.
     */
    private static class Holder {
        private static final LocationManager INSTANCE = new LocationManager();
    }

    /**
     * Set when startLocationUpdates begins a request and cleared only by stopLocationUpdates; a
     * one-fix request leaves it true, so the next start stops the provider first.
     */
    private boolean isGettingLocation;

    @NonNull
    private LocationStrategy currentStrategy = LocationStrategy.ONE_SHOT;

    /**
     * Last value delivered by either request path; overwritten with null when the provider reports
     * no location.
     */
    @Nullable
    private Location location;

    /**
     * Continuous mode: the lambda runs for each update until stopLocationUpdates stops the
     * provider.
     */
    private void getLocationUpdates(@NonNull Context context, @Nullable LocationCallback callback) {
        SmartLocation
                .with(context)
                .location()
                .config(createParams())
                .start(location -> {
                    Logger.d(TAG, "[LOCATION] :: onLocationUpdated " + location);
                    if (callback != null) {
                        if (location != null) {
                            callback.onLocation(location);
                        } else callback.onLocationError();
                    }
                    // Caches through the singleton so getLocation sees the value even when no
                    // callback was given.
                    getInstance().setLocation(location);
                });
    }

    private void setLocation(@Nullable Location location) {
        this.location = location;
    }

    @Nullable
    public Location getLocation() {
        return location;
    }

    /**
     * Called directly, this bypasses startLocationUpdates, so isGettingLocation and the stored
     * strategy stay unchanged.
     */
    public void getOneFixLocation(@NonNull Context context, @Nullable LocationCallback callback) {
        SmartLocation.with(context).location()
                .config(createParams())
                .oneFix()
                .start(location -> {
                    Logger.d(TAG, "[LOCATION] :: onLocationUpdated " + location);
                    if (callback != null) {
                        if (location != null) {
                            callback.onLocation(location);
                        } else callback.onLocationError();
                    }
                    getInstance().setLocation(location);
                });
    }

    /**
     * Requesting location updates.
     * By default currentStrategy is set to one shot and update interval to CNST.LOCATION_DEFAULT_UPDATE_INTERVAL
     */
    public void startHighAccuracyLocationUpdates(@NonNull Context context,
                                                 @Nullable LocationStrategy strategy,
                                                 @Nullable LocationCallback callback) {
        // Passes the current accuracy and interval back in, so only the strategy can change; e.g.
        // after a call that set 5000 ms, calls here keep 5000 ms.
        startLocationUpdates(context, accuracy, strategy, UPDATE_INTERVAL, callback);
    }

    public void startLocationUpdates(@NonNull Context context,
                                     @Nullable LocationAccuracy accuracy,
                                     @Nullable LocationStrategy currentStrategy,
                                     long updateInterval,
                                     @Nullable LocationCallback callback) {
        // Null arguments keep the stored strategy and accuracy, and a zero or negative interval
        // keeps the old one: e.g. updateInterval 0 leaves UPDATE_INTERVAL as it was.
        if (currentStrategy != null) this.currentStrategy = currentStrategy;

        if (accuracy != null) this.accuracy = accuracy;

        if (updateInterval > 0) UPDATE_INTERVAL = updateInterval;

        // Stops the provider first when a previous request is still marked as running.
        if (isGettingLocation) stopLocationUpdates(context);

        Logger.d(TAG, "[LOCATION] :: startHighAccuracyLocationUpdates with LocationAccuracy - "
                + this.accuracy + " currentStrategy - " + currentStrategy + " update interval "
                + updateInterval + " millis");

        isGettingLocation = true;

        // Decides on the stored field, not the argument, so a null strategy repeats the last one
        // used.
        if (this.currentStrategy == LocationStrategy.UPDATES) getLocationUpdates(context, callback);
        else getOneFixLocation(context, callback);
    }

    /**
     * Stops the active request for this context and clears the flag, so the next start skips the
     * stop step.
     */
    public void stopLocationUpdates(@NonNull Context context) {
        Logger.d(TAG, "[LOCATION] :: stopLocationUpdates");
        isGettingLocation = false;
        SmartLocation.with(context).location().stop();
    }
}
