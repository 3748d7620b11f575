/*
 * Runs GPS reading on two background threads. A looper thread registers a listener on the GPS
 * provider and keeps the latest fix with an accuracy of 60 m or better. A reader thread
 * periodically takes that fix and inserts it into the local database. When the listener accepts a
 * fix it wakes the reader early through pauseGate; otherwise the reader waits up to the stored
 * tracking period or ten seconds. workDone is closed while a read runs, so start and shutdown wait
 * for that read to finish, and restart chains shutdown and start.
 */
package app.gps.worker;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresPermission;
import androidx.core.content.ContextCompat;

import app.data.DatabaseManager;
import app.data.model.LocationEntity;
import app.log.TtLogger;
import app.notification.TripState;
import app.util.DateFormatter;
import app.util.PreferenceStore;
import app.util.ValueLoader;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.ut.eld.gpstab.service.TrackerService;
import com.ut.eld.shared.Logger;
import com.ut.eld.shared.Pref;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

/*
 * In app starts seperate thread which handles dynamic reading GPS location data.
 */
public class LocationReader extends LocationTracker {

    /**
     * Default wait between reads, and the fallback when no tracking period is stored: ten seconds.
     */
    private static final long TIMEOUT_MSEC = 10000;
    /**
     * Set by the location thread to the inverse of registerListener's result, so it is true when
     * permission is missing or the device has no GPS provider.
     */
    private static volatile boolean listenerFailed = false; //listener state to handle results
    //true while the reader is stopped
    public static volatile boolean stopped = true;
    /**
     * Fix taken by the most recent readLocation; null when the listener had no enabled and
     * available fix at that read.
     */
    public static volatile Location lastLocation;
    //background thread that registers the GPS listener
    private LocationThread locationThread = null;
    /**
     * Holds the running reader-loop thread so shutdown can interrupt and join it; set to null
     * after a completed shutdown.
     */
    private final AtomicReference<Thread> readerThread = new AtomicReference<>(null);
    /**
     * Open whenever no readLocation() is running; shutdown and start block on it so they never
     * overlap a read.
     */
    private final ConditionVariable workDone = new ConditionVariable();
    /**
     * Closed while the reader waits between reads; resume() opens it when the listener accepts a
     * fix or shutdown runs, which ends the wait early.
     */
    private final ConditionVariable pauseGate = new ConditionVariable();

    /**
     * Upper bound for each wait on pauseGate; start resets it to TIMEOUT_MSEC and each read sets
     * it to the stored tracking period. Volatile because start and the reader thread both write
     * it.
     */
    private volatile long retryDelay = TIMEOUT_MSEC;

    /**
     * Start time of the previous loop pass, used only to log the real interval between reads.
     */
    private long lastRunTime = 0;

    /**
     * Returns true when the GPS listener could not be registered.
     *
     * @return boolean
     */
    public static boolean isListenerFailed() {
        return listenerFailed;
    }

    public LocationReader(TrackerService service) {
        super(service);
        // Begins with no read running, so the first start does not block on workDone, and with the
        // gate closed, so waits last until the timeout or a fix.
        workDone.open();
        pauseGate.close();
    }

    @Override
    public void initialize() {
    }

    public static boolean isValidCoordinates(double lat, double lon) {
        // Bounds are inclusive, so 90 and -180 pass; NaN fails every comparison and is rejected.
        return lat >= -90.0 && lat <= 90.0 && lon >= -180.0 && lon <= 180.0;
    }

    private boolean isValidLocation(Location location) {
        double lat = location.getLatitude();
        double lon = location.getLongitude();
        return isValidCoordinates(lat, lon);
    }

