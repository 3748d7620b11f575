/*
 * Turns batches of EldRecord objects into unidentified-driving events on the IntentService worker
 * thread. Each StartDriving record opens an event. A later StopDriving or StopEngine record closes
 * it, filling in end values and a distance taken from the odometer difference. Closed events
 * collect in pendingEvents until the whole batch is parsed. They are then passed to the app's use
 * case, ServiceController is notified, and, for a BlueFire adapter, the device records are
 * deleted. The open event, start odometer and last location are fields, so a start and its stop
 * are paired in record order.
 */
package com.ut.eld.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ut.eld.App;
import com.ut.eld.api.model.UnidentifiedDrivingEvent;
import com.ut.eld.data.UserData;
import com.ut.eld.shared.DateTimeUtil;
import com.ut.eld.shared.Logger;
import com.ut.eld.shared.Pref;

import eld.adapter.AdapterState;
import eld.adapter.AdapterType;

import bluefire.BluefireData;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.record.EldRecord;
import app.record.RecordType;

import app.notification.ForegroundServiceNotifications;

import org.joda.time.base.BaseDateTime;

public class EldRecordsService extends IntentService {
    private static final String TAG = EldRecordsService.class.getSimpleName();
    /**
     * Event opened by the latest StartDriving record; null when no event is open.
     */
    @Nullable
    private UnidentifiedDrivingEvent currentEvent = null;
    /**
     * Set in onCreate only when the application is an App, and nulled in onDestroy, so every use
     * checks for null.
     */
    @Nullable
    public App app;
    /**
     * Set by the first handled intent and cleared only in onDestroy; while it is true,
     * onHandleIntent rejects further intents.
     */
    private boolean handlingIntent;
    @Nullable
    private Location lastLocation;
    /**
     * Odometer reading at StartDriving. Zero means unknown and turns off the odometer-based
     * distance.
     */
    private float startOdometer = 0;

    /**
     * Closed events awaiting sync; cleared after every syncPendingEvents call.
     */
    @NonNull
    private List<UnidentifiedDrivingEvent> pendingEvents = new ArrayList<>();

    public EldRecordsService() {
        super(TAG);
    }

    private float calculateDistance(long startTimeMillis, long endTimeMillis) {
        return 0.0f;
    }

    /**
     * Expects "lat,lon". For example, " 12.5 , -7.25" is trimmed to latitude 12.5 and longitude
     * -7.25. Input without a comma or with a non-numeric part throws inside the try and yields
     * null.
     */
    @Nullable
    private Location parseLocation(@NonNull String coordinates) {
        if (TextUtils.isEmpty(coordinates)) return null;
        Location location = null;
        try {
            String[] locs = coordinates.split(",");
            String lat = locs[0];
            String lon = locs[1];
            //make cleanup
            lat = lat.trim();
            lon = lon.trim();
            if (location == null) {
                location = new Location("");
            }
            location.setLatitude(Double.valueOf(lat));
            location.setLongitude(Double.valueOf(lon));
        } catch (Exception e) {
            //malformed coordinates
            return null;
        }

        return location;
    }

    public static float roundToTwoDecimals(float value) {
        // BigDecimal.valueOf widens the float to double first; HALF_UP at scale 2 then turns
        // 3.14159f into 3.14.
        BigDecimal bd = BigDecimal.valueOf(value);
        bd = bd.setScale(2, RoundingMode.HALF_UP);
        return bd.floatValue();
    }

    @NonNull
    private String orEmpty(@Nullable String input) {
        // Maps both null and "" to "".
        return TextUtils.isEmpty(input) ? "" : input;
    }

    private void logDriving(@Nullable String msg) {
        Logger.logToFileDriving(TAG, "" + msg);
    }

    private void logError(@Nullable String msg) {
        Logger.e(TAG, "[UNIDENTIFIED]" + msg);
        Logger.logToFileDriving(TAG + "::[ERROR]::", "" + msg);
    }

