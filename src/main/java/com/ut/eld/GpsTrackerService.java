/*
 * Service, started through startForegroundService, that listens to the GPS provider and records
 * fixes. Each update is converted and stored as the last location in UserData, and each fix,
 * whether an update or a polled one, is written to the tracker and point logs. A Handler watcher
 * polls the last known GPS fix every 40 seconds while isCreated is true, alongside updates
 * requested at one-minute intervals. onCreate stops the service when there is no LocationManager
 * or a location permission is missing. Static fields hold readable power and status strings that
 * the log lines include.
 */
package com.ut.eld;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.ut.eld.api.model.ELDLocation;
import com.ut.eld.data.UserData;
import com.ut.eld.gpstab.service.TrackerState;
import com.ut.eld.shared.AbsService;
import com.ut.eld.shared.Logger;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class GpsTrackerService extends AbsService implements LocationListener {
    /**
     * Readable power requirement of the GPS provider, set in onCreate; it starts as Unknown.
     */
    public static String powerRequirements = "Unknown";
    /**
     * Readable status from the latest onStatusChanged; it starts as Unknown.
     */
    public static String gpsStatus = "Unknown";

    /**
     * 1000 * 60 * 1 = 60000 ms, the minimum time between GPS updates.
     */
    private static final long LOCATION_INTERVAL = 1000 * 60 * 1;
    /**
     * 1000 * 60 * 2 / 3 = 120000 / 3 = 40000 ms, the delay between watcher polls.
     */
    private static final long TRACKING_INTERVAL = 1000 * 60 * 2 / 3;

    private LocationManager locationManager;

    /**
     * Last known GPS fix, read once in onCreate; onLocationChanged's parameter of the same name
     * shadows it, so updates leave this field unchanged.
     */
    @Nullable
    public static Location location;

    /**
     * Gates the watcher's rescheduling; true from onCreate until onDestroy.
     */
    private boolean isCreated;

    private Handler watcher = new Handler();
    private Runnable watcherRunnable = new Runnable() {
        @Override
        public void run() {
            // The permission is checked on every poll because it can be revoked while the service
            // runs; getLastKnownLocation would throw SecurityException without it.
            if (ContextCompat.checkSelfPermission(GpsTrackerService.this, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                Location lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                // logLocation ignores a null result, for example when no GPS fix exists yet.
                logLocation(lastLocation);
            }

            if (isCreated) {
                // Reposting itself makes the poll repeat every 40 s; once isCreated is false, the
                // chain ends.
                watcher.postDelayed(this, TRACKING_INTERVAL);
            }
        }
    };

    private String getReadableGpsStatus(int status) {
        switch (status) {
            case LocationProvider.OUT_OF_SERVICE:           return "OUT_OF_SERVICE";
            case LocationProvider.TEMPORARILY_UNAVAILABLE:  return "TEMPORARILY_UNAVAILABLE";
            case LocationProvider.AVAILABLE:                return "AVAILABLE";
            // Unknown codes are reported as AVAILABLE.
            default: return "AVAILABLE";
        }
    }

    private String getReadableRequirement(int powerRequirement) {
        switch (powerRequirement) {
            case Criteria.NO_REQUIREMENT: return "NO_REQUIREMENT";
            case Criteria.POWER_LOW: return "POWER_LOW";
            case Criteria.POWER_MEDIUM: return "POWER_MEDIUM";
            case Criteria.POWER_HIGH: return "POWER_HIGH";
            // Unknown codes are reported as POWER_HIGH.
            default: return "POWER_HIGH";
        }
    }

    /**
     * Reads the satellites extra: -1 when extras exist without that key, and a fixed 4 when the
     * fix carries no extras at all.
     */
    public static int getSatellites(@NonNull Location loc) {
        if (loc.getExtras() != null) {
            return loc.getExtras().getInt("satellites", -1);
        } else {
            return 4;
        }
    }

    private static void log(String text) {
        Logger.logTracker("GpsTrackerService", "[GPS] : " + text);
    }

    private static void logLocation(@Nullable Location loc) {
        if (loc != null) {
            log("tracker on -> " + !TrackerState.isStopped);
            log("provider   -> " + loc.getProvider());
            log("pow. req   -> " + powerRequirements);
            log("gps status -> " + gpsStatus);
            log("lat        -> " + loc.getLatitude());
            log("lon        -> " + loc.getLongitude());
            log("accuracy   -> " + loc.getAccuracy());
            log("speed      -> " + loc.getSpeed());
            log("time UTC   -> " + new DateTime(loc.getTime(), DateTimeZone.UTC));
            log("device UTC -> " + DateTime.now(DateTimeZone.UTC));
            log("satellites -> " + getSatellites(loc));
            log("-----------------");

            // Also writes a JSON-like lat/lon point to the point log.
            Logger.logPoint("{ \"lat\" : " + loc.getLatitude() + ",\"lon\": " + loc.getLongitude() + "}");
        }
    }

    public static void start(Context context) {
        // ContextCompat uses startForegroundService on API 26 and later and plain startService
        // before that.
        ContextCompat.startForegroundService(context, new Intent(context, GpsTrackerService.class));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, GpsTrackerService.class));
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isCreated = true;

        locationManager = (LocationManager) getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);

        // Without a LocationManager nothing can be tracked, so the service stops before any
        // request or watcher is set up.
        if (locationManager == null) {
            log("stopping ... Location manager is null!");
            stopSelf();
            stopForeground(true);
            return;
        }

        // Both fine and coarse location must be granted; missing either one stops the service.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            log("stopping ...No location permissions!!!");
            stopSelf();
            stopForeground(true);
            return;
        }

        // May be null when the device has no GPS provider; its details are then not logged and
        // powerRequirements keeps its value.
        LocationProvider locProvider = locationManager.getProvider("gps");

        // The GNSS hardware queries exist only from API 28 (P).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            log("GPS -> GnssHardwareModelName " + locationManager.getGnssHardwareModelName());
            log("GPS -> GnssYearOfHardware " + locationManager.getGnssYearOfHardware());
        }

        if (locProvider != null) {
            powerRequirements = getReadableRequirement(locProvider.getPowerRequirement());
            log("GPS -> requiresCell ? -> " + locProvider.requiresCell());
            log("GPS -> requiresNetwork ? -> " + locProvider.requiresNetwork());
            log("GPS -> requiresSatellite ? -> " + locProvider.requiresSatellite());
            log("GPS -> hasMonetaryCost ? -> " + locProvider.hasMonetaryCost());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                log("GPS -> isLocationEnabled ? -> " + locationManager.isLocationEnabled());
            }
        }

        location = locationManager.getLastKnownLocation("gps");

        log("GPS -> last location ? -> " + location);

        log("GPS -> Requesting location updates....");
        // A minDistance of 0 means updates depend on time alone, at most one a minute; with no
        // looper given, callbacks arrive on the looper of the thread running onCreate.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_INTERVAL, 0, this);
        log("GPS -> request started!");
        // The first poll comes 40 s after creation, and the runnable reschedules itself from
        // there.
        watcher.postDelayed(watcherRunnable, TRACKING_INTERVAL);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        log("onDestroy");

        locationManager.removeUpdates(this);
        // Removing pending polls and clearing isCreated also stops a poll that is already running
        // from posting again.
        watcher.removeCallbacks(watcherRunnable);
        isCreated = false;
    }

    @Override
    public void onLocationChanged(Location location) {
        log("REAL CHANGE");
        // Stores the fix for the rest of the app through UserData.
        UserData.INSTANCE.setLastLocation(ELDLocation.CREATE(location));
        logLocation(location);
    }

    @Override
    public void onProviderDisabled(String provider) {
        log("[DISABLED]");
    }

    @Override
    public void onProviderEnabled(String provider) {
        log("[ENABLED]");
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        gpsStatus = getReadableGpsStatus(status);

        // On loss of GPS, only the best enabled fine, high-power provider is logged; tracking
        // stays on GPS.
        if (status == LocationProvider.TEMPORARILY_UNAVAILABLE
                || status == LocationProvider.OUT_OF_SERVICE) {

            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setPowerRequirement(Criteria.POWER_HIGH);

            log("[BEST PROVIDER]: for now is " + locationManager.getBestProvider(criteria, true));
        }
    }
}