    public static boolean isValidLocationEntity(LocationEntity location) {
        // Out-of-range defaults make an empty field fail: latitude "45.5" with an empty longitude
        // keeps lon at -181 and returns false.
        double lat = -91;
        double lon = -181;

        try {
            if (!TextUtils.isEmpty(location.getLatitude())) {
                lat = Double.parseDouble(location.getLatitude());
            }
            if (!TextUtils.isEmpty(location.getLongitude())) {
                lon = Double.parseDouble(location.getLongitude());
            }
        } catch (NumberFormatException e) {
            // Any unparsable field leaves at least one out-of-range default in place, so the
            // result is false rather than an exception.
            Logger.logToFileNew("ReaderManager", "isValidLocation. Failed parsing LocationEntity values lat " +
                    location.getLatitude() + " lon " + location.getLongitude());
        }

        return isValidCoordinates(lat, lon);
    }

    private void readerLoop() {
        // Runs on the reader thread until stopped is set. Each pass reads and saves the current
        // fix, then waits on pauseGate for at most retryDelay. With a 30000 ms tracking period and
        // no new fixes, a pass runs about every 30 s; an accepted fix opens the gate and starts
        // the next read at once.
        lastRunTime = System.currentTimeMillis();

        while (!stopped) {
            try {
                long readerRealLoopStartTime = System.currentTimeMillis();
                TtLogger.warn(String.format(Locale.US, "[READER_REAL_PERIOD] ... %d ms", System.currentTimeMillis() - lastRunTime));
                lastRunTime = readerRealLoopStartTime;

                readLocation();

            } finally {
                // The wait is skipped once stopped is set, so shutdown is not held up for a full
                // retryDelay.
                if (!stopped) {
                    TtLogger.debug(String.format(Locale.US, "[READER_BLOCK] wait... %d ms", retryDelay));
                    long blockTime = System.currentTimeMillis();
                    pauseGate.block(retryDelay);
                    TtLogger.debug(String.format(Locale.US, "[READER_RELEASE] done... %d -> %d ms", retryDelay, System.currentTimeMillis() - blockTime));
                }
            }
        }
    }

    private void resume() {
        // The gate stays open until readLocation or start closes it again, so a wake-up is not
        // lost while the reader is between waits.
        pauseGate.open();
    }

    private void setRetryDelay(long dl) {
        retryDelay = dl;
    }

    /**
     * Runs on reader thread
     */
    private void readLocation() {
        try {
            // Closed for the whole read so that shutdown and start, which block on workDone, never
            // overlap it; the inner finally reopens it even when reading or saving throws.
            workDone.close();
            try {
                TtLogger.debug("[READER] run...");
                long timeout = TIMEOUT_MSEC;

                try {
                    // Gets a copy of the listener's stored fix, or null unless the provider is
                    // enabled and a fix is available. A timeout with no new fix saves the same
                    // stored fix again.
                    lastLocation = locationThread.getLastLocation();

                    if (lastLocation != null) {
                        saveLocation(lastLocation);//save location
                    }
                } finally {
                    if (!stopped) {
                        // Closing here makes the next wait in readerLoop last until a newly
                        // accepted fix or the delay ends, instead of passing through a gate left
                        // open.
                        pauseGate.close();

                        final Context context = service.getApplicationContext();

                        // The stored tracking period replaces the ten-second default. It is read
                        // again on every pass, so a changed preference applies from the next wait
                        // onward.
                        setRetryDelay(PreferenceStore.hasTrackingPeriod(context)
                                ? PreferenceStore.getTrackingPeriodMillis(context) : timeout);
                    }
                }
                TtLogger.debug("[READER] run... done");
            } finally {
                workDone.open();
            }
        } catch (Exception e) {
            // Errors from reading or saving, such as a non-numeric vehicle id, are logged and the
            // gate is closed, so the loop waits before it retries.
            TtLogger.error(String.format("[READER_WORKER_ERROR] !!! %s", e));
            TtLogger.logStackTrace(e);
            pauseGate.close();
        }
    }

