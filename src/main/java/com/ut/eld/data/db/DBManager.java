/*
 * Stores and reads the app's Realm data: per-driver history days with their DVIRs and signatures,
 * GPS locations, driver profiles, vehicles, co-drivers and device settings. Most queries are
 * scoped to the current driver through the id from Pref. Most methods work on a Realm the caller
 * owns. Some wrap their writes in executeTransaction, while clearHistory, doCleanUp and
 * saveManualUrl write directly and so need the caller to hold an open write transaction. The async
 * and static helpers open the default Realm themselves, close it in finally, and hand back
 * detached copies, so results stay usable after the instance is closed.
 */
package com.ut.eld.data.db;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.ut.eld.App;
import com.ut.eld.adapters.bluelink.settings.BlueLinkSettings;
import com.ut.eld.api.model.CoDriverItem;
import com.ut.eld.api.model.DVIR;
import com.ut.eld.api.model.DriverInfo;
import com.ut.eld.api.model.DriverStatus;
import com.ut.eld.api.model.ELDLocation;
import com.ut.eld.api.model.HistoryDay;
import com.ut.eld.api.model.ManualBaseUrl;
import com.ut.eld.api.model.SpbSegment;
import com.ut.eld.api.model.VehicleAssignment;
import com.ut.eld.shared.DateTimeUtil;
import com.ut.eld.shared.Logger;
import com.ut.eld.shared.Pref;
import com.ut.eld.threading.BackgroundTask;
import com.ut.eld.view.tab.signredesign.data.model.Sign;
import com.ut.eld.view.vehicle.data.model.VehicleToConfirm;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Stateless singleton; every method works only on the Realm it is given or opens itself, plus
 * values read from Pref.
 */
public class DBManager {

    private static final String TAG = DBManager.class.getSimpleName();

    private DBManager() {
    }

    /**
     * Holder idiom: INSTANCE is created the first time getInstance touches Holder, and class
     * initialization makes that creation thread-safe without locking.
     */
    private static class Holder {
        static final DBManager INSTANCE = new DBManager();
    }

    public static DBManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Upserts a DVIR into the selected day. The match is by uniqueId when that is non-empty,
     * otherwise by offlineId. A matching row is deleted before the new copy is appended, so each
     * id stays in the day's list once.
     */
    public void saveOrUpdateDvir(@NonNull final Realm realm, @NonNull final DVIR dvir) {
        realm.executeTransaction(realm1 -> {
            // Runs inside the transaction, so a missing day is created in place here rather than
            // in a separate commit.
            final HistoryDay historyDayForDate = getHistoryDayForDate(realm, App.getSelectedDateString());

            final DVIR dvirForSearch;
            // DVIRs still waiting for a server id carry only an offline id, so that key is used as
            // the fallback.
            if (!TextUtils.isEmpty(dvir.getUniqueId())) {
                dvirForSearch = historyDayForDate.getDvirs().where()
                        .equalTo("uniqueId", dvir.getUniqueId()).findFirst();
            } else {
                dvirForSearch = historyDayForDate.getDvirs().where()
                        .equalTo("offlineId", dvir.getOfflineId()).findFirst();
            }

            if (dvirForSearch != null) {
                RealmObject.deleteFromRealm(dvirForSearch);
                historyDayForDate.getDvirs().add(realm1.copyToRealm(dvir));
            } else {
                historyDayForDate.getDvirs().add(realm1.copyToRealm(dvir));
            }
        });
    }

    private static final String DB_DATE_KEY_PATTERN = "yyyy-MM-dd";

    /**
     * Builds a day key in the same four-digit-year, two-digit-month, two-digit-day form used for
     * HistoryDay.date. A null input gives an empty key, which is used only for logging.
     */
    @NonNull
    private String dateTimeToStringKey(@Nullable final DateTime dateTime) {
        if (dateTime == null) {
            return "";
        }
        return dateTime.toString(DB_DATE_KEY_PATTERN);
    }

