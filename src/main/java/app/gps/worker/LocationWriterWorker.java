/*
 * Runs a writer thread that in each pass uploads up to 10 queued locations, then duty statuses,
 * then check-ins from the database, marks the acknowledged rows done and deletes completed rows.
 * The location response carries tracking period, seconds and meters; these are saved to
 * preferences, the period becomes the base wait between passes, and the listener gets true when
 * any saved setting changed. writerWake governs the wait: opened when a pass sent something, by
 * notifyDataAvailable or by shutdown so the next pass starts at once, and closed otherwise so the
 * wait runs its full interval. workerIdle is closed during a pass so initialize and shutdown wait
 * for it to finish.
 */
package app.gps.worker;

import android.content.Context;
import android.os.ConditionVariable;

import com.ut.eld.R;
import com.ut.eld.gpstab.service.TrackerService;
import com.ut.eld.shared.SyncConfig;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import api.ApiModels;
import api.TrackerApi;
import api.XmlHttpClient;
import app.data.DatabaseManager;
import app.data.model.CheckInState;
import app.data.model.DutyEntity;
import app.data.model.LocationEntity;
import app.log.TtLogger;
import app.util.DateFormatter;
import app.util.PreferenceStore;
import app.util.ResultCallback;

/**
 * Periodically uploads queued records from the local database in batches
 * and applies the tracking settings returned by the server.
 */
public class LocationWriterWorker extends LocationTracker {

    private final ResultCallback<Boolean> listener;
    private Thread thread;
    private final long syncPeriodMs = 10000;
    /**
     * Open while no pass is running; runOnce closes it for one pass.
     */
    private final ConditionVariable workerIdle = new ConditionVariable();
    /**
     * While open, the wait in writeLoop returns at once; while closed, it lasts until the timeout
     * or until another thread opens it.
     */
    private final ConditionVariable writerWake = new ConditionVariable();
    private volatile boolean stopped = true;
    /**
     * Base wait between runs in ms. It is set from the saved tracking period at start and replaced
     * by the server period after each location upload; for example, 2 minutes gives 120,000 ms.
     */
    private long waitMs = 10_000;
    private final TrackerService service2;
    /**
     * True after initialize or markDirty; while true, notifyDataAvailable(false) wakes the writer,
     * and the first pass with an active phone number clears it.
     */
    private volatile boolean notifyPending = true;
    /**
     * Only used to log the real time between passes.
     */
    private long lastRunTime = 0;

    public LocationWriterWorker(TrackerService service, ResultCallback<Boolean> listener) {
        super(service);
        this.service2 = service;
        this.listener = listener;
        // Starts open so the first initialize does not block, and writerWake starts closed so
        // waits run their full timeout.
        workerIdle.open();
        writerWake.close();
    }

    private boolean applySettings(SyncResult result) {
        Context context = service2.getApplicationContext();
        int changeCount = 0;

        // The stored period is kept in milliseconds, so minutes are converted before comparing: 2
        // minutes gives 120,000 ms; with no stored period it is saved whatever the value.
        long nextPeriodMs = result.periodMinutes * 1000L * 60L;
        if (!PreferenceStore.hasTrackingPeriod(context)
                || nextPeriodMs != PreferenceStore.getTrackingPeriodMillis(context)) {
            PreferenceStore.saveTrackingPeriod(context, result.periodMinutes);
            changeCount++;
        }

        // Seconds are compared in milliseconds too, so 5 seconds is checked against 5,000 ms;
        // meters are compared as stored.
        long nextSecondsMs = result.seconds * 1000L;
        if (nextSecondsMs != PreferenceStore.getTrackingSecondsMillis(context)) {
            PreferenceStore.saveTrackingSeconds(context, result.seconds);
            changeCount++;
        }

        if (result.meters != PreferenceStore.getTrackingMeters(context)) {
            PreferenceStore.saveTrackingMeters(context, result.meters);
            changeCount++;
        }

        // True when at least one of the three settings was saved.
        return changeCount > 0;
    }