    /**
     * Formats one fix and inserts it as a row, together with the selected vehicle id and two
     * values read from TripState.
     */
    private void saveLocation(Location location) {
        if (DatabaseManager.getInstance(service) == null || service == null) {
            TtLogger.debug("[READER] skip... database is not initialized");
            return;
        }
        Date dataTime = new Date(location.getTime());
        double lon = location.getLongitude();
        double lat = location.getLatitude();

        // -1 marks a missing speed, and below a missing accuracy, because the row always receives
        // a number.
        float speed = -1; // meters per second
        if (location.hasSpeed()) {
            speed = location.getSpeed();
        }

        float accuracy = -1;
        if (location.hasAccuracy()) {
            accuracy = location.getAccuracy();
        }

        // parseInt throws on a non-numeric id; the exception propagates to the catch in
        // readLocation.
        int vehicleId = Integer.parseInt(Pref.getSelectedVehicleId());
        float odometr = TripState.count;
        float engineHours = (float) TripState.distance;

        final String dataTimeString = DateFormatter.format(dataTime);
        final String currentTimeString = DateFormatter.format(new Date());
        // Locale.ROOT keeps a dot as the decimal separator whatever the device locale; with six
        // decimals, 37.4219983 becomes "37.421998".
        final String sLon = String.format(Locale.ROOT, "%.6f", lon);
        final String sLat = String.format(Locale.ROOT, "%.6f", lat);

        TtLogger.info(String.format("[READER_LOCATION] PROVIDER: %s", location.getProvider()));
        TtLogger.info(String.format("[READER_LOCATION] LONG: %s", sLon));
        TtLogger.info(String.format("[READER_LOCATION] LAT: %s", sLat));
        TtLogger.info(String.format("[READER_LOCATION] LOCATION_TIME: %s", dataTimeString));
        TtLogger.info(String.format("[READER_LOCATION] CURRENT_TIME: %s", currentTimeString));
        TtLogger.info(String.format(Locale.ROOT, "[READER_LOCATION] SPEED: %f m/s", speed));
        TtLogger.info(String.format(Locale.ROOT, "[READER_LOCATION] ACCURACY: %f m,", accuracy));
        TtLogger.info(String.format(Locale.ROOT, "[READER_LOCATION] VEHICLEID: %d,", vehicleId));
        TtLogger.info(String.format(Locale.ROOT, "[READER_LOCATION] ODOMETER: %.1f miles,", odometr));
        TtLogger.info(String.format(Locale.ROOT, "[READER_LOCATION] ENGINEHOURS: %.1f h,", engineHours));

        DatabaseManager.getInstance(service).insertLocation(sLon, sLat,
                dataTimeString, currentTimeString,
                speed,
                accuracy,
                vehicleId,
                odometr, engineHours);

        TrackerService.setGpsTracking(false);
    }

    /**
     * Stop the location thread and the reader thread.
     */
    @Override
    public void shutdown() {
        TtLogger.debug("[READER_STOP] Stop...");
        try {
            // Read before stopping, so the thread that start created is the one that gets joined.
            final Thread currentTaskWorker = readerThread.get();

            // Setting stopped before waking the reader makes the loop skip further waits and gate
            // closing, so it exits after at most one more read.
            stopped = true;

            // Stops the looper thread first, which quits its looper and removes the GPS listener
            // so that no more fixes arrive.
            if (locationThread != null) {
                locationThread.stopThread();
                locationThread = null;
            }

            if (currentTaskWorker != null) {
                // Opens the gate so a reader blocked between reads returns at once, then waits for
                // any read in progress before interrupting and joining.
                resume();
                workDone.block();
                currentTaskWorker.interrupt();
                currentTaskWorker.join();
                readerThread.set(null);
            }

            Logger.logLocation("[STOP] !");
            TtLogger.debug("[READER_STOP] Stop... Done");
        } catch (Exception e) {
            // Failures, including an interrupt during join, are logged and not rethrown.
            TtLogger.error(String.format("[READER_STOP_ERROR] !!! %s", e));
        }
    }