    /**
     * Short-circuits in order: DVIRs first, then signatures, then vehicle assignments. doCleanUp
     * relies on this check so unsent data is never removed.
     */
    public boolean hasNotSyncedData(@NonNull final Realm realm) {
        return hasNotSyncedDvirs(realm) || hasNotSyncedSigns(realm) || hasNotSyncedAssignments(realm);
    }

    public boolean hasUnidentifiedDrivingEventForDay(@NonNull final Realm realm, @NonNull final DateTime forDate) {
        return false;
    }

    public void insertLocation(@NonNull final Realm realm, @NonNull ELDLocation location) {
        realm.executeTransaction(realm1 -> {
            ELDLocation locationRealm = realm1.copyToRealm(location);
        });
    }

    /**
     * Deletes at most one day, the first one that matches both the current driver and the key. A
     * missing key is silently ignored, and a deletion is logged.
     */
    private void removeHistoryDayByKey(
            @NonNull final Realm realm,
            @NonNull final String key
    ) {
        final HistoryDay historyDay =
                realm.where(HistoryDay.class)
                        .equalTo("driverId", Pref.getDriverId())
                        .equalTo("date", key).findFirst();
        if (historyDay != null && RealmObject.isManaged(historyDay)) {
            RealmObject.deleteFromRealm(historyDay);
            logCleanUp("[DELETE_HISTORY_DAY] :: " + key + " deleted!");
        }
    }

    private boolean hasNotSyncedDvirs(@NonNull final Realm realm) {
        // Link query: matches a day when at least one DVIR in its list has needsSync set, so one
        // pending DVIR is enough.
        final RealmResults<HistoryDay> historyDays = realm
                .where(HistoryDay.class)
                .equalTo("driverId", Pref.getDriverId())
                .equalTo("dvirs.needsSync", true)
                .findAll();
        return !historyDays.isEmpty();
    }

    private boolean hasNotSyncedSigns(@NonNull final Realm realm) {
        // Matches days whose linked signature object has needSync set; days without a signature
        // never match.
        final RealmResults<HistoryDay> historyDays = realm
                .where(HistoryDay.class)
                .equalTo("driverId", Pref.getDriverId())
                .equalTo("signature.needSync", true)
                .findAll();
        return !historyDays.isEmpty();
    }

    private boolean hasNotSyncedAssignments(@NonNull final Realm realm) {
        final RealmResults<VehicleAssignment> results = realm
                .where(VehicleAssignment.class)
                .equalTo("driverId", Pref.getDriverId())
                .equalTo("needSync", true)
                .findAll();
        return !results.isEmpty();
    }

    /**
     * Convenience overload that also removes driver info.
     */
    public void clearHistory(@NonNull Realm realm, boolean forCurrentDriver) {
        clearHistory(realm, forCurrentDriver, true);
    }