    /* On success collects the acknowledged ids; otherwise stores a user-facing
     * error for known statuses and passes the status to the callback. */
    private <T extends TrackerApi.IdListResponse> boolean handleResponse(
            T response,
            ArrayList<Long> markedIds,
            ResultCallback<XmlHttpClient.XmlStatus> callback
    ) {
        XmlHttpClient.XmlStatus status = response.getXmlStatus();
        String warningMessage = null;
        TtLogger.info(String.format("[WRITER_REQUEST_RESPONSE] Code: %s", status.toString()));
        if (status == XmlHttpClient.XmlStatus.Ok) {
            // Only the Ok path adds ids and returns true; duty-status and check-in callers then
            // replace these ids with the whole batch.
            markedIds.addAll(response.getIds());
            return true;
        }
        // WrongParameters returns false without saving an error or calling the callback.
        if (status != XmlHttpClient.XmlStatus.WrongParameters) {
            switch (status) {
                case UserNotFound:
                    warningMessage = service2.getResources()
                            .getString(R.string.phone_number_user_not_found_text);
                    break;
                case UserNotActivated:
                    warningMessage = service2.getResources()
                            .getString(R.string.phone_number_user_not_activated_text);
                    break;
                case UnitDisabled:
                    warningMessage = service2.getResources()
                            .getString(R.string.phone_number_unit_disabled_text);
                    break;
                case UserDisabled:
                    warningMessage = service2.getResources()
                            .getString(R.string.phone_number_user_disabled_text);
                    break;
            }
            // Statuses other than the four listed save no error but still reach the callback.
            if (warningMessage != null) {
                TtLogger.info("[WRITER_WARNING] Set last error: " + warningMessage);
                PreferenceStore.saveLastError(
                        service2.getApplicationContext(),
                        warningMessage
                );
            }
            if (callback != null) {
                callback.onResult(status);
            }
        }
        return false;
    }

    /**
     * Passed as the callback for location uploads so error statuses are consumed without further
     * action.
     */
    private static void ignoreResponse(XmlHttpClient.XmlStatus status) {
        // No-op status callback.
    }

    private void writeLoop() {
        lastRunTime = System.currentTimeMillis();
        while (!stopped) {
            try {
                long now = System.currentTimeMillis();
                TtLogger.warn("[WRITER_REAL_PERIOD] ... " + (System.currentTimeMillis() - lastRunTime) + " ms");
                lastRunTime = now;
                // runOnce catches its own exceptions, so the wait below always runs while the
                // worker is not stopped.
                runOnce();
            } finally {
                if (!stopped) {
                    SyncConfig config = SyncConfig.INSTANCE;
                    // The wait is derived from waitMs by SyncConfig; the value logged here comes
                    // from a separate call than the one used for the wait.
                    long currentOffset = config.getRandomSyncInterval(waitMs);
                    TtLogger.debug("[WRITER_BLOCK] wait... " + currentOffset + " ms");
                    long startTime = System.currentTimeMillis();
                    long latestOffset = config.getRandomSyncInterval(waitMs);
                    // Returns early if writerWake is already open or opened during the wait; an
                    // open ConditionVariable stays open, so runOnce decides whether the next wait
                    // blocks.
                    writerWake.block(latestOffset);
                    TtLogger.debug("[WRITER_RELEASE] done... "
                            + currentOffset + " " + (System.currentTimeMillis() - startTime)
                            + "ms");
                }
            }
        }
    }

    private int sendCheckIns()
            throws UnsupportedEncodingException,
            ParserConfigurationException,
            TransformerException {
        ArrayList<CheckInState> checkIns = DatabaseManager.getInstance(service2)
                .getCheckInStates(10);
        // Reads at most 10 rows per pass; a full batch makes runOnce skip the wait, so larger
        // queues drain pass after pass.
        if (checkIns.size() > 0) {
            ArrayList<Long> ids = sendCheckInBatch(checkIns);
            if (ids.size() > 0) {
                DatabaseManager.getInstance(service2).markCheckInsDone(ids);
            }
            // Completed rows are deleted even when this batch marked none.
            DatabaseManager.getInstance(service2).deleteCompletedCheckIns();
            // The count of rows marked done feeds the skip-the-wait decision in runOnce.
            return ids.size();
        }
        return 0;
    }

    private ArrayList<Long> sendCheckInBatch(ArrayList<CheckInState> checkIns)
            throws UnsupportedEncodingException, ParserConfigurationException, TransformerException {
        ArrayList<Long> sentIds = new ArrayList<>();
        String timestamp = DateFormatter.format(new Date());
        String phone = PreferenceStore.getPhoneNumber(service2.getApplicationContext());
        ApiModels.ApiResult result = TrackerApi.checkIn(service2, phone, timestamp, checkIns);
        if (result.getStatus() == ApiModels.ApiStatus.OK) {
            // On an Ok status every check-in in the batch is marked sent, not only the ids the
            // server listed; on any other outcome the list is empty and nothing is marked.
            if (handleResponse((TrackerApi.IdListResponse) result, sentIds, null)) {
                sentIds.clear();
                for (CheckInState state : checkIns) {
                    sentIds.add(state.getId());
                }
            }
        } else {
            // A transport-level failure is only logged; the rows stay queued for the next pass.
            TtLogger.error(String.format("[WRITER_STATE_REQUEST_ERROR] %s", result.getMessage()));
        }
        return sentIds;
    }