    /**
     * Get the running status of our location reader
     *
     * @return true == stopped | false == running
     */
    public boolean isStopped() {
        return stopped;
    }


    public void restart() {
        // shutdown returns only after the old reader thread is joined, so start's new threads do
        // not run alongside it.
        Logger.logLocation("[RESET] !");
        shutdown();
        start();
    }

    /**
     * Запуск Reader
     */
    public void start() {
        // Creates a new location thread and a new reader thread without checking readerThread, so
        // call it on a fresh instance or after shutdown.
        TtLogger.debug("[READER_START] Start...");
        Logger.logLocation("[START] :: reader start. Tracking period: " + PreferenceStore.getTrackingPeriodMillis(service.getApplicationContext()));

        TtLogger.warn(String.format(Locale.US, "[READER_SETTINGS] Tracking period: %d ms", PreferenceStore.getTrackingPeriodMillis(service.getApplicationContext())));
        TtLogger.warn(String.format(Locale.US, "[READER_SETTINGS] Min time between points: %d ms", PreferenceStore.getTrackingSecondsMillis(service.getApplicationContext())));
        TtLogger.warn(String.format(Locale.US, "[READER_SETTINGS] Min distance between points: %d m", PreferenceStore.getTrackingMeters(service.getApplicationContext())));

        locationThread = new LocationThread();
        locationThread.start();

        // Cleared before the reader thread exists, so the loop condition holds on its first check.
        stopped = false;

        TtLogger.debug("[READER_START] wait for recent task...");

        //if new task already starting by launch workerThread from previous loop
        //it's blocked by state variable
        workDone.block();

        TtLogger.debug("[READER_START] wait for recent task... done");

        // Resets shared state for the new loop: no read running, gate closed, and the ten-second
        // delay until the first read applies the stored period.
        workDone.open();
        pauseGate.close();
        setRetryDelay(TIMEOUT_MSEC);

        // Published through readerThread before starting, so a following shutdown can find and
        // join it.
        final Thread currentTaskWorker = new Thread(this::readerLoop);
        readerThread.set(currentTaskWorker);
        currentTaskWorker.start();
        TtLogger.debug("[READER_START] Start... Done");
    }



    /**
     * Thread with its own Looper: it registers the listener on the GPS provider so callbacks
     * arrive on this thread, then runs the looper until stopThread quits it.
     */
    private class LocationThread extends Thread {

        /**
         * A null condition means fixes are filtered only by accuracy, never by useDataCondition.
         */
        private final GpsListener listener = new GpsListener(LocationManager.GPS_PROVIDER, null);
        private final LocationManager locationManager;
        /**
         * Set once run prepares the looper; stopThread quits it to end Looper.loop.
         */
        private volatile Looper looper = null;
        /**
         * Checked between setup steps in run, so a stop requested before or during setup skips the
         * remaining steps.
         */
        private volatile boolean stopRequested = false;

        /**
         * Запустить Location Manager
         *
         * @param minTimeMSec  Период получения координат
         * @param minDistance  Минимальная дистанция
         * @return  false = fail to register listener
         */
        private boolean registerListener(long minTimeMSec, long minDistance) {
            // Both failures become false: SecurityException when location permission is missing,
            // and IllegalArgumentException when the device has no GPS provider.
            TtLogger.info(String.format(Locale.US, "[REGISTER_PARAMS] minTimeMSec before config: %d", minTimeMSec));
            logLocationMode();

            TtLogger.info(String.format(Locale.US, "[REGISTER_PARAMS] minTimeMSec: %d, minDistance: %d", minTimeMSec, minDistance));
            try {
                requestUpdates(minTimeMSec, minDistance);
                return true;
            } catch (SecurityException e) {
                TtLogger.info("[REGISTER_LOCATION_LISTENER_ERROR] !!! fail to register listener, ignore: " + e);
                return false;
            } catch (IllegalArgumentException e) {
                TtLogger.warn("[REGISTER_LOCATION_LISTENER_ERROR] !!! gps provider does not exist: " + e);
                return false;
            }
        }