    /**
     * Deletes days, vehicle assignments and SPB segments, plus driver info when withDriverInfo is
     * set. Passing forCurrentDriver as false wipes these tables for all drivers. There is no
     * transaction here, so the caller must already be in a write transaction.
     */
    public void clearHistory(@NonNull final Realm realm, boolean forCurrentDriver,
                             boolean withDriverInfo) {
        RealmQuery<HistoryDay> dayRealmQuery = realm.where(HistoryDay.class);

        if (forCurrentDriver) {
            dayRealmQuery.equalTo("driverId", Pref.getDriverId());
        }
        final RealmResults<HistoryDay> historyDays = dayRealmQuery.findAll();

        Logger.d(TAG, "[CLEAR_DATA] :: [DAY] :: before -> " + historyDays.size());
        historyDays.deleteAllFromRealm();
        Logger.d(TAG, "[CLEAR_DATA] :: [DAY] :: after -> " + historyDays.size());

        if (withDriverInfo) {
            final RealmQuery<DriverInfo> driverInfoQuery = realm.where(DriverInfo.class);
            // For the current driver only the first matching DriverInfo is removed. Without a
            // driver filter every row is removed.
            if (forCurrentDriver) {
                driverInfoQuery.equalTo("driverId", Pref.getDriverId());
                final DriverInfo infoForCurrentDriver = driverInfoQuery.findFirst();
                if (infoForCurrentDriver != null) {
                    Logger.d(TAG, "[CLEAR_DATA] :: [DRIVER_INFO] :: after -> " + infoForCurrentDriver);
                    RealmObject.deleteFromRealm(infoForCurrentDriver);
                }
            } else {
                final RealmResults<DriverInfo> driverInfos = driverInfoQuery.findAll();
                if (!driverInfos.isEmpty()) {
                    driverInfos.deleteAllFromRealm();
                    Logger.d(TAG, "[CLEAR_DATA] :: [DRIVER_INFO] :: deleted all");
                }
            }
        }

        final RealmQuery<VehicleAssignment> vehicleAssignQuery = realm.where(VehicleAssignment.class);
        if (forCurrentDriver) {
            vehicleAssignQuery.equalTo("driverId", Pref.getDriverId());
        }
        final RealmResults<VehicleAssignment> vehicleAssignments = vehicleAssignQuery.findAll();

        Logger.d(TAG, "[CLEAR_DATA] :: [VEHICLE_ASSIGNMENTS] :: before -> " + vehicleAssignments.size());
        vehicleAssignments.deleteAllFromRealm();
        Logger.d(TAG, "[CLEAR_DATA] :: [VEHICLE_ASSIGNMENTS] :: after -> " + vehicleAssignments.size());

        final RealmQuery<SpbSegment> spbSegmentsQuery = realm.where(SpbSegment.class);
        if (forCurrentDriver) {
            spbSegmentsQuery.equalTo("driverId", Pref.getDriverId());
        }
        final RealmResults<SpbSegment> spbSegments = spbSegmentsQuery.findAll();

        Logger.d(TAG, "[CLEAR_DATA] :: [SPB_SEGMENTS] :: before -> " + spbSegments.size());

        spbSegments.deleteAllFromRealm();

        Logger.d(TAG, "[CLEAR_DATA] :: [SPB_SEGMENTS] :: after -> " + spbSegments.size());
    }

    // Returns the managed day for the current driver, creating it when missing.
    @NonNull
    public HistoryDay getHistoryDayForDate(@NonNull final Realm realm,
                                           @NonNull final String date) {
        HistoryDay historyDay = realm
                .where(HistoryDay.class)
                .equalTo("date", date)
                .equalTo("driverId", Pref.getDriverId())
                .findFirst();

        // No row means the date has not been opened yet, so an empty day carrying only the date is
        // persisted and returned.
        if (historyDay == null) {
            Log.d(TAG, "getHistoryDayForDate: day not found");
            final HistoryDay historyDay_ = new HistoryDay();
            historyDay_.setDate(date);
            // Realm rejects nested transactions, so a short one is opened only when the caller is
            // not already inside one. This lets the method serve both plain reads and
            // transactional callers.
            if (!realm.isInTransaction()) {
                realm.beginTransaction();
                historyDay = realm.copyToRealm(historyDay_);
                realm.commitTransaction();
            } else {
                historyDay = realm.copyToRealm(historyDay_);
            }
        } else {
            Log.d(TAG, "getHistoryDayForDate: " + historyDay.getDate());
        }
        return historyDay;
    }

    @NonNull
    public RealmResults<ELDLocation> getLocationsForTimeRange(@NonNull final Realm realm,
                                                              long fromTime,
                                                              long toTime) {
        // Both bounds are inclusive, results are ascending by time, and the returned results stay
        // live and tied to the given Realm.
        return realm
                .where(ELDLocation.class)
                .between("time", fromTime, toTime)
                .findAll()
                .sort("time");
    }