    /**
     * Always calls onEventsProcessed once. onNoEvents is called only for an empty list. When app
     * is null the use case is skipped, but the list is still cleared.
     */
    private void syncPendingEvents() {
        logDriving("[logUnidentifiedDriving] :: [START]");
        if (!pendingEvents.isEmpty()) {
            Logger.logToFileDrivingUnidentified("EldRecordsService", "SYNC " + pendingEvents.size() + " items");
            if (app != null) {
                app.unidentifiedDrivingUseCase.process(pendingEvents);
            }
            ServiceController.onEventsProcessed(this);
        } else {
            Logger.logToFileDrivingUnidentified("EldRecordsService", "NO EVENTS TO SYNC");
            ServiceController.onEventsProcessed(this);
            ServiceController.onNoEvents(this);
        }
        // With a BlueFire adapter, the device's records are deleted after every batch, whether or
        // not it produced events.
        if (AdapterType.BlueFire == AdapterState.INSTANCE.getAdapterType()) {
            DevicesService.deleteEldRecords(this);
        }
        pendingEvents.clear();
        logDriving("[logUnidentifiedDriving] :: [DONE]");
    }

    private void parseEldRecords(@NonNull ArrayList<?> records) {
        Logger.logToFileDrivingUnidentified("EldRecordsService", "parseEldRecords" + records.size());
        boolean unidentificationException = false;
        // -1 means no current vehicle. The stored selection is then parsed as a fallback, and a
        // non-numeric value leaves the id at -1.
        long currentVehicleId = UserData.INSTANCE.getCurrentVehicleId();
        if (currentVehicleId == -1) {
            //fallback impl here
            String vehId = Pref.getSelectedVehicleId();
            if (!TextUtils.isEmpty(vehId)) {
                try {
                    long parsedVehId = Long.parseLong(vehId);
                    currentVehicleId = parsedVehId;
                } catch (NumberFormatException e) {
                    Logger.logToFileNew(TAG, "parseEldRecords: NFE " + e);
                }
            }
        }

        // If the id is still -1, the whole batch is skipped: no events are built, nothing is
        // synced and ServiceController is not notified.
        if (currentVehicleId == -1) {
            Logger.logToFileNew(TAG, "WRONG VEHICLE ID: -1");
            unidentificationException = true;
        }


        if (!unidentificationException) {
            for (Object rec : records) {
                if (rec instanceof EldRecord) {
                    EldRecord record = (EldRecord) rec;
                    // Records without a time are logged and skipped.
                    if (record.hasTime()) {
                        RecordType type = record.getType();
                        BaseDateTime recordTime = record.getTime();
                        Logger.logToFileDrivingUnidentified("EldRecordsService", "parseEldRecords " + record);
                        String coordinates = "";
                        Location location = null;
                        // Coordinates are kept only when non-empty. A parse failure leaves
                        // location null, so both the location label and the location-based
                        // fallback are skipped.
                        if (!TextUtils.isEmpty(record.coordinates)) {
                            coordinates = orEmpty(record.coordinates);
                            location = parseLocation(coordinates);
                        }
                        // reverse geocode the coordinates into a location label
                        String locationLabel = "";
                        if (location != null && app != null) {
                            Location finalLocation = location;
                            locationLabel = app.reverseGeocodeProvider.reverseGeocode(finalLocation);
                        }

                        float odometer = record.odometer;
                        float engineHours = record.engineHours;
                        // Only records strictly earlier than the current UTC time are used; later
                        // ones are logged as future events.
                        if (recordTime.getMillis() < DateTimeUtil.utcNow().getMillis()) {
                            // A second StartDriving replaces an open event without syncing it. For
                            // example, Start, Start, Stop yields a single event that begins at the
                            // second start.
                            if (type == RecordType.StartDriving) {
                                currentEvent = null;
                                currentEvent = new UnidentifiedDrivingEvent();
                                currentEvent.setDriverId(UserData.INSTANCE.getDriverId());
                                currentEvent.setStartTime(recordTime.getMillis());
                                currentEvent.setOdometerStart(odometer);
                                currentEvent.setEngineHoursStart(engineHours);
                                currentEvent.setCoordinatesStart(coordinates);
                                currentEvent.setLocationFrom(locationLabel);
                                currentEvent.setId(UUID.randomUUID().toString());
                                currentEvent.setVehicleDisplayId(Pref.getVehicleName());
                                currentEvent.setVehicleInternalId(currentVehicleId);
                                currentEvent.setType(UnidentifiedDrivingEvent.Type.Unidentified);
                                currentEvent.setDriverId(UserData.INSTANCE.getDriverId());
                                lastLocation = location;
                                startOdometer = odometer;
                            } else if (type == RecordType.StopDriving || type == RecordType.StopEngine) {
                                if (currentEvent != null) {
                                    currentEvent.setEndTime(recordTime.getMillis());
                                    currentEvent.setOdometerEnd(odometer);
                                    currentEvent.setEngineHoursEnd(engineHours);
                                    currentEvent.setLocationTo(locationLabel);
                                    currentEvent.setCoordinatesEnd(coordinates);
                                    //calculate distance, set it to event.

                                    float distance = 0;
                                    // Both readings must be non-zero and increasing. For example,
                                    // a start of 1000.0 and an end of 1012.5 give 12.5. With
                                    // BlueFire, that value is multiplied by the adapter's odometer
                                    // multiplier and rounded to two decimals.
                                    if (odometer != 0 && startOdometer != 0 && odometer > startOdometer) {
                                        distance = (odometer - startOdometer);
                                        if (AdapterType.BlueFire == AdapterState.INSTANCE.getAdapterType()) {
                                            distance = distance * BluefireData.INSTANCE.getOdometerMultiplier();
                                            distance = roundToTwoDecimals(distance);
                                        }
                                        currentEvent.setDistance(distance);
                                        Logger.logToFileDrivingUnidentified("EldRecordsService", "distance" + distance);
                                    } else {
                                        // Fallback when the odometer cannot be used. Without both
                                        // locations, the event keeps its distance unset.
                                        if (lastLocation != null && location != null) {
                                            distance = calculateDistance(lastLocation.getTime(), location.getTime());
                                            currentEvent.setDistance(distance);
                                            logDriving("[ParseEldRecords] [DISTANCE] :: calculated Approximate: " + distance);
                                        } else {
                                            logDriving("[ParseEldRecords] lastLocation: " + (lastLocation != null) + "| currentLocation: " + (location != null));
                                        }
                                    }
                                    //add to sync set
                                    pendingEvents.add(currentEvent);
                                    Logger.logToFileDrivingUnidentified("EldRecordsService", "VALID EVENT " + currentEvent);
                                    //reset for the next event
                                    lastLocation = null;
                                    startOdometer = 0;
                                    currentEvent = null;
                                } else {
                                    logError("[ParseEldRecords] parseEldRecords :: no StartDriving Event");
                                }
                            }
                        } else {
                            logError("[ParseEldRecords] EVENT from the future :: " + recordTime + " " + record);
                        }
                    } else {
                        logDriving("Invalid record (time NULL): " + rec);
                    }
                } else {
                    logDriving("Wrong Instance, Cast error.");
                }
            }
            // Runs once per batch, after every record has been parsed. All closed events are
            // synced together and ServiceController is notified once. An empty list triggers
            // none of this.
            if (!records.isEmpty()) {
                syncPendingEvents();
                logDriving("[ParseEldRecords] :: [FINISH]...");
            }
        }
    }

