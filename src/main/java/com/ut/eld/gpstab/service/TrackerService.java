/*
 * A started Android service that runs a fixed set of GPS tasks: a location reader, a location
 * writer, a GPS status worker and a sync worker. The first start that has an intent saves the
 * phone number extra, builds the tasks, makes sure the database exists and initializes each task,
 * then marks itself running. The status worker turns the reader on or off through setReaderState.
 * The writer's callback restarts the reader when location becomes available. On destroy the
 * service stores an empty phone number, shuts down each task, closes the database and drops its
 * foreground notification.
 */
package com.ut.eld.gpstab.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;

import app.data.DatabaseManager;
import app.gps.worker.GpsStatusWorker;
import app.gps.worker.LocationReader;
import app.gps.worker.LocationTracker;
import app.gps.worker.LocationWriterWorker;
import app.gps.worker.SyncWorker;
import app.log.TtLogger;
import app.util.PreferenceStore;

public class TrackerService extends Service {
    /**
     * Becomes true only after a full start, and gates onStartCommand so the tasks are built once;
     * initManagers and onDestroy set it back to false.
     */
    public static volatile boolean running = false;

    /**
     * Static so setGpsTracking can reach the writer without a service instance; null until the
     * first start.
     */
    private static LocationWriterWorker gpsReaderController;

    private LocationReader gpsReader;

    private ArrayList<LocationTracker> tasks;

    private void hideStatusNotification() {
        TtLogger.debug("[STATUS_NOTIFICATION] Hide...");

        stopForeground(true);

        TtLogger.debug("[STATUS_NOTIFICATION] Hide... Done");
    }

    /**
     * If any step in the try throws, the remaining steps there are skipped silently, for example
     * when tasks is still null because no start ran; the notification is hidden either way.
     */
    private void shutdownManagers() {
        try {
            PreferenceStore.savePhoneNumber(this, true, "");
            for (LocationTracker task : tasks) {
                task.shutdown();
            }
            DatabaseManager.closeDatabase();
        } catch (Exception ignored) {
        }
        hideStatusNotification();
    }

    private void initManagers() {
        TtLogger.info(String.format("[INITIALIZE_MANAGERS] %s", "START"));
        running = false;

        // The list order is the order in which startTasks initializes the tasks and
        // shutdownManagers shuts them down.
        tasks = new ArrayList<>();

        gpsReader = new LocationReader(this);
        tasks.add(gpsReader);

        gpsReaderController = new LocationWriterWorker(this, this::handleLocationAvailable);
        tasks.add(gpsReaderController);

        // The status worker gets a callback to switch the reader, and a check for whether the
        // reader's listener has failed.
        tasks.add(new GpsStatusWorker(this,
                TrackerService.this::setReaderState,
                LocationReader::isListenerFailed));
        tasks.add(new SyncWorker(this));

        TtLogger.info("[SERVICE] Service created");
    }

    private void startTasks() {
        // The database must exist before any task initializes, since the tasks run against it.
        if (DatabaseManager.getInstance(this) == null) {
            DatabaseManager.initialize(this.getApplicationContext());
        }
        for (LocationTracker task : tasks) {
            task.initialize();
        }
    }

    private void handleLocationAvailable(Boolean locationAvailable) {
        // The reader restarts only when location is available and tracking has not been stopped; a
        // null Boolean would throw on unboxing.
        if (locationAvailable && !gpsReader.isStopped()) {
            gpsReader.restart();
        }
    }

    private void setReaderState(Boolean isActive) {
        try {
            if (isActive) {
                TtLogger.info("[SERVICE]");
                TtLogger.info("[SERVICE] START GPS TRACKING");
                TtLogger.info("[SERVICE]");
                // The writer is marked dirty before the reader starts, so it reacts to the fresh
                // tracking session.
                gpsReaderController.markDirty();

                gpsReader.start();

            } else {
                TtLogger.info("[SERVICE]");
                TtLogger.info("[SERVICE] STOP GPS TRACKING");
                TtLogger.info("[SERVICE]");

                gpsReader.shutdown();

            }
        } catch (Exception e) {
            // Errors are logged here and not passed back to the status worker that called this
            // method.
            TtLogger.error(String.format("[SERVICE_ERROR] !!! Set reader state '%s' error: %s", isActive ? "START" : "STOP", e));
        }
    }

    /**
     * A static entry point for other code; it does nothing before the first start has created the
     * writer.
     */
    public static void setGpsTracking(boolean enabled) {
        if (gpsReaderController != null)
            gpsReaderController.notifyDataAvailable(enabled);
    }

    @Override
    public IBinder onBind(Intent intent) {
        TtLogger.info("[SERVICE] Bind");
        // Binding is not supported; the service is used only through start commands.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public void onDestroy() {
        TtLogger.info("[SERVICE] Destroy service");
        shutdownManagers();
        running = false;
        TrackerState.isStopped = true;

        super.onDestroy();
    }

    /**
     * Called by the android os when the service is started.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        TtLogger.info(String.format("[SERVICE_START] Service initNotificationManager command... %s", flags == 1 ? "RETRY" : ""));

        // A null intent or an extra start while already running only delegates to the base class,
        // keeping the existing tasks.
        if (!running && intent != null) {
            TtLogger.info(String.format("[SERVICE_START] phone number... %s", intent.getStringExtra("arg_phone_no")));
            PreferenceStore.savePhoneNumber(this, true, intent.getStringExtra("arg_phone_no"));
            initManagers();
            startTasks();
            super.onStartCommand(intent, flags, startId);

            TtLogger.info("[SERVICE_START_DONE] Service initNotificationManager command... Done");
            running = true;
            TrackerState.isStopped = false;
            // If the process is killed, the system restarts the service and delivers the last
            // intent again, so the phone number extra is available for a fresh init.
            return Service.START_REDELIVER_INTENT;
        } else {
            return super.onStartCommand(intent, flags, startId);
        }
    }
}