    // Earliest location within one minute either side of the given time.
    @Nullable
    public ELDLocation getLocationForTime(@NonNull final Realm realm, long time) {
        // For time 600000 the window is 540000 to 660000 ms inclusive. Sorting happens before the
        // range filter, so findFirst picks the earliest point in the window.
        final long minusMinute = time - DateTimeUtil.minutesToMillis(1);
        final long plusMinute = time + DateTimeUtil.minutesToMillis(1);

        return realm
                .where(ELDLocation.class)
                .findAll()
                .sort("time")
                .where()
                .between("time", minusMinute, plusMinute)
                .findFirst();
    }

    @WorkerThread
    public List<DriverInfo> getAllDriversSync(@NonNull final Realm realm) {
        // Detached list of every stored driver, with no driver filter.
        return realm.copyFromRealm(realm.where(DriverInfo.class).findAll());
    }

    /**
     * Returns a detached copy, so callers may change it without a transaction. It returns null
     * when no row has that driverId.
     */
    @Nullable
    public DriverInfo getDriverInfoByInternalIdFromDbSync(@NonNull final Realm realm,
                                                          @Nullable final String driverId) {
        final DriverInfo infoByDriverId = realm
                .where(DriverInfo.class)
                .equalTo("driverId", driverId)
                .findFirst();
        if (infoByDriverId != null) {
            return realm.copyFromRealm(infoByDriverId);
        }
        return null;
    }

    /**
     * Same lookup but returns the live managed object; changing it needs a write transaction on
     * the same Realm.
     */
    @Nullable
    public DriverInfo getDriverInfoByInternalIdFromDbSyncManaged(@NonNull final Realm realm,
                                                                 @Nullable final String driverId) {
        return realm
                .where(DriverInfo.class)
                .equalTo("driverId", driverId)
                .findFirst();
    }

    /**
     * Returns a managed object, unlike the internal-id lookup above.
     */
    @Nullable
    public DriverInfo getDriverInfoByDisplayIdFromDbSync(@NonNull final Realm realm,
                                                         @Nullable final String driverDisplayId) {
        return realm
                .where(DriverInfo.class)
                .equalTo("displayId", driverDisplayId)
                .findFirst();
    }

    @Nullable
    public DriverInfo getDriverInfoByCredentialsSync(@NonNull final Realm realm,
                                                     @Nullable final String login,
                                                     @Nullable final String password) {
        // Missing credentials give null before any query runs.
        if (login == null || password == null) {
            return null;
        }
        // Filters by user name first and then by password within those results; the first match
        // wins.
        return realm
                .where(DriverInfo.class)
                .equalTo("userName", login)
                .findAll()
                .where()
                .equalTo("password", password)
                .findFirst();
    }