    /**
     * The records travel as a Serializable extra, so every element must be serializable when the
     * intent is built.
     */
    public static void enqueue(@NonNull Context ctx, @NonNull ArrayList<EldRecord> records) {
        Intent intent = new Intent(ctx, EldRecordsService.class);
        intent.putExtra("arg_eld_records", records);
        ctx.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The cast is guarded so that a different Application subclass leaves app null instead of
        // throwing.
        if (getApplication() instanceof App) {
            app = (App) getApplication();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.app = null;
        this.handlingIntent = false;
        logDriving("[onDestroy] :: canceled notification");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent != null) {
            if (!handlingIntent) {
                handlingIntent = true;
                logDriving("onHandleIntent :: start");
                Serializable extra = intent.getSerializableExtra("arg_eld_records");
                // Only the container type is checked here; each element is checked with instanceof
                // in parseEldRecords.
                if (extra instanceof ArrayList) {
                    parseEldRecords((ArrayList<?>) extra);
                    logDriving("onHandleIntent :: done...");
                } else {
                    logError("onHandleIntent :: instanceof false...");
                }
            } else {
                logError("onHandleIntent :: service already started");
            }
        } else {
            logError("onHandleIntent :: received null intent, stopping self...!!!");
            // A null intent carries no records, so the service stops itself.
            stopSelf();
        }
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        // Promotes the service to the foreground on every start command, before the IntentService
        // queues the intent for the worker thread.
        ForegroundServiceNotifications.startForegroundDefault(this);
        logDriving("[onStartCommand] :: started foreground");
        return super.onStartCommand(intent, flags, startId);
    }
}