        public LocationThread() {
            locationManager = (LocationManager) service.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        }

        private void removeListener() {
            // Picks the permission check by API level; both paths remove updates only when fine or
            // coarse location is granted, and they log any failure.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                removeListenerChecked();
            } else {
                removeListenerLegacy();
            }
        }

        private void removeListenerLegacy() {
            if (locationManager != null && (ContextCompat.checkSelfPermission(service, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(service, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                try {
                    locationManager.removeUpdates(listener);
                } catch (Exception e) {
                    TtLogger.error(String.format("[LOCATION_THREAD_ERROR] !!! fail to remove GPS location listener, ignore: %s", e));
                }
            }
        }

        @TargetApi(Build.VERSION_CODES.M)
        private void removeListenerChecked() {
            if (locationManager != null && (service.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || service.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                try {
                    locationManager.removeUpdates(listener);
                } catch (Exception e) {
                    TtLogger.error(String.format("[LOCATION_THREAD_ERROR] !!! fail to remove GPS location listener, ignore: %s", e));
                }
            }
        }

        @RequiresPermission(Manifest.permission.ACCESS_FINE_LOCATION)
        private void requestUpdates(long minTimeMSec, long minDistance) {
            // This overload without a Looper argument delivers callbacks on the calling thread's
            // looper, so it must run on this thread after Looper.prepare.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTimeMSec, minDistance, listener);
        }

        public Location getLastLocation() {
            // Null unless the provider is enabled and a fix is available; both flags become true
            // on the first accepted fix.
            return (listener.isEnabled() && listener.isAvailable()) ? listener.getLastLocation() : null;
        }

        //GPS service(mode) state
        public int getLocationMode(final Context context) {
            // Stays -1 when the setting is missing, which logLocationMode reports as unknown.
            int locationMode = -1;
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                TtLogger.error(String.format("[GET_LOCATION_MODE_ERROR] !!! %s", e));
            }
            return locationMode;
        }

        public void logLocationMode() {
            String message = "";
            TtLogger.warn(message);

            int mode = getLocationMode(service);
            // LOCATION_MODE_OFF(0), LOCATION_MODE_SENSORS_ONLY(1),
            // LOCATION_MODE_BATTERY_SAVING(2), LOCATION_MODE_HIGH_ACCURACY(3)
            switch (mode) {
                case 0:
                    message = "[LOCATION_MODE] -> OFF";
                    break;
                case 1:
                    message = "[LOCATION_MODE] -> GPS ONLY";
                    break;
                case 2:
                    message = "[LOCATION_MODE] -> NET ONLY";
                    break;
                case 3:
                    message = "[LOCATION_MODE] -> ALL";
                    break;
                default:
                    message = String.format(Locale.US, "[LOCATION_MODE] -> UNKNOWN (%d)", mode);
                    break;
            }

            TtLogger.warn(message);
            TtLogger.warn("");
        }

        public void stopThread() {
            // Runs on the caller's thread: it flags the stop, quits the looper so run returns,
            // removes the listener and waits for the thread to end.
            stopRequested = true;
            TtLogger.debug("[LOCATION_THREAD_STOP] Stop... ");

            if (looper != null) {
                looper.quit();
            }
            try {
                removeListener();
                join();
                TtLogger.debug("[LOCATION_THREAD_STOP] Stop... Done");
            } catch (InterruptedException e) {
                TtLogger.debug(String.format("[LOCATION_THREAD_STOP_ERROR] !!! %s", e));
                // An interrupt during join is logged and the interrupt flag is restored for the
                // caller.
                Thread.currentThread().interrupt();
            }
        }

        @Override
        public void run() {
            // stopRequested is checked again before each step, so a stop that races with startup
            // returns without registering the listener.
            if (stopRequested) {
                return;
            }
            TtLogger.debug("[LOCATION_THREAD_WORKER] Start.");

            if (stopRequested) {
                return;
            }
            Looper.prepare();
            looper = Looper.myLooper();

            if (stopRequested) {
                return;
            }
            // Minimum time and minimum distance between updates come from stored preferences, read
            // once when the thread starts.
            listenerFailed = !registerListener(//true if fail to register
                    PreferenceStore.getTrackingSecondsMillis(service.getApplicationContext()),
                    PreferenceStore.getTrackingMeters(service.getApplicationContext())
            );

            if (stopRequested) {
                return;
            }

            // Blocks while it dispatches listener callbacks, until stopThread quits the looper.
            Looper.loop();

            TtLogger.debug("[LOCATION_THREAD_WORKER] Stop.");
        }
    }

    /**
     * Receives fixes either as a platform LocationListener or as a fused LocationCallback, filters
     * them by accuracy and keeps the last accepted fix for the reader. The enabled and available
     * flags decide whether the reader sees that fix.
     */
    private class GpsListener extends LocationCallback implements LocationListener {
        private final String provider;
        /**
         * Guards the flag reads and the copy into and out of the stored Location, so the reader
         * never copies a half-updated fix.
         */
        private final Object lock = new Object();
        private final AtomicReference<Location> lastLocation = new AtomicReference<>(null);
        private volatile boolean available = false;
        private volatile boolean enabled = false;
        private final ValueLoader<Boolean> useDataCondition;
        private String providerState = "Disabled";

        public GpsListener(String provider, ValueLoader<Boolean> useDataCondition) {
            TtLogger.info("[LOCATION_LISTENER_CREATE] " + provider);
            this.provider = provider;
            this.useDataCondition = useDataCondition;
            // Seeded with an empty Location so that getLastLocation and the distance calculation
            // never see null.
            lastLocation.set(new Location(provider));
        }

        public boolean isAvailable() {
            synchronized (lock) {
                return available;
            }
        }

        public boolean isEnabled() {
            synchronized (lock) {
                return enabled;
            }
        }

        public Location getLastLocation() {
            synchronized (lock) {
                // Returns a copy, so the caller keeps a stable snapshot while later fixes
                // overwrite the stored object.
                return new Location(lastLocation.get());
            }
        }

        @Override
        public void onLocationAvailability(@NonNull LocationAvailability locationAvailability) {
            super.onLocationAvailability(locationAvailability);
            // Lets the fused provider's availability turn getLastLocation off or on, apart from
            // accepted fixes.
            available = locationAvailability.isLocationAvailable();

            Logger.logToFileNew("[GPS]", "onLocationAvailability :: " + locationAvailability);
        }

        @Override
        public void onLocationChanged(Location newLocation) {
            if (newLocation != null) {
                // The do-while(false) lets break jump to the end when useDataCondition rejects the
                // fix.
                do {
                    if (useDataCondition != null) {
                        if (!useDataCondition.execute()) {
                            Logger.logLocation("[ERROR] -> ignore data, isUseData");
                            TtLogger.warn("[IGNORE_LOCATION] ignore point");
                            break;
                        }
                    }
                    float speed = -1;
                    if (newLocation.hasSpeed()) {
                        speed = newLocation.getSpeed();
                    }
                    float accuracy = -1;
                    if (newLocation.hasAccuracy()) {
                        accuracy = newLocation.getAccuracy();
                    }
                    double lon = newLocation.getLongitude();
                    double lat = newLocation.getLatitude();

                    //previously accepted location
                    Location detectedLocation = lastLocation.get();

                    // get distance to previous point if could calc it
                    float distanceTo = -1;
                    // Distance and time span are computed only after a fix has been available;
                    // before that they stay -1.
                    if (available) {
                        distanceTo = newLocation.distanceTo(detectedLocation);
                    }

                    // get timespan in mSec between last and current location
                    long miliSecDiff = -1;
                    if (available) {
                        miliSecDiff = newLocation.getTime() - detectedLocation.getTime();
                    }

                    //calculate distance / timespan -> average velocity for current timespan
                    float calSpeed = -1;
                    // Average speed over the span, so 50 m over 5000 ms gives 10 m/s. It stays -1
                    // when the span is zero, negative or unknown, and it is only logged.
                    if (miliSecDiff > 0) {
                        float secDiff = miliSecDiff / 1000f;
                        calSpeed = distanceTo / secDiff;
                    }

                    // Defaults to 4 when there are no extras; with extras but no satellites key it
                    // becomes -1. It is used only for logging.
                    int satellites = 4;
                    if (newLocation.getExtras() != null) {
                        satellites = newLocation.getExtras().getInt("satellites", -1);
                    }

                    TtLogger.warn(String.format(Locale.US, "[LOCATION] '%s' time_span: %d ms; location: %f,%f; acc: %f m; dist1: %f m; calc_speed: %f m/s; speed: %f m/s; satellites: %d", provider, miliSecDiff, lat, lon, accuracy, distanceTo, calSpeed, speed, satellites));

                    // Fixes with accuracy up to 60 m are accepted, and so are fixes without
                    // accuracy, whose -1 passes the test; 12 m is kept and 75 m is skipped.
                    if (accuracy <= 60.0F) {
                        synchronized (lock) {
                            // Copies the fix into the stored Location object in place, under the
                            // lock shared with getLastLocation.
                            detectedLocation.set(newLocation);
                        }
                        enabled = true;
                        available = true;

                        //wake the reader thread so it can read the new location
                        resume();
                    } else {
                        Logger.logLocation("[ERROR] -> not enough satellites -> " + satellites + " ACCURACY > " + accuracy + " TIME " + new Date(newLocation.getTime()));
                        TtLogger.warn("[NOT_ENOUGH_SATELLITES] skip location point");
                    }
                } while (false);
            }
        }

        @Override
        public void onLocationResult(@NonNull LocationResult locationResult) {
            super.onLocationResult(locationResult);
            List<Location> locations = locationResult.getLocations();
            Log.d("[GAC]", "onLocationResult: RECEIVED SIZE " + locations.size());
            if (locations.size() >= 2){
                for (Location loc : locations) {
                    Logger.logToFileNew("[GAC]", loc.getLatitude() +" "+ loc.getLongitude()+" provider "+loc.getProvider()+" accuracy "+loc.getAccuracy());
                }
            }
            // Only the last fix of the batch is passed on, and only when its coordinates are in
            // range; batches of two or more are also logged point by point.
            if (!locations.isEmpty()) {
                Location location = locations.get(locations.size() - 1);
                if (isValidLocation(location)) {
                    onLocationChanged(location);
                }
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            String newState = "Disabled";
            // providerState makes the message log only when the state changes, not on repeated
            // callbacks.
            if (!TextUtils.equals(providerState, newState)) {
                providerState = newState;
                TtLogger.info("[LOCATION_LISTENER_DISABLED] " + provider);
                Logger.logLocation("[DISABLED] -> provider " + provider);
            }
            synchronized (lock) {
                // Clearing enabled makes getLastLocation return null until the provider is enabled
                // again or a fix is accepted.
                enabled = false;
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            String newState = "Enabled";
            if (!TextUtils.equals(providerState, newState)) {
                providerState = newState;
                TtLogger.info("[LOCATION_LISTENER_ENABLED]: " + provider);
            }
            synchronized (lock) {
                enabled = true;
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            TtLogger.info(String.format(Locale.US, "[LOCATION_LISTENER] onStatusChanged: %s -> %d", provider, status));
        }
    }

}