    // Keeps locally stored preferences of the driver when saving fresh driver info.
    @Nullable
    public DriverInfo copyOrUpdateDriverInfo(@NonNull final Realm realm,
                                             @NonNull final DriverInfo driverInfo) {
        // Falls back to the display id when the internal id is not found locally.
        DriverInfo dbData = getDriverInfoByInternalIdFromDbSync(realm, driverInfo.getDriverId());
        if (dbData == null) {
            dbData = getDriverInfoByDisplayIdFromDbSync(realm, driverInfo.realmGet$displayId());
            Logger.logToFileNew(TAG, "copyOrUpdateDriverInfo :: info by internal id " + driverInfo.getDriverId() + " not found. Try to fetch by display id " + driverInfo.realmGet$displayId());
            Logger.logToFileNew(TAG, "copyOrUpdateDriverInfo :: by display id -> " + dbData);
        }
        Logger.d(TAG, "copyOrUpdateDriverInfo :: dbData -> " + dbData);

        final DriverInfo infoForSaving = dbData;

        realm.executeTransaction(realm1 -> {
            // The incoming object overwrites the stored row, so settings kept only on the device,
            // such as vehicle choice, sound, adapter flags, PC mode, display id and password, are
            // copied onto it first.
            if (infoForSaving != null) {
                driverInfo.realmSet$selectedVehicleName(infoForSaving.realmGet$selectedVehicleName());
                driverInfo.realmSet$highlightViolations(infoForSaving.realmGet$highlightViolations());
                driverInfo.realmSet$selectedVehicleId(infoForSaving.realmGet$selectedVehicleId());
                driverInfo.realmSet$soundOn(infoForSaving.realmGet$soundOn());
                driverInfo.realmSet$useAutodetectOdometer(infoForSaving.realmGet$useAutodetectOdometer());
                driverInfo.realmSet$use6pin(infoForSaving.realmGet$use6pin());
                driverInfo.realmSet$useVNA2(infoForSaving.realmGet$useVNA2());
                driverInfo.realmSet$useOBD2(infoForSaving.realmGet$useOBD2());
                driverInfo.realmSet$useDiagnosticModeIOSiX(infoForSaving.realmGet$useDiagnosticModeIOSiX());
                driverInfo.realmSet$useAutoUpdateFirmware(infoForSaving.realmGet$useAutoUpdateFirmware());
                driverInfo.realmSet$displayId(infoForSaving.realmGet$displayId());
                driverInfo.setPassword(infoForSaving.getPassword());

                driverInfo.realmSet$isPcModeEnabled(infoForSaving.realmGet$isPcModeEnabled());
                Logger.d(TAG, "copyOrUpdateDriverInfo :: updated values");
            }
            // copyToRealmOrUpdate upserts by primary key. The method returns the argument object
            // with those merged values, not the managed row.
            realm1.copyToRealmOrUpdate(driverInfo);
        });
        return driverInfo;
    }

    /**
     * Does nothing when the current driver has no stored DriverInfo.
     */
    public static void updatePassword(@NonNull final Realm realm, @NonNull final String newPassword) {
        realm.executeTransaction(realm1 -> {
            DriverInfo realmDriverInfo = realm.where(DriverInfo.class)
                    .equalTo("driverId", Pref.getDriverId())
                    .findFirst();
            if (realmDriverInfo != null) {
                realmDriverInfo.setPassword(newPassword);
            }
        });
    }

    @NonNull
    public RealmResults<VehicleToConfirm> getVehiclesToConfirmFromDbSync(@NonNull final Realm realm, @NonNull final String driverId) {
        // Hides rows marked deleted. Sorting descending on isSelected puts selected vehicles
        // (true) before unselected ones.
        RealmResults<VehicleToConfirm> vehicleToConfirms = realm
                .where(VehicleToConfirm.class)
                .equalTo("driverId", driverId)
                .findAll();
        return vehicleToConfirms
                .where()
                .notEqualTo("isDeleted", true)
                .findAll().sort("isSelected", Sort.DESCENDING);
    }

    /**
     * Searches only the current driver's non-deleted vehicles, so a deleted or foreign vehicle
     * gives null.
     */
    @Nullable
    public VehicleToConfirm getVehicleByInternalId(@NonNull final Realm realm,
                                                   @NonNull final String internalId) {
        RealmResults<VehicleToConfirm> vehiclesToConfirmFromDbSync = getVehiclesToConfirmFromDbSync(realm, Pref.getDriverId());
        return vehiclesToConfirmFromDbSync
                .where()
                .equalTo("internalId", internalId)
                .findFirst();
    }

    private void logCleanUp(@NonNull final String msg) {
        Logger.logToFileNew(TAG, "[CLEANER] :: " + msg);
    }