    private int sendDutyStatuses()
            throws UnsupportedEncodingException,
            ParserConfigurationException,
            TransformerException {
        ArrayList<DutyEntity> duties = DatabaseManager.getInstance(service2).getDutyStates(10);
        if (duties.size() > 0) {
            // Same flow as check-ins: at most 10 rows, mark sent ids done, delete completed rows,
            // return the count.
            ArrayList<Long> ids = sendDutyStatusBatch(duties);
            if (ids.size() > 0) {
                DatabaseManager.getInstance(service2).markDutyStatusesDone(ids);
            }
            DatabaseManager.getInstance(service2).deleteCompletedDutyStatuses();
            return ids.size();
        }
        return 0;
    }

    private ArrayList<Long> sendDutyStatusBatch(ArrayList<DutyEntity> duties)
            throws UnsupportedEncodingException, ParserConfigurationException, TransformerException {
        ArrayList<Long> sentIds = new ArrayList<>();
        String timestamp = DateFormatter.format(new Date());
        String phone = PreferenceStore.getPhoneNumber(service2.getApplicationContext());
        ApiModels.ApiResult result = TrackerApi.onDuty(service2, phone, timestamp, duties);
        if (result.getStatus() == ApiModels.ApiStatus.OK) {
            // As with check-ins, an Ok status marks every duty status in the batch, replacing the
            // server's id list.
            if (handleResponse((TrackerApi.IdListResponse) result, sentIds, null)) {
                sentIds.clear();
                for (DutyEntity duty : duties) {
                    sentIds.add(duty.getId());
                }
            }
        } else {
            TtLogger.error(String.format("[WRITER_STATE_REQUEST_ERROR] %s", result.getMessage()));
        }
        return sentIds;
    }

