/*
 * Polls on a dedicated thread about once a second whether the GPS provider is on, both location
 * permissions are granted and an active phone number is stored, and tells the listener true or
 * false only when that combined state flips. While the state is not ready, it logs whether GPS or
 * permission is the cause, once per start. A ConditionVariable is closed for the length of each
 * check, so initialize waits for any check still in progress before starting a new thread, and
 * shutdown waits for the current check before interrupting the sleep.
 */
package app.gps.worker;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.ConditionVariable;

import androidx.core.content.ContextCompat;

import com.ut.eld.gpstab.service.TrackerService;

import java.util.concurrent.atomic.AtomicReference;

import app.log.TtLogger;
import app.util.PreferenceStore;
import app.util.ResultCallback;
import app.util.ValueLoader;

/**
 * Watches GPS availability and location permission and reports transitions
 * via {@link #listener}. Polls on its own thread every {@link #pollIntervalMs} ms.
 */
public class GpsStatusWorker extends LocationTracker {

    private final ResultCallback<Boolean> listener;
    private final ValueLoader<Boolean> permissionCheck;
    /**
     * Holds the running loop thread so shutdown can interrupt it; it is null before the first
     * start and after a stop.
     */
    private final AtomicReference<Thread> threadRef = new AtomicReference<>(null);
    /**
     * Volatile because shutdown sets it on the caller's thread while the loop thread reads it.
     */
    private volatile boolean stopped;
    private final int pollIntervalMs = 1000;
    /**
     * Last state reported to the listener; it survives a stop and restart, so a restart does not
     * report the same state again.
     */
    private boolean gpsOn = false;
    /**
     * Once set, later failing ticks skip the cause checks and logging until initialize clears it.
     */
    private boolean errorReported = false;
    /**
     * Open while no check is running; checkStatus closes it for the duration of one check.
     */
    private final ConditionVariable idleSignal = new ConditionVariable();

    public GpsStatusWorker(TrackerService service,
                           ResultCallback<Boolean> listener,
                           ValueLoader<Boolean> permissionCheck) {
        super(service);
        stopped = false;
        // Starts open so the first initialize does not block.
        idleSignal.open();
        this.listener = listener;
        this.permissionCheck = permissionCheck;
    }

    private boolean checkPermissionState() {
        return checkPermission();
    }

    private boolean isGpsUnavailable() {
        boolean gpsMissing = !isGpsEnabled();
        // True only when GPS is off and an active phone number is stored; with no phone number a
        // missing GPS is not counted.
        return gpsMissing && PreferenceStore.hasActivePhoneNumber(service.getApplicationContext());
    }

    private boolean hasLocationPermission() {
        boolean fineLocation = ContextCompat.checkSelfPermission(
                service.getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED;

        boolean coarseLocation = ContextCompat.checkSelfPermission(
                service.getApplicationContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED;

        return fineLocation && coarseLocation;
    }

    private boolean checkPermission() {
        // True when either permission is missing; the loader is only called when both are granted,
        // because the OR short-circuits.
        return !hasLocationPermission() || permissionCheck.execute();
    }

    private void runLoop() {
        try {
            while (!stopped) {
                try {
                    checkStatus();
                } finally {
                    // The flag is checked before sleeping so a stop that arrives during a check
                    // ends the loop without waiting another second.
                    if (!stopped) {
                        Thread.sleep(pollIntervalMs);
                    }
                }
            }
        } catch (InterruptedException e) {
            // Interrupting the sleep is how shutdown ends the loop; the interrupt status is
            // restored.
            TtLogger.info("[STATUS_THREAD_INTERRUPT] Thread interrupted!");
            Thread.currentThread().interrupt();
        }
    }

    private void checkStatus() {
        try {
            idleSignal.close();
            try {
            // Ready means the GPS provider is enabled and both fine and coarse permission are
            // granted.
            boolean gpsReady = isGpsEnabled() && hasLocationPermission();
            boolean hasPhone = PreferenceStore.hasActivePhoneNumber(service);

            if (gpsReady && hasPhone) {
                // Example: first tick with GPS on, permissions granted and a phone number gives
                // listener(true); later ticks in the same state report nothing, and turning GPS
                // off gives a single listener(false).
                if (!gpsOn) {
                    gpsOn = true;
                    if (listener != null) {
                        listener.onResult(true);
                    }
                }
            } else {
                if (gpsOn) {
                    gpsOn = false;
                    if (listener != null) {
                        listener.onResult(false);
                    }
                }
                if (!errorReported) {
                    boolean gpsUnavailable = isGpsUnavailable();
                    boolean permissionBlocked = checkPermissionState();
                    if (gpsUnavailable) {
                        TtLogger.debug("[GPS_STATUS_ERROR] !!! No GPS ");
                    }
                    if (permissionBlocked) {
                        TtLogger.debug("[GPS_STATUS_ERROR] !!! No Permission ");
                    }
                    // If neither cause is found, for example only the phone number is missing, the
                    // flag stays false and the causes are checked again next tick.
                    errorReported = gpsUnavailable || permissionBlocked;
                }
            }
            } finally {
                // Reopened even when a check throws, so initialize and shutdown are never left
                // waiting.
                idleSignal.open();
            }
        } catch (Exception e) {
            TtLogger.error(String.format("[STATUS_WORKER_ERROR] !!! %s", e));
        }
    }

    @Override
    public void initialize() {
        TtLogger.debug("[STATUS_START] Start...");
        stopped = false;
        TtLogger.debug("[STATUS_START] wait for recent task...");
        // Waits for a check from a previous thread to finish before a new loop thread starts.
        idleSignal.block();
        TtLogger.debug("[STATUS_START] wait for recent task... done");
        Thread loop = new Thread(this::runLoop);
        threadRef.set(loop);
        loop.start();
        // Cleared after the new thread starts, so the first ticks of the new run report causes
        // again.
        errorReported = false;
        TtLogger.debug("[STATUS_START] Start... Done");
    }

    @Override
    public void shutdown() {
        TtLogger.debug("[STATUS_STOP] Stop... ");
        try {
            // Set before waiting so the loop exits after its current check instead of sleeping
            // again.
            stopped = true;
            Thread worker = threadRef.get();
            if (worker != null) {
                idleSignal.block();
                worker.interrupt();
                // Clearing the reference makes a second shutdown do nothing.
                threadRef.set(null);
            }
        } catch (Exception e) {
            TtLogger.error(String.format("[STATUS_STOP_ERROR] !!! %s", e));
        }
        TtLogger.debug("[STATUS_STOP] Stop... Done");
    }

    public boolean isGpsEnabled() {
        LocationManager locationManager = (LocationManager) service
                .getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
        // Queried on every call rather than cached, so each poll sees the current provider state.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