    // Removes history days and driver statuses older than the given date, unless unsynced data exists.
    public void doCleanUp(@NonNull final Realm realm, @Nullable final DateTime cleanUpEndDate) {
        // A null end date means there is nothing to clean.
        if (cleanUpEndDate == null) {
            return;
        }
        // Cleanup is skipped entirely while any DVIR, signature or assignment is still unsynced,
        // so no pending data can be lost.
        if (hasNotSyncedData(realm)) {
            logCleanUp("[ABORT] :: due to not synced data");
            return;
        }
        logCleanUp("cleanUpEndDate " + cleanUpEndDate);
        final short minusDays = 1;
        // Day keys are compared in the home terminal zone. yesterdayDBKey is only written to the
        // log.
        final DateTime localCleanDate = cleanUpEndDate.withZone(DateTimeUtil.getHomeTerminalTimeZone());
        final DateTime yesterdayDate = localCleanDate.minusDays(minusDays);
        final String yesterdayDBKey = dateTimeToStringKey(yesterdayDate);
        // Statuses use the raw end instant, so every status starting before cleanUpEndDate is
        // removed, with no one-day margin.
        final RealmResults<DriverStatus> statuses = realm
                .where(DriverStatus.class)
                .equalTo("driverId", Pref.getDriverId())
                .lessThan("startTime", cleanUpEndDate.getMillis())
                .findAll();
        final RealmResults<HistoryDay> historyDays = realm
                .where(HistoryDay.class)
                .equalTo("driverId", Pref.getDriverId())
                .findAll();
        logCleanUp("[HISTORY_DAY] :: before " + yesterdayDBKey + ". Total size " + historyDays.size());
        List<String> daysForClean = null;
        // Days are compared against one day before the local end. If that end is some day D at
        // 10:00, a day is removed when its date time falls before D-1 at 10:00. Keys are collected
        // first and removed after the loop, so the live results are not changed while being
        // iterated.
        for (final HistoryDay historyDay : historyDays) {
            if (historyDay.getDateTime().isBefore(localCleanDate.minusDays(1))) {
                if (daysForClean == null) {
                    daysForClean = new ArrayList<>();
                }
                daysForClean.add(historyDay.getDate());
            }
        }
        if (daysForClean != null) {
            for (final String dayKey : daysForClean) {
                removeHistoryDayByKey(realm, dayKey);
            }
        }
        logCleanUp("[HISTORY_DAY] :: cleanup done. Left " + historyDays.size());
        logCleanUp("[DRIVER_STATUS] :: start delete " + statuses.size());
        // Like clearHistory, these deletes need the caller's open write transaction.
        statuses.deleteAllFromRealm();
        logCleanUp("[DRIVER_STATUS] :: cleanup done");
    }

    /**
     * Upserts the vehicle list in one transaction. When the current driver already has a row whose
     * internalId equals the incoming vehicleId, the stored odometer and engine hours are kept over
     * the incoming values.
     */
    public static void saveVehicles(@NonNull final Realm realm,
                                    @NonNull final List<VehicleToConfirm> vehicleToConfirms) {
        realm.executeTransaction(realm1 -> {
            for (VehicleToConfirm v : vehicleToConfirms) {
                VehicleToConfirm vehicleToConfirm = realm1.where(VehicleToConfirm.class)
                        .equalTo("driverId", Pref.getDriverId())
                        .equalTo("internalId", v.getVehicleId())
                        .findFirst();
                if (vehicleToConfirm != null) {
                    v.realmSet$odometer(vehicleToConfirm.realmGet$odometer());
                    v.realmSet$engineHours(vehicleToConfirm.realmGet$engineHours());
                }
                realm1.copyToRealmOrUpdate(v);
            }
        });
    }