    private int sendLocations()
            throws UnsupportedEncodingException,
            ParserConfigurationException,
            TransformerException {
        ArrayList<LocationEntity> locations = DatabaseManager.getInstance(service2)
                .getLocations(10);
        if (locations.size() > 0) {
            SyncResult result = sendLocationsAndFetchSettings(locations);
            try {
                ArrayList<Long> ids = result.ids;
                if (ids.size() > 0) {
                    DatabaseManager.getInstance(service2).markLocationsDone(ids);
                }
                // Unlike the other two queues, locations are marked done using only the ids the
                // server acknowledged.
                DatabaseManager.getInstance(service2).deleteCompletedLocations();
                return ids.size();
            } finally {
                // Runs even if the database calls throw, so the next wait follows this response: a
                // period of 2 minutes gives 120,000 ms, and a failed request keeps the default 1
                // minute, 60,000 ms.
                waitMs = result.periodMinutes * 60L * 1000L;
                // The defaults from a failed request are saved to preferences in the same way as
                // server values.
                if (applySettings(result)) {
                    TtLogger.warn("[WRITER] Settings is changed !");
                    if (listener != null) {
                        listener.onResult(true);
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Carries the acknowledged location ids together with the tracking settings out of one
     * request.
     */
    private static class SyncResult {
        public ArrayList<Long> ids;
        public int periodMinutes;
        public int seconds;
        public int meters;
    }

    private SyncResult sendLocationsAndFetchSettings(ArrayList<LocationEntity> locations)
            throws UnsupportedEncodingException, ParserConfigurationException, TransformerException {
        ArrayList<Long> sentIds = new ArrayList<>();
        // Defaults of 1 minute, 5 seconds and 10 meters are returned unless the response status is
        // Ok.
        int periodMinutes = 1;
        int seconds = 5;
        int meters = 10;
        String timestamp = DateFormatter.format(new Date());
        String phone = PreferenceStore.getPhoneNumber(service2.getApplicationContext());
        ApiModels.ApiResult result = TrackerApi.sendLocations(service2, phone, timestamp, locations);
        if (result.getStatus() == ApiModels.ApiStatus.OK) {
            // An OK result from this call is treated as a thresholds response, which carries both
            // the id list and the settings.
            TrackerApi.ThresholdsResponse thresholds = (TrackerApi.ThresholdsResponse) result;
            if (handleResponse(thresholds, sentIds, LocationWriterWorker::ignoreResponse)) {
                periodMinutes = thresholds.getPeriod();
                seconds = thresholds.getSeconds();
                meters = thresholds.getMeters();
                TtLogger.info(String.format(Locale.US,
                        "[WRITER_REQUEST_RESPONSE] Period: %d", periodMinutes));
                TtLogger.info(String.format(Locale.US,
                        "[WRITER_REQUEST_RESPONSE] Seconds: %d", seconds));
                TtLogger.info(String.format(Locale.US,
                        "[WRITER_REQUEST_RESPONSE] Meters: %d", meters));
            }
        } else {
            TtLogger.error(String.format(Locale.US,
                    "[WRITER_REQUEST_ERROR] %s",
                    result.getMessage()));
        }
        SyncResult data = new SyncResult();
        data.ids = sentIds;
        data.periodMinutes = periodMinutes;
        data.seconds = seconds;
        data.meters = meters;
        return data;
    }

    private void runOnce() {
        boolean hasMoreData = false;
        try {
            // Closed for the whole pass so initialize and shutdown can wait until it ends.
            workerIdle.close();
            try {
                try {
                    TtLogger.debug("[WRITER] run...");
                    // Without an active phone number nothing is sent, hasMoreData stays false and
                    // the next wait runs its full length.
                    if (PreferenceStore.hasActivePhoneNumber(service2.getApplicationContext())) {
                        if (DatabaseManager.getInstance(service2) != null) {
                            // Locations go first, so settings and waitMs are updated before duty
                            // statuses and check-ins are sent.
                            int locationCount = sendLocations();
                            int dutyStatusCount = sendDutyStatuses();
                            int checkInCount = sendCheckIns();
                            TtLogger.debug(String.format(Locale.US, "[WRITER_REQUESTS_DONE] %d %d %d.",
                                    locationCount, dutyStatusCount, checkInCount));
                            // Example: 10 locations acknowledged and no duty statuses or check-ins
                            // gives 10, so the next pass starts without waiting; 0 in total sets a
                            // full wait.
                            long changeCount = locationCount + dutyStatusCount + checkInCount;
                            hasMoreData = changeCount > 0;
                        } else {
                            TtLogger.debug("[WRITER] skip... database is not initialized");
                        }
                        // Cleared only on a pass with an active phone number, so until then
                        // notifyDataAvailable(false) keeps waking the writer.
                        if (notifyPending) {
                            notifyPending = false;
                        }
                    }
                } finally {
                    // Skipped once stopped so the open made by shutdown is not undone.
                    if (!stopped) {
                        if (hasMoreData) {
                            TtLogger.warn("[WRITER_SET_NO_WAIT] no wait");
                            writerWake.open();
                        } else {
                            TtLogger.warn("[WRITER_SET_WAIT] set wait");
                            writerWake.close();
                        }
                    }
                }
                TtLogger.debug("[WRITER] run... done");
            } finally {
                workerIdle.open();
            }
        } catch (Exception e) {
            // Failures from the sends are logged and writerWake closed, so after an error the loop
            // waits a full interval before retrying.
            TtLogger.error(String.format(Locale.US, "[WRITER_WORKER_ERROR] !!! %s", e));
            TtLogger.logStackTrace(e);
            writerWake.close();
        }
    }

    @Override
    public void initialize() {
        TtLogger.debug("[WRITER_START] Start...");
        stopped = false;
        notifyPending = true;
        TtLogger.debug("[WRITER_START] wait for recent task...");
        // Waits for a pass from a previous thread to finish before starting a new one.
        workerIdle.block();
        TtLogger.debug("[WRITER_START] wait for recent task... done");
        workerIdle.open();
        // Closed so the first wait of the new thread is timed rather than skipped.
        writerWake.close();
        Context context = service2.getApplicationContext();
        // Uses the saved tracking period if one exists, otherwise 10,000 ms, until the first
        // location upload replaces it.
        waitMs = PreferenceStore.hasTrackingPeriod(context)
                ? PreferenceStore.getTrackingPeriodMillis(context)
                : 10_000;
        thread = new Thread(this::writeLoop);
        thread.start();
        TtLogger.debug("[WRITER_START] Start... Done");
    }

    @Override
    public void shutdown() {
        TtLogger.debug("[WRITER_STOP] Stop...");
        try {
            // Set first so the loop exits after its current pass.
            stopped = true;
            if (thread != null) {
                // Releases a writer blocked in its wait so it can see the stop flag without
                // waiting out the interval.
                writerWake.open();
                workerIdle.block();
                thread.interrupt();
                // Waits for the writer thread to end before dropping the reference; an exception
                // here is logged and the reference is kept.
                thread.join();
                thread = null;
            }
            TtLogger.debug("[WRITER_STOP] Stop... Done");
        } catch (Exception e) {
            TtLogger.error(String.format("[WRITER_STOP_ERROR] !!! %s", e));
        }
    }

    public void notifyDataAvailable(boolean checkOnly) {
        // checkOnly always wakes the writer; otherwise it wakes only while notifyPending is set.
        if (checkOnly || notifyPending) {
            TtLogger.warn("[NOTIFY_WRITER_FOR_DATA] notify... ");
            writerWake.open();
        }
    }

    /**
     * Lets the next notifyDataAvailable(false) wake the writer again.
     */
    public void markDirty() {
        notifyPending = true;
    }
}
