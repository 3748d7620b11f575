/*
 * Once a minute on its own thread, starts an upload through UploadingServiceLauncher when pending
 * uploads exist and none is already running. The same start and stop handshake as the other
 * workers applies: idleSignal is closed during each tick, initialize waits for a tick still in
 * progress, and shutdown sets the stop flag, waits for the current tick and then interrupts the
 * sleep.
 */
package app.gps.worker;

import android.os.ConditionVariable;

import com.ut.eld.gpstab.service.TrackerService;

import java.util.concurrent.atomic.AtomicReference;

import app.log.TtLogger;
import app.sync.UploadingServiceLauncher;

/**
 * Ticks once a minute and starts the upload via
 * {@link app.sync.UploadingServiceLauncher} when uploads are pending and
 * no upload is running.
 */
public class SyncWorker extends LocationTracker {

    private final AtomicReference<Thread> threadRef = new AtomicReference<>(null);
    /**
     * Volatile because shutdown writes it on the caller's thread while the loop thread reads it.
     */
    private volatile boolean stopped;
    private final int intervalMs = 60_000;
    /**
     * Open while no tick is running; syncOnce closes it for one tick.
     */
    private final ConditionVariable idleSignal = new ConditionVariable();

    public SyncWorker(TrackerService service) {
        super(service);
        stopped = false;
        // Starts open so the first initialize does not block.
        idleSignal.open();
    }

    private void runLoop() {
        try {
            while (!stopped) {
                try {
                    syncOnce();
                } finally {
                    // Checked before sleeping so a stop during a tick ends the loop without a
                    // further minute's wait.
                    if (!stopped) {
                        Thread.sleep(intervalMs);
                    }
                }
            }
        } catch (InterruptedException e) {
            // Interrupting the sleep is how shutdown ends the loop; the interrupt status is
            // restored.
            TtLogger.info("[SYNC_THREAD_INTERRUPT] Thread interrupted!");
            Thread.currentThread().interrupt();
        }
    }

    private void syncOnce() {
        try {
            idleSignal.close();
            try {
                // A running upload wins over pending uploads: nothing starts while one runs.
                if (UploadingServiceLauncher.isUploadRunning()) {
                    return;
                }
                if (UploadingServiceLauncher.hasPendingUploads()) {
                    UploadingServiceLauncher.startUpload(service);
                }
            } finally {
                // Reopened even on an early return or an exception, so start and stop never wait
                // forever.
                idleSignal.open();
            }
        } catch (Exception e) {
            TtLogger.error(String.format("[SYNC_WORKER_ERROR] !!! %s", e));
        }
    }

    @Override
    public void initialize() {
        TtLogger.debug("[SYNC_START] Start...");
        stopped = false;
        TtLogger.debug("[SYNC_START] wait for recent task...");
        // Waits for a tick from a previous thread to finish before starting a new one.
        idleSignal.block();
        TtLogger.debug("[SYNC_START] wait for recent task... done");
        Thread syncThread = new Thread(this::runLoop);
        threadRef.set(syncThread);
        syncThread.start();
        TtLogger.debug("[SYNC_START] Start... Done");
    }

    @Override
    public void shutdown() {
        TtLogger.debug("[SYNC_STOP] Stop... ");
        try {
            // Set before waiting so the loop stops after the current tick instead of sleeping.
            stopped = true;
            Thread worker = threadRef.get();
            if (worker != null) {
                idleSignal.block();
                worker.interrupt();
                threadRef.set(worker);
            }
        } catch (Exception e) {
            TtLogger.error(String.format("[SYNC_STOP_ERROR] !!! %s", e));
        }
        TtLogger.debug("[SYNC_STOP] Stop... Done");
    }
}