    /**
     * Copies the current vehicle and session from Pref into the driver's stored profile on a
     * background thread. If the vehicle id or session is empty it returns before starting any
     * work.
     */
    public void saveDriverState() {
        // The Pref values are read on the calling thread, so the task writes this snapshot even if
        // Pref changes before it runs.
        String selectedVehicleId = Pref.getSelectedVehicleId();
        String vehicleName = Pref.getVehicleName();
        String session = Pref.getSessionId();
        String driverId = Pref.getDriverId();

        Logger.d(TAG, "saveDriverState :: begin");
        if (TextUtils.isEmpty(selectedVehicleId) || TextUtils.isEmpty(session)) {
            Logger.d(TAG, "saveDriverState :: selectedVehicleId or session empty: session " + session + " selectedVehicleId " + selectedVehicleId);
            return;
        }
        new BackgroundTask<Void>(() -> {
            // Realm instances are confined to their thread, so the task opens its own instance and
            // closes it in finally.
            final Realm realm = Realm.getDefaultInstance();
            try {
                realm.executeTransaction(realm1 -> {
                    final DriverInfo first = DBManager.getInstance().getDriverInfoByInternalIdFromDbSyncManaged(realm1, driverId);
                    if (first != null) {
                        first.realmSet$selectedVehicleId(selectedVehicleId);
                        first.realmSet$selectedVehicleName(vehicleName);
                        first.realmSet$session(session);
                        Logger.d(TAG, "saveDriverState :: selectedVehicleId " + selectedVehicleId + " " + session + " " + "selectedVehicleName " + vehicleName);
                    }
                });
            } finally {
                if (realm != null) {
                    realm.close();
                }
            }
            return null;
        }, null);
    }

    /**
     * Replaces the whole co-driver list hosted by the current driver: old rows are deleted and the
     * new list is inserted in the same transaction.
     */
    public void saveCoDriversListForDriver(@NonNull final Realm realm, @NonNull List<CoDriverItem> coDrivers) {
        realm.executeTransaction(realm1 -> {
            getCoDriversForHostingDriver(realm1).deleteAllFromRealm();
            realm1.copyToRealm(coDrivers);
        });
    }

    @NonNull
    @WorkerThread
    private RealmResults<CoDriverItem> getCoDriversForHostingDriver(@NonNull Realm realm) {
        return realm.where(CoDriverItem.class)
                .equalTo("hostDriverId", Pref.getDriverId())
                .findAll();
    }

    @NonNull
    @WorkerThread
    public List<CoDriverItem> getCoDriversForHostingDriverNotManaged(@NonNull Realm realm) {
        final RealmResults<CoDriverItem> coDrivers = getCoDriversForHostingDriver(realm);
        if (coDrivers.isEmpty()) {
            return new ArrayList<>();
        }
        return realm.copyFromRealm(coDrivers);
    }

    /**
     * Runs the detached read on a background thread with its own Realm and delivers the list to
     * the callback.
     */
    public void getCoDriversForHostingDriverNotManagedAsync(@NonNull BackgroundTask.Callback<List<CoDriverItem>> callback) {
        new BackgroundTask<>(() -> {
            final Realm realm = Realm.getDefaultInstance();
            try {
               return getCoDriversForHostingDriverNotManaged(realm);
            } finally {
                if (realm != null) {
                    realm.close();
                }
            }
        }, callback);
    }

    /**
     * Opens and closes its own default Realm, so it can be called without one, and upserts the
     * settings by primary key.
     */
    public static void saveBlueLinkSettings(@NonNull final BlueLinkSettings settings) {
        Logger.logToFilDevice(TAG, "StartSaving BlueLinkSettings");
        final Realm realm = Realm.getDefaultInstance();
        try {
            realm.executeTransaction(realm1 -> {
                final BlueLinkSettings s = realm1.copyToRealmOrUpdate(settings);
            });
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        Logger.logToFilDevice(TAG, "Saved BlueLinkSettings");
    }

    /**
     * Returns a detached copy of the first stored URL row, or null when none is stored.
     */
    @Nullable
    public static ManualBaseUrl getManualUrl(@NonNull final Realm realm) {

        final RealmResults<ManualBaseUrl> realmResults = realm
                .where(ManualBaseUrl.class)
                        .findAll();
        Logger.d(TAG, "getManualUrl " + realmResults);

        if (realmResults == null || realmResults.isEmpty()) {
            return null;
        }

        final ManualBaseUrl settings = realmResults.first();

        if (settings != null) {
            return realm.copyFromRealm(settings);
        }
        return null;
    }

    /**
     * Clears every row before inserting, so at most one base URL is stored. The writes need the
     * caller's open transaction.
     */
    public static void saveManualUrl(@NonNull final Realm realm,
                                     @NonNull final String url) {
        realm.where(ManualBaseUrl.class)
                .findAll()
                .deleteAllFromRealm();

        final ManualBaseUrl manualBaseUrl = new ManualBaseUrl();
        manualBaseUrl.realmSet$baseUrl(url);

        realm.copyToRealmOrUpdate(manualBaseUrl);
    }

    @Nullable
    public static com.ut.eld.adapters.bluelink.settings.BlueLinkSettings getBlueLinkSettings(String deviceId) {
        final Realm realm = Realm.getDefaultInstance();
        try {
            final com.ut.eld.adapters.bluelink.settings.BlueLinkSettings blueLinkSettings = realm
                    .where(com.ut.eld.adapters.bluelink.settings.BlueLinkSettings.class)
                    .equalTo("settingsId", deviceId)
                    .findFirst();

            if (blueLinkSettings != null) {
                return realm.copyFromRealm(blueLinkSettings);
            }
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return null;
    }

    @Nullable
    public String getSignature() {
        final Realm realm = Realm.getDefaultInstance();
        String base64 = null;

        final HistoryDay historyDay = getHistoryDayForDate(realm, App.getSelectedDateString());
        Sign sign = historyDay.realmGet$signature();

        if (sign != null) {
            base64 = sign.getSign();
        }
        realm.close();
        return base64;
    }

    /**
     * Looks only in the selected day, and the given id may match either the server uniqueId or the
     * offlineId.
     */
    private DVIR getDvirByID(@NonNull final Realm realm, @NonNull final String dvirId) {
        final HistoryDay historyDay = getHistoryDayForDate(realm, App.getSelectedDateString());
        RealmList<DVIR> dvirs = historyDay.getDvirs();

        return dvirs
                .where()
                .equalTo("uniqueId", dvirId)
                .or()
                .equalTo("offlineId", dvirId)
                .findFirst();
    }

    /**
     * Background lookup that passes the callback a detached DVIR, or null when nothing matches.
     */
    public void getDvirById(@NonNull final String dvirId,
                            @NonNull final BackgroundTask.Callback<DVIR> callback) {
        new BackgroundTask<>(
                () -> {
                            final Realm realm = Realm.getDefaultInstance();
                            try {
                                final DVIR dvir = getDvirByID(realm, dvirId);

                                if (dvir != null) {
                                    return realm.copyFromRealm(dvir);
                                }

                            } finally {
                                if (realm != null) {
                                    realm.close();
                                }
                            }
                            return null;
                        },
                callback);
    }

    /**
     * Uses the given date rather than the app's selected one. DVIRs come back ascending by time,
     * and a day without DVIRs gives an empty list, not null.
     */
    public void getTodayDvirsAsync(@NonNull final String selectedDate,
                                   @NonNull final BackgroundTask.Callback<List<DVIR>> callback) {
        new BackgroundTask<>(() -> {
                    final Realm realm = Realm.getDefaultInstance();
                    try {
                        final HistoryDay historyDay = getHistoryDayForDate(realm, selectedDate);
                        final RealmList<DVIR> dvirs = historyDay.getDvirs();
                            final RealmResults<DVIR> dvirRealmResults = dvirs.sort("time");
                            if (!dvirRealmResults.isEmpty()) {
                                return realm.copyFromRealm(dvirRealmResults);
                            }
                            return new ArrayList<>();
                    } finally {
                        if (realm != null) {
                            realm.close();
                        }
                    }
                },
                callback);
    }
}
