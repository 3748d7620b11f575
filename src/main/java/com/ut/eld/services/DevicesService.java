/*
 * Runs as a foreground Android service that finds an ELD Bluetooth adapter (BlueFire, IOSiX,
 * WirelessLink or PacificTrack), connects to it and feeds its readings into shared app state. A
 * BLE scanner reports each found device to scannerCallback, which sets up the matching client.
 * Connection changes come back through adapterEventListener or handleBluefireState, and all of
 * them pass through notifyDeviceState, which updates the static deviceState, broadcasts it and
 * informs the app's use cases. IOSiX, WirelessLink and PacificTrack push speed, odometer, engine
 * hours, location and history through dataListener, while a BlueFire link is polled on a 500 ms
 * cycle by watcherRunnable on a background HandlerThread. Readings are range-checked and written
 * to TripState, VehicleStats and eldDataUseCase; history records are filtered, converted to
 * EldRecord and handed to EldRecordsService.
 */
package com.ut.eld.services;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ut.eld.App;
import com.ut.eld.R;
import com.ut.eld._ContextKt;
import com.ut.eld.api.model.ELDLocation;
import com.ut.eld.data.UserData;
import com.ut.eld.data.repository.MacRepo;
import com.ut.eld.shared.AbsService;
import com.ut.eld.shared.DateTimeUtil;
import com.ut.eld.shared.Logger;
import com.ut.eld.shared.Pref;
import com.ut.eld.threading.AppExecutors;
import com.ut.eld.view.BluetoothState;
import com.ut.eld.view.BluetoothStatesReceiver;
import com.ut.eld.view.tab.profile.odometers.OdometersAfterLoginUseCase;
import com.ut.eld.view.tab.profile.odometers.OdometersAfterLoginUseCaseImpl;

import eld.adapter.AdapterScanListener;
import eld.adapter.AdapterState;
import eld.adapter.AdapterType;
import connection.ConnectionState;
import eld.adapter.DeviceConnectionListener;
import eld.adapter.FeatureFlags;
import eld.adapter.LogWriter;

import bluefire.BluefireClient;
import bluefire.BluefireData;

import bluetooth.BluetoothStateValue;

import device.AdapterDevice;

import app.engine.event.DrivingTracker;

import app.eld.TelematicsManager;

import app.gps.worker.LocationReader;
import app.location.LocationServiceMonitor;

import app.record.EldRecord;
import app.record.RecordType;

import app.notification.EldDevicesListener;
import app.notification.TripState;

import pacific.PacificProvider;

import records.CachedRecord;
import records.LocationData;
import records.LocationUtil;
import records.RecordEventType;
import records.RecordFilter;

import scanner.BleScanner;

import duty.DutyStatus;

import telemetry.TelemetryPush;

import toggle.AutoToggleSupport;

import vehicle.DataListener;
import vehicle.DeviceMode;
import vehicle.EngineStateTracker;
import vehicle.MotionState;
import vehicle.VehicleStats;

import wireless.WirelessLinkAdapter;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The service facilitates communication between a Bluetooth LE device and eld logging application.
 */

public class DevicesService extends AbsService {
    private static final String logTag = DevicesService.class.getSimpleName();
    /**
     * Five seconds. It is the watcher's idle interval while not connected, the retry interval
     * after asking a BlueFire client to reconnect, and the wait before BlueFire engine states are
     * accepted.
     */
    private static final long reconnectDelayMillis = DateTimeUtil.secondsToMillis(5);
    /**
     * Static and volatile so other classes and threads read the last state set by
     * notifyDeviceState. It starts at NA, and onPermissionsMissing also sets NA directly, without
     * the side effects that notifyDeviceState runs.
     */
    @NonNull
    public static volatile ConnectionState deviceState = ConnectionState.NA;
    /**
     * Set outside this class; while true, onSpeed replaces every adapter speed with 0 before any
     * tracking or reporting, so no driving is recorded.
     */
    public static volatile boolean forceUpdateLocked = false;
    private EldDevicesListener eldDevicesListener;
    private boolean serviceStarted;
    private BleScanner bleScanner;
    private EngineStateTracker engineStateTracker;
    private TelematicsManager ioSixProvider;
    private PacificProvider pacificProvider;
    private OdometersAfterLoginUseCase odometersAfterLoginUseCase;
    private WirelessLinkAdapter wirelessLinkAdapter;
    private @Nullable BluefireClient bluefireClient;
    private @Nullable HandlerThread watcherThread;
    private @Nullable Handler watcherHandler;
    private BluetoothStatesReceiver bluetoothStatesReceiver;
    /**
     * True means the adapter pushes its own data through dataListener and the watcher only idles.
     * False means BlueFire mode, in which the watcher polls bluefireClient. The BlueFire and 6-pin
     * paths set it false; the other three adapters set it true.
     */
    private boolean waitingForConnection = true;
    private String deviceMac = null;
    private DrivingTracker drivingTracker;
    /**
     * History records buffered by onHistoryRecord until a null record ends the transfer; cleared
     * on each new connection, at the end of a transfer and in onDestroy.
     */
    private final ArrayList<CachedRecord> cachedRecords = new ArrayList<>();
    /**
     * Gate for engine-state and speed readings. It is set false on every connect and disconnect
     * and turned true 5 s after a connection, so values sent in the first seconds of a link are
     * ignored.
     */
    private boolean readyToReceive = false;
    /**
     * Checked only on the first start command of an instance; once a device has been detected or
     * any Connected state applied, onStartCommand starts neither a scan nor 6-pin mode.
     */
    private boolean deviceDetected;
    // In 6-pin (Bluefire) mode polls the client for data; otherwise only keeps rescheduling itself.
    private @Nullable final Runnable watcherRunnable = new Runnable() {
        @Override
        public void run() {
            // Any exception in a pass is logged and swallowed so it does not reach the
            // HandlerThread's looper.
            try {
                if (watcherHandler != null) {
                    // Idle mode: keeps the loop alive, every 500 ms while connected and every
                    // reconnectDelayMillis otherwise, without touching any client.
                    if (waitingForConnection) {
                        watcherHandler.postDelayed(this, deviceState == ConnectionState.Connected
                                ? 500 : reconnectDelayMillis);
                    } else {
                        if (bluefireClient != null) {
                            if (bluefireClient.isConnected()) {
                                bluefireClient.requestData();

                                // The raw speed is scaled by the client's speed factor before use;
                                // for example raw 50 with factor 1.609 gives 80.45.
                                float speed = BluefireData.INSTANCE.getSpeed() * BluefireData.INSTANCE.getSpeedFactor();
                                // The next poll is queued before the readings are handled, so an
                                // exception in the steps below leaves the polling cycle running.
                                watcherHandler.postDelayed(this, 500);

                                // EngineStateTracker turns rpm and scaled speed into an engine
                                // mode and a motion state. Engine modes are applied only after
                                // readyToReceive is set, 5 s after handleBluefireState sees
                                // Connected.
                                engineStateTracker.update(BluefireData.INSTANCE.getRpm(), speed);
                                DeviceMode mode = engineStateTracker.getEngineState();
                                MotionState motionState = engineStateTracker.getMotionState();
                                // A Na mode leaves the current engine state as it is; PowerOff
                                // also zeroes the reported speed before the state change is
                                // logged.
                                if (readyToReceive && mode != DeviceMode.Na) {
                                    if (mode == DeviceMode.PowerOff) {
                                        updateSpeed(0);
                                    }
                                    setEngineState(mode);
                                }

                                // Speed is reported only while the engine is on. InMotion gives
                                // the scaled speed, any other known motion state gives 0, an
                                // unknown state reports nothing, and every mode other than PowerOn
                                // reports 0.
                                if (mode == DeviceMode.PowerOn) {
                                    if (motionState != MotionState.Na) {
                                        updateSpeed(motionState == MotionState.InMotion ? speed : 0);
                                    }
                                } else {
                                    updateSpeed(0);
                                }
                                // The raw odometer is rounded before the distance factor is
                                // applied, so the result can keep a fraction: raw 1234.5 rounds to
                                // 1235, and a factor of 1.609 then gives 1987.115.
                                updateOdometer(roundToInt(BluefireData.INSTANCE.getOdometer()) * BluefireData.INSTANCE.getDistanceFactor());
                                updateEngineHours(BluefireData.INSTANCE.getEngineHours());
                                updateEngineRpm(BluefireData.INSTANCE.getRpm());
                            } else {
                                // Link lost: the client is asked to reconnect, and the next pass
                                // waits reconnectDelayMillis instead of 500 ms.
                                bluefireClient.reconnect();
                                watcherHandler.postDelayed(this, reconnectDelayMillis);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                logError("watcherRunnable :: exception in run " + ex.toString());
            }
        }
    };
    /**
     * Sends the adapter library's log output to Logger; registered with the adapter manager in
     * onCreate.
     */
    private final LogWriter adapterLogListener = Logger::logAdaptersData;
    /**
     * Set first in onDestroy so disconnect callbacks fired during teardown skip the reconnect
     * logic in onDisconnected.
     */
    private boolean isDestroying = false;
    /**
     * updateSpeed sets speedExceeded when a speed above Pref.getSpeed() arrives and sets
     * isSpeedValid for accepted speeds at or below it; this class sets both only to true.
     */
    public boolean speedExceeded = false;
    public boolean isSpeedValid = true;

    /**
     * One thread, so eldDevicesListener receives state changes in the order they happened and off
     * the caller's thread. It is shut down in onDestroy, after which notifyDeviceState stops
     * posting to it.
     */
    private final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    /**
     * Last engine mode applied by setEngineState; comparing against it keeps a repeated mode from
     * logging a second duty event.
     */
    private @NonNull DeviceMode engineState = DeviceMode.Na;
    /**
     * Device from the last scan result. Its isRecent flag drives the reconnect attempt count in
     * onDisconnected, and it is cleared once those attempts run out.
     */
    private @Nullable AdapterDevice currentDeviceInfo = null;
    /**
     * Counts disconnects of a recent device; reset to 0 whenever notifyDeviceState applies
     * Connected.
     */
    private int reconnectAttempts = 0;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Started, never bound: clients send work through intent extras handled in onStartCommand.
        return null;
    }

    private void initBluetoothStatesReceiver() {
        // The receiver is kept for later calls as well: onStartCommand asks it to recheck state,
        // and onDisconnected and destroyAdapters ask it to switch Bluetooth off or on.
        bluetoothStatesReceiver = new BluetoothStatesReceiver(this);
        bluetoothStatesReceiver.registerCallback(this::onBluetoothStateChanged);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logger.d(logTag, "[APP_KILL] :: onLowMemory:");
    }

    /**
     * Builds the scanner, starts the Bluetooth manager and the app state managers, and starts the
     * watcher thread. No scan begins here; onStartCommand chooses between scanning and 6-pin mode.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        app.logAdapter("onCreate " + this);
        log("onCreate" + this);

        // Held for the service's lifetime; the update methods below skip listener calls when it is
        // null.
        eldDevicesListener = app.getEldDevicesListener();

        bleScanner = new BleScanner(this,
                app.getEldBluetoothManager(),
                app.getBluetoothScanResultsRepository(),
                scannerCallback);
        app.getEldBluetoothManager().start();

        app.selectedDateUseCase.initialize();
        app.eldStateManager.start();

        odometersAfterLoginUseCase = new OdometersAfterLoginUseCaseImpl(app,
                app.sessionDataUseCase,
                app.sharedKeyValueStorage,
                app.eldEventsRepository,
                app.timeUseCase);

        initBluetoothStatesReceiver();
        initDrivingJobThread();

        App.getInstance().getAdapterManager().addLogWriter(adapterLogListener);
        // Adapter data is tagged with the driver and vehicle ids read when the service is created;
        // later changes are not picked up by this instance.
        App.getInstance().getAdapterManager().setIds(Pref.getDriverId(), Pref.getSelectedVehicleId());

        engineStateTracker = new EngineStateTracker();
        drivingTracker = new DrivingTracker();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestroying = true;

        app.logAdapter("onDestroy " + this);
        log("onDestroy " + this);

        // Stops the shared Bluetooth manager that onCreate started.
        app.getEldBluetoothManager().stop();
        // onDestroy runs on the main thread; the stop is written to the database off it.
        AppExecutors.INSTANCE.getDiskIO().execute(app.eldStateManager::stop);
        cachedRecords.clear();
        bluetoothStatesReceiver.selfDestroy();

        logToFile("[DEVICES_SERVICE] :: FINISHING.destroy");

        // The watcher is stopped before the clients are released, so no poll runs against a
        // released client.
        destroyDrivingJobThread();
        // Released before invalidate, so the BlueFire case in destroyAdapters finds no client to
        // stop.
        releaseBluefireClient();
        // Resets TripState and VehicleStats and stops the active adapter, which also resets
        // AdapterState.
        invalidate();
        app.logAdapter("DeviceService - onDestroy");
        serviceStarted = false;

        if (wirelessLinkAdapter != null) {
            wirelessLinkAdapter.release();
            wirelessLinkAdapter = null;
        }

        // The IOSiX provider comes from the app, so only release is called on it and the field
        // keeps its reference.
        if (ioSixProvider != null) {
            ioSixProvider.release();
            log("RELEASE ioSixProvider");
        } else {
            log("NULL ioSixProvider");
        }

        if (pacificProvider != null) {
            pacificProvider.release();
            pacificProvider = null;
        }

        if (bleScanner != null) {
            bleScanner.release();
            bleScanner = null;
        }
        // After this, notifyDeviceState no longer posts state changes to eldDevicesListener.
        singleThreadExecutor.shutdown();
        this.setInForeground(false);
        stopForeground(true);
        stopSelf();
    }

    /**
     * Extras sent by the static helpers are handled on every call, before the one-time start
     * logic. With START_REDELIVER_INTENT the system delivers the last intent again if it restarts
     * the service, so its extras are acted on again.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if (intent != null) {
            // Deleting adapter records needs BlueFire mode, where waitingForConnection is false,
            // and an existing client; otherwise the extra is ignored.
            if (intent.hasExtra("arg_delete_adapter_records") && !waitingForConnection) {
                Logger.d(logTag, "onStartCommand :: start delete bluefire records");
                if (bluefireClient != null) {
                    bluefireClient.deleteRecords();
                }
            }

            // Sent by restartBle after permissions are granted; the receiver rechecks the
            // Bluetooth state.
            if (intent.hasExtra("arg_restart_ble")) {
                if (bluetoothStatesReceiver != null) {
                    bluetoothStatesReceiver.checkState();
                }
            }

            if (intent.hasExtra("arg_update_firmware_confirmation")) {
                confirmFirmwareUpdate(intent.getBooleanExtra("arg_update_firmware_confirmation", false));
            }

            if (intent.hasExtra("arg_update_firmware_manually")) {
                // If the extra is not an int, getIntExtra yields -1 and that value is passed on.
                updateFirmwareManually(intent.getIntExtra("arg_update_firmware_manually", -1));
            }

            if (intent.hasExtra("arg_update_settup_enghrs_iosix")) {
                setEngineHoursManually(intent.getIntExtra("arg_update_settup_enghrs_iosix", -1));
            }

            if (intent.hasExtra("arg_update_settup_odometer_iosix")) {
                setOdometerManually(intent.getIntExtra("arg_update_settup_odometer_iosix", -1));
            }
        }

        // Adapter setup runs once per instance, and only while no device has been detected yet.
        if (!serviceStarted) {
            serviceStarted = true;
            if (!deviceDetected) {
                if (Pref.is6PinOn()) {
                    log("onStartCommand :: starting 6pin mode");
                    // The watcher thread started in onCreate is replaced so that exactly one loop
                    // polls; it is destroyed first because init overwrites the thread and handler
                    // fields.
                    destroyDrivingJobThread();
                    initDrivingJobThread();
                    initBluefireClient();
                    setBluefireAutoConnect();
                    // Switches the watcher from idling to polling the BlueFire client.
                    waitingForConnection = false;
                } else {
                    // The scanner finds out which adapter is present and reports it through
                    // scannerCallback.
                    startBleScan(BleScanner.BleScanReason.Na);
                }
            }
        } else {
            log("onStartCommand :: service already started");
        }

        return START_REDELIVER_INTENT;
    }

    /**
     * 600,000 ms, that is 10 minutes of speeds above 10 before updateSpeed stores the current MAC
     * as the vehicle's device.
     */
    int autoDetectTimeoutMillis = 600_000;

    /**
     * Receives scanner events. Each on*DeviceFound handler records type and MAC in AdapterState
     * and on this service, sets up the matching client and connects only when Bluetooth
     * permissions are granted.
     */
    private final AdapterScanListener scannerCallback = new AdapterScanListener() {
        @Override
        public void onAdapterUnavailable() {
            showDeviceUnavailableDialog();
        }

        @Override
        public void onDeviceFound(@NonNull AdapterDevice adapterDevice, @NonNull AdapterType adapterType) {

            // Stored before dispatch so onDisconnected can read isRecent. Adapter types other than
            // the four listed are stored but start no connection.
            currentDeviceInfo = adapterDevice;
            if (adapterType == AdapterType.BlueFire) {
                onBlueFireDeviceFound(adapterDevice.getDevice());
            } else if (adapterType == AdapterType.IOSiX) {
                onIosixDeviceFound(adapterDevice.getDevice());
            } else if (adapterType == AdapterType.WirelessLink) {
                onWirelessDeviceFound(adapterDevice.getDevice());
            } else if (adapterType == AdapterType.PacificTrack) {
                onPacificDeviceFound(adapterDevice.getDevice());
            }
        }

        @Override
        public void onPermissionsMissing() {
            // deviceState is set to NA directly, so none of notifyDeviceState's broadcasts or
            // listener calls happen. FLAG_ACTIVITY_NEW_TASK is needed because the settings screen
            // is started from a Service context, which has no task.
            Logger.logToFilDevice(logTag, "[BluetoothStatesReceiver] Bluetooth Scan and Connect Permission NOT GRANTED");
            deviceState = ConnectionState.NA;
            Toast.makeText(DevicesService.this, getString(R.string.error_no_required_bt_permission), Toast.LENGTH_LONG).show();
            Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
            intent.setFlags(Intent.FLAG_FROM_BACKGROUND);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        @Override
        public void onScanStarted() {
            Logger.logToFilDevice(logTag, "[BluetoothStatesReceiver] [ELD_SCANNER] :: [SCANNING]");
            logToFile("[ELD_SCANNER] :: [SCANNING]");

            // Clears the adapter identity so nothing from the previous device remains while
            // scanning, then reports Scanning.
            AdapterState.INSTANCE.setType(AdapterType.None);
            AdapterState.INSTANCE.setDeviceName("");
            AdapterState.INSTANCE.setMac(null);
            notifyDeviceState(ConnectionState.Scanning);

            // The MAC is kept when the saved device type matches the BlueFire name; for any other
            // saved type it is cleared.
            if (TextUtils.equals(Pref.getEldDeviceType(), AdapterType.BlueFire.name())) {
                Logger.logToFilDevice(logTag, "[BluetoothStatesReceiver] skipping invalidation of the MAC for Bluefire device...");
                logToFile("[ELD_SCANNER] :: [SCANNING]");
            } else {
                deviceMac = null;
            }
        }

        @Override
        public void onBluetoothOff() {
            Logger.logToFilDevice(logTag, "onBluetoothDisabled");

            // Only clears the device info; disconnect handling happens in onBluetoothStateChanged.
            VehicleStats.INSTANCE.setDeviceInfo("");
        }

        // BlueFire sets waitingForConnection to false, so the watcher polls this client. The
        // client is created before the permission check, and the adapter id is saved only after a
        // connection was requested.
        public void onBlueFireDeviceFound(BluetoothDevice deviceMac) {
            AdapterState.INSTANCE.setType(AdapterType.BlueFire);
            AdapterState.INSTANCE.setMac(deviceMac.getAddress());
            DevicesService.this.deviceMac = deviceMac.getAddress();
            logToFile("[ELD_SCANNER] :: [DEVICE_DETECTED] :: " + AdapterState.INSTANCE.getType() + " MAC: " + DevicesService.this.deviceMac);
            waitingForConnection = false;
            deviceDetected = true;

            initBluefireClient();

            if (!_ContextKt.getHasBluetoothPermissions(getApplicationContext())) {
                scannerCallback.onPermissionsMissing();
                return;
            }
            setBluefireAutoConnect();
            Pref.saveBluefireAdapterId(deviceMac.getAddress());
        }

        public void onIosixDeviceFound(BluetoothDevice deviceMac) {
            AdapterState.INSTANCE.setType(AdapterType.IOSiX);
            AdapterState.INSTANCE.setMac(deviceMac.getAddress());
            DevicesService.this.deviceMac = deviceMac.getAddress();
            logToFile("[ELD_SCANNER] :: [DEVICE_DETECTED] :: " + AdapterState.INSTANCE.getType());
            waitingForConnection = true;
            deviceDetected = true;
            // The provider is taken from the app once and reused; listeners are attached only when
            // it is first obtained, because destroyAdapters only stops it and keeps the reference.
            if (ioSixProvider == null) {
                ioSixProvider = app.getIoSixProvider();
                ioSixProvider.setDataListener(dataListener);
                ioSixProvider.setConnectionListener(adapterEventListener);
            }

            if (!_ContextKt.getHasBluetoothPermissions(getApplicationContext())) {
                scannerCallback.onPermissionsMissing();
                return;
            }
            ioSixProvider.connect(deviceMac);
        }

        public void onPacificDeviceFound(BluetoothDevice deviceMac) {
            AdapterState.INSTANCE.setType(AdapterType.PacificTrack);
            AdapterState.INSTANCE.setMac(deviceMac.getAddress());
            DevicesService.this.deviceMac = deviceMac.getAddress();
            logToFile("[ELD_SCANNER] :: [DEVICE_DETECTED] :: " + AdapterState.INSTANCE.getType());
            waitingForConnection = true;
            deviceDetected = true;

            // destroyAdapters and onDisconnected set this field to null, so each new detection
            // gets a provider from the app and attaches the listeners again.
            if (pacificProvider == null) {
                pacificProvider = app.getPacificProvider();
                pacificProvider.setConnectionListener(adapterEventListener);
                pacificProvider.setDataListener(dataListener);
            }

            if (!_ContextKt.getHasBluetoothPermissions(getApplicationContext())) {
                scannerCallback.onPermissionsMissing();
                return;
            }

            pacificProvider.connect(deviceMac);
        }

        public void onWirelessDeviceFound(BluetoothDevice deviceMac) {
            AdapterState.INSTANCE.setType(AdapterType.WirelessLink);
            AdapterState.INSTANCE.setMac(deviceMac.getAddress());
            DevicesService.this.deviceMac = deviceMac.getAddress();
            logToFile("[ELD_SCANNER] :: [DEVICE_DETECTED] :: " + AdapterState.INSTANCE.getType());
            waitingForConnection = true;
            deviceDetected = true;

            // The adapter object is reused, but init runs on every detection and passes the
            // listeners again.
            if (wirelessLinkAdapter == null) {
                wirelessLinkAdapter = new WirelessLinkAdapter();
            }

            wirelessLinkAdapter.init(DevicesService.this,
                    dataListener,
                    adapterEventListener);

            if (!_ContextKt.getHasBluetoothPermissions(getApplicationContext())) {
                scannerCallback.onPermissionsMissing();
                return;
            }
            wirelessLinkAdapter.connect(deviceMac);
        }
    };

    private void notifyDeviceListener(ConnectionState deviceState) {
        // Called on singleThreadExecutor, never on the thread that changed the state.
        eldDevicesListener.onDeviceStateChanged(deviceState);
    }

    /**
     * ON only logs; scanning resumes through the scanner and the receiver. OFF stops the active
     * adapter and reports Disconnected.
     */
    private void onBluetoothStateChanged(BluetoothState state) {
        if (state == BluetoothState.ON) {
            String s = bleScanner != null
                    ? "[BluetoothStatesReceiver] [callback] :: startScan " +
                    "| Scanning"
                    : "[BluetoothStatesReceiver] [BLUETOOTH] :: " +
                    "[RESTART DevicesService]";

            Logger.logToFilDevice(logTag, "[BluetoothStatesReceiver] [BLUETOOTH] :: ON ");
            Logger.logToFilDevice(logTag, s);
        } else {
            Logger.logToFilDevice(logTag, "[BluetoothStatesReceiver] [BLUETOOTH] :: OFF");
            destroyAdapters();
            notifyDeviceState(ConnectionState.Disconnected);
        }
    }

    private void logError(@NonNull String message) {
        Logger.e(logTag, "[DEVICES_SERVICE_ERROR] :: " + message);
    }

    private void log(@NonNull String message) {
        Logger.d(logTag, "[DEVICES_SERVICE] :: " + message);
    }

    private void logToFile(@NonNull String message) {
        Logger.logToFileNew(logTag, message);
    }

    /**
     * Writes the requested engine hours, or a note that the IOSiX provider is null, to the IOSiX
     * log; nothing is sent to the adapter here.
     */
    private void setEngineHoursManually(int engineHours) {
        String headText = "[UpdateValue]";
        String simpleTextLog = "[DEVICE_SERVICE]:: ";
        String textFile = simpleTextLog;
        if (ioSixProvider != null) {
            textFile += "manuallySetupEngHrs: " + engineHours;
        } else textFile += "IOSiXProvider NULL";
        Logger.logToFileIOSiX(headText, textFile);
    }

    /**
     * Like setEngineHoursManually, writes the requested odometer, or a null-provider note, to the
     * IOSiX log only.
     */
    private void setOdometerManually(int odometer) {
        String headText = "[UpdateValue]";
        String simpleTextLog = "[DEVICE_SERVICE]:: ";
        String textFile = simpleTextLog;
        if (ioSixProvider != null) {
            textFile += "manuallySetupOdometer: " + odometer;
        } else textFile += "IOSiXProvider NULL";
        Logger.logToFileIOSiX(headText, textFile);
    }

    private void updateFirmwareManually(int firmWareV) {
        String headText = "[UPDATE_FIRMWARE]";
        String simpleTextLog = "[DEVICE_SERVICE]:: ";
        Logger.d(headText, simpleTextLog + "manuallyUpdateFirmware: " + firmWareV);
        // A manual firmware update is requested only from the IOSiX provider, whatever adapter
        // type is active.
        if (ioSixProvider != null) {
            ioSixProvider.updateFirmware(firmWareV);
        }
    }

    /**
     * Forwards the answer to the provider of the active adapter type; for WirelessLink, BlueFire
     * or no adapter it is only logged.
     */
    private void confirmFirmwareUpdate(boolean isConfirm) {
        String headText = "[UPDATE_FIRMWARE]";
        String simpleTextLog = "[DEVICE_SERVICE]:: ";
        Logger.d(headText, simpleTextLog + "confirmUpdateFirmware: " + isConfirm);
        if (AdapterState.INSTANCE.getType() == AdapterType.IOSiX && ioSixProvider != null) {
            ioSixProvider.confirmFirmwareUpdate(isConfirm);
        }

        if (AdapterState.INSTANCE.getType() == AdapterType.PacificTrack && pacificProvider != null) {
            pacificProvider.confirmFirmwareUpdate(isConfirm);
        }
    }

    /**
     * Does nothing when the state is unchanged. Every check against DevicesService.deviceState
     * below reads the old value until the assignment further down, so transitions can be told
     * apart.
     */
    private void notifyDeviceState(ConnectionState deviceState) {
        if (DevicesService.deviceState != deviceState) {
            // Any state other than Connected resets engine-state logging; Connected resets the
            // reconnect counter and the stored scan results.
            if (deviceState != ConnectionState.Connected) {
                app.getLogEngineStateUseCase().reset();
            }

            if (deviceState == ConnectionState.Connected) {
                reconnectAttempts = 0;
                app.getBluetoothScanResultsRepository().clear();
            }

            String currentState = String.valueOf(DevicesService.deviceState);
            String newState = String.valueOf(deviceState);
            String type = String.valueOf(AdapterState.INSTANCE.getType());
            logToFile("[BluetoothStatesReceiver] notifyDeviceState :: currentDeviceState " + currentState + " newDeviceState " + newState + " status Device " + type);

            app.mdEventsManager.onDeviceStateChanged(deviceState);
            // Entering Disconnected from any other state stops records retrieval, marks the
            // adapter location unavailable (except for BlueFire) and tells eldDataUseCase. For
            // example Connected to Disconnected runs this branch, while Scanning to Connected runs
            // onConnected instead.
            if (DevicesService.deviceState != ConnectionState.Disconnected && deviceState == ConnectionState.Disconnected) {
                ServiceController.notifyRecordsRetrievalStopped(this);
                if (AdapterState.INSTANCE.getType() != AdapterType.BlueFire) {
                    app.getEldLocationManager().onLocationAvailabilityChanged(false, LocationServiceMonitor.LocationSource.EldAdapter);
                }
                app.eldDataUseCase.onDisconnected();
            } else {
                if (DevicesService.deviceState != ConnectionState.Connected && deviceState == ConnectionState.Connected) {
                    app.eldDataUseCase.onConnected();
                }
            }

            // From here on the static field holds the new state.
            DevicesService.deviceState = deviceState;

            // Skipped once onDestroy has shut the executor down, because execute would be rejected
            // then.
            if (!singleThreadExecutor.isShutdown()) {
                singleThreadExecutor.execute(() -> notifyDeviceListener(deviceState));
            }

            // In BlueFire mode, leaving Connected while the client is still retrieving history
            // ends the retrieval notification.
            if (!waitingForConnection) {
                if (DevicesService.deviceState != ConnectionState.Connected) {
                    if (bluefireClient != null) {
                        if (bluefireClient.retrievingHistory) {
                            ServiceController.notifyRecordsRetrievalFinished(this);
                        }
                    }
                }
            }

            // In-app broadcast carrying the new state for any local receivers.
            Intent i = new Intent("com.ut.eld.action.device.state");
            i.putExtra("com.ut.eld.argument.device.state.changed", deviceState);
            LocalBroadcastManager.getInstance(this).sendBroadcast(i);

            // The active MAC preference holds the MAC only while Connected; every other state
            // clears it.
            String deviceMac = null;
            if (deviceState == ConnectionState.Connected) {
                deviceDetected = true;
                deviceMac = this.deviceMac;
            }
            Pref.setActiveDeviceMac(deviceMac);
        }
    }

    /**
     * Largest engine hours seen by this instance; never lowered.
     */
    private float maxEngineHrs = 0;

    /**
     * The listener hears every value that differs from the largest seen so far. For example with a
     * maximum of 100, a value of 100 is not reported, 99 is reported and the maximum stays 100,
     * and 101 is reported and becomes the maximum.
     */
    private void updateEngineHours(float engineHours) {
        if (eldDevicesListener != null) {
            app.eldDataUseCase.setEngineHours(engineHours);
            if (engineHours != maxEngineHrs) {
                eldDevicesListener.onEngineHoursChanged(engineHours);
            }
        }
        if (engineHours > maxEngineHrs) {
            maxEngineHrs = engineHours;
        }
    }

    private void notifyEngineStateListener(@NonNull DeviceMode deviceMode) {
        if (eldDevicesListener != null) {
            eldDevicesListener.onEngineStateChanged(deviceMode);
        }
    }

    /**
     * Largest odometer value seen by this instance; never lowered.
     */
    private float maxOdometer = 0;

    /**
     * Same rule as updateEngineHours for the listener. Login odometers are then refreshed from
     * VehicleStats, so callers that want them current must set VehicleStats first.
     */
    private void updateOdometer(float currentOdometer) {
        if (eldDevicesListener != null) {
            app.eldDataUseCase.setOdometer(currentOdometer);
            if (currentOdometer != maxOdometer) {
                eldDevicesListener.onOdometerChanged(currentOdometer);
            }
            odometersAfterLoginUseCase.updateLoginOdometers(VehicleStats.INSTANCE.getOdometer(), VehicleStats.INSTANCE.getEngineHours());
        }
        if (currentOdometer > maxOdometer) {
            maxOdometer = currentOdometer;
        }
    }

    /**
     * Time of the last invalid-speed log, 0 until the first one.
     */
    private long lastInvalidSpeedLogTime = 0L;

    /**
     * Accepts only speeds below 110 and only while a listener exists. Each accepted value reaches
     * TripState.accuracy, the engine-state log, eldDataUseCase, VehicleStats and the listener.
     */
    private void updateSpeed(float currentSpeed) {
        if (eldDevicesListener != null
                && currentSpeed < 110) {
            TripState.accuracy = currentSpeed;
            app.getLogEngineStateUseCase().onSpeedUpdated();
            app.eldDataUseCase.setSpeed(currentSpeed);
            VehicleStats.INSTANCE.setSpeed(currentSpeed);
            // Above the limit sets speedExceeded; any other non-negative speed sets isSpeedValid.
            if (currentSpeed > Pref.getSpeed()) {
                speedExceeded = true;
            } else if (currentSpeed >= 0) {
                isSpeedValid = true;
            }
            eldDevicesListener.onSpeedChanged(currentSpeed);

            //auto-detect
            if (!Pref.isDeviceDefinite()) {
                // Speeds of 10 or less count as standing still, so small readings at rest do not
                // start the counter.
                final int SPEED_ZERO_TO_AVOID_ACCIDENTIALLY = 10;
                long start = driveStartTimeMillis;
                if (currentSpeed > SPEED_ZERO_TO_AVOID_ACCIDENTIALLY) {
                    long current = System.currentTimeMillis();
                    String m;
                    if (start == -1) {
                        driveStartTimeMillis = current;
                        m = "Start driving time counter ";
                    } else {
                        // Example: the first speed above 10 at time 0 starts the counter, a
                        // reading at 9 minutes returns here, and one at 10 minutes 1 second stores
                        // the MAC. Any reading of 10 or less in between resets the counter.
                        long diff = current - driveStartTimeMillis;
                        if (diff <= autoDetectTimeoutMillis) {
                            return;
                        }
                        Pref.setDeviceMac(deviceMac);
                        saveDeviceMac(deviceMac);
                        m = "[Autodetect] SelectDeviceMac ";
                    }
                    Logger.logToFilDevice("DEFINE_DEVICE", m + deviceMac);
                } else {
                    if (start != -1) {
                        Logger.logToFilDevice("DEFINE_DEVICE", "Speed 0. Reset time counter ");
                    }
                    // -1 marks that no continuous driving is being timed.
                    driveStartTimeMillis = -1;
                }
            }

        } else {
            // Invalid speeds are logged at most once every 30 s; the first is logged at once
            // because the time starts at 0. TripState.accuracy is zeroed only on the calls that
            // log.
            if (lastInvalidSpeedLogTime == 0L
                    || System.currentTimeMillis() - lastInvalidSpeedLogTime >= 30 * 1000) {
                lastInvalidSpeedLogTime = System.currentTimeMillis();
                TripState.accuracy = 0;
                Logger.logToFileNew("DevicesService", "notifySpeed: " + "INVALID SPEED VALUE: " + currentSpeed);
            }
        }
    }

    private long driveStartTimeMillis = -1;
    /**
     * Connection callbacks shared by the IOSiX, WirelessLink and PacificTrack clients.
     */
    DeviceConnectionListener adapterEventListener = new DeviceConnectionListener() {
        @Override
        public void onConnecting(AdapterType adapterType) {
            notifyDeviceState(ConnectionState.Connecting);
        }

        @Override
        public void onConnected(AdapterType adapter) {
            // The buffer is cleared and readiness withheld, so old records and early readings are
            // not mixed into the new link.
            readyToReceive = false;
            cachedRecords.clear();

            if (watcherHandler != null) {
                // Readiness comes 5 s later through the watcher handler; with no watcher it is
                // granted at once.
                watcherHandler.postDelayed(() -> enableReadyToReceive(), 1000 * 5);
            } else {
                readyToReceive = true;
            }

            notifyDeviceState(ConnectionState.Connected);
            FeatureFlags.setLastConnectionTime(DateTimeUtil.utcNow().getMillis());
            saveEldDeviceType(adapter);
            log("onConnected " + adapter);
        }

        private void enableReadyToReceive() {
            readyToReceive = true;
        }

        @Override
        public void onDisconnected(@NonNull AdapterType adapterType, boolean isNeedReconnect) {
            // Na logs no duty event; it only clears the engine state so the next real mode counts
            // as a change.
            setEngineState(DeviceMode.Na);

            // For a recent device the first two disconnects count attempts; the third clears
            // currentDeviceInfo and tells the scanner to forget it. Example: attempts go 0 to 1, 1
            // to 2, then forget.
            if (!isDestroying && currentDeviceInfo != null && currentDeviceInfo.isRecent()) {
                if (reconnectAttempts < 2) {
                    reconnectAttempts++;
                    log("recentDeviceConnectAttempt " + reconnectAttempts);
                } else {
                    currentDeviceInfo = null;
                    bleScanner.forgetRecentDevice();
                }
            }
            readyToReceive = false;
            logToFile("[ELD_DEVICE] :: [DEVICE_DISCONNECTED] " + adapterType + "  isNeedReconnect: " + isNeedReconnect);
            Logger.logToFilDevice(logTag, "[ELD_DEVICE] :: [DEVICE_DISCONNECTED] " + adapterType);
            AdapterState.INSTANCE.setMac(null);
            deviceMac = null;

            // The MAC is cleared before this call, so the active MAC preference becomes null.
            notifyDeviceState(ConnectionState.Disconnected);

            TripState.accuracy = 0;
            VehicleStats.INSTANCE.setDeviceInfo("");
            VehicleStats.INSTANCE.setSpeed(0);
            FeatureFlags.setLastConnectionTime(-1L);

            // No reconnect while the service is being destroyed or when the adapter says
            // reconnecting is not needed.
            if (isDestroying) {
                log("[DEVICE_DISCONNECTED]: SKIP RECONNECT. Service is destroying.");
                return;
            }

            if (!isNeedReconnect) {
                return;
            }

            boolean isAbleToAutoToggle = AutoToggleSupport.INSTANCE.canAutoToggle();
            BluetoothStateValue currentBluetoothState = app.getEldBluetoothManager().getBluetoothState().getValue();

            // The recovery depends on the adapter: BlueFire and unknown types rescan at once,
            // PacificTrack drops its provider first, and IOSiX either toggles Bluetooth or
            // rescans.
            switch (adapterType) {
                case BlueFire: {
                    startBleScan(BleScanner.BleScanReason.DeviceDisconnected);
                    break;
                }
                case IOSiX: {
                    logToFile("[ELD_DEVICE] :: [DEVICE_DISCONNECTED] " + adapterType + "  reset Bluetooth, isAbleToAutoToggle " + isAbleToAutoToggle + " currentBluetoothState " + currentBluetoothState);
                    if (isAbleToAutoToggle) {
                        // When auto toggling is possible, Bluetooth is switched off through the
                        // receiver; if it reports missing permissions the settings screen is
                        // opened.
                        if (bluetoothStatesReceiver != null && !bluetoothStatesReceiver.turnOFFifHasBtPermissions()) {
                            scannerCallback.onPermissionsMissing();
                        }
                    } else {
                        // Without auto toggling, a rescan starts only when the manager reports
                        // Bluetooth on; otherwise nothing happens here.
                        if (currentBluetoothState instanceof BluetoothStateValue.On) {
                            startBleScan(BleScanner.BleScanReason.DeviceDisconnected);
                            logToFile("[ELD_DEVICE]: RESCANN!");
                        }
                    }
                    break;
                }
                case PacificTrack: {
                    // The provider is disconnected and dropped so the next detection builds a new
                    // one from the app.
                    if (pacificProvider != null) {
                        pacificProvider.disconnect();
                    }
                    pacificProvider = null;
                    startBleScan(BleScanner.BleScanReason.DeviceDisconnected);
                    break;
                }
                default:
                    startBleScan(BleScanner.BleScanReason.DeviceDisconnected);
                    break;
            }
        }
    };

    /**
     * Stores a display name for the connected adapter type; any other type leaves the saved
     * preference unchanged.
     */
    private void saveEldDeviceType(AdapterType adapter) {
        String adapterInfo = null;
        switch (adapter) {
            case WirelessLink:
                adapterInfo = "BlueLink";
                break;
            case IOSiX:
                adapterInfo = "ioSix";
                break;
            case PacificTrack:
                adapterInfo = "PacificTrack";
                break;
            case BlueFire:
                adapterInfo = "Bluefire";
                break;
        }
        if (adapterInfo == null) {
            return;
        }
        Pref.setEldDeviceType(adapterInfo);
    }

    private void updateEngineRpm(int rpm) {
        // The rpm value is written to TripState.heading as well as VehicleStats.
        TripState.heading = rpm;
        VehicleStats.INSTANCE.setRpm(rpm);
    }

    private void saveEngineState(@NonNull DeviceMode state) {
        // Stores the engine mode in TripState.drivingStatus and VehicleStats.
        TripState.drivingStatus = state;
        VehicleStats.INSTANCE.setEngineState(state);
    }

    /**
     * Sent when the scanner reports the adapter unavailable; a local receiver shows the dialog.
     */
    private void showDeviceUnavailableDialog() {
        Logger.d("BLEScanner", "Intent.showDialogDeviceUnavailableLongTime");
        String action = "com.ut.eld.action.update.device.unavailable.show";
        Intent i = new Intent(action);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }

    /**
     * Starts this service in the foreground together with EldCalculationsService.
     */
    public static void startDevicesService(@NonNull Context context) {
        App.getInstance().logAdapter("DevicesService.start");
        Intent intent = new Intent(context, DevicesService.class);
        ContextCompat.startForegroundService(context, intent);
        EldCalculationsService.startInForeground(context);
    }

    /**
     * A null scanner, which happens after onDestroy, only logs.
     */
    private void startBleScan(BleScanner.BleScanReason reason) {
        if (bleScanner != null) {
            log("onStartCommand :: starting BLE type scanner");
            bleScanner.startScan(reason);
        } else {
            log("null bleScanner");
        }
    }

    private void setBluefireAutoConnect() {
        if (bluefireClient != null) {
            // Passes false to connect; the client's own code decides what that flag means.
            bluefireClient.connect(false);
        }
    }

    /**
     * Stopping the service runs onDestroy, which tears down every adapter.
     */
    public static void stopDevicesService(@NonNull Context context) {
        App.getInstance().logAdapter("DevicesService.stop");
        Intent intent = new Intent(context, DevicesService.class);
        Logger.d("Trigger", "stopDevicesService");
        context.stopService(intent);
    }

    private void releaseBluefireClient() {
        if (bluefireClient != null) {
            bluefireClient.release();
            bluefireClient = null;
        }
    }

    /**
     * Sends the user's firmware answer to the running service, which forwards it to the active
     * provider.
     */
    public static void requestFirmwareUpdate(@NonNull Context context, boolean isConfirmed) {
        String headText = "UPDATE_FIRMWARE";
        String simpleTextLog = "Intent.updateFirmware: ";
        Logger.d(headText, simpleTextLog + "isConfirmed = " + isConfirmed);
        Intent intent = new Intent(context, DevicesService.class);
        intent.putExtra("arg_update_firmware_confirmation", isConfirmed);
        ContextCompat.startForegroundService(context, intent);
    }

    /**
     * Repeated modes are ignored. Each real change notifies the listener, stores the mode, and for
     * PowerOn or PowerOff logs EnginePowerOn or EnginePowerOff; for example PowerOn then PowerOff
     * logs one EnginePowerOff.
     */
    private void setEngineState(@NonNull DeviceMode deviceMode) {
        if (engineState == deviceMode) {
            return;
        }

        engineState = deviceMode;
        notifyEngineStateListener(engineState);
        saveEngineState(engineState);
        if (engineState != DeviceMode.Na) {
            DutyStatus dutyStatus = engineState == DeviceMode.PowerOn ? DutyStatus.EnginePowerOn
                    : DutyStatus.EnginePowerOff;
            app.getLogEngineStateUseCase().log(dutyStatus);
        }
    }

    /**
     * Data callbacks for the IOSiX, WirelessLink and PacificTrack clients; each reading is
     * range-checked before reaching shared state.
     */
    DataListener dataListener = new DataListener() {
        @Override
        public void onHistory(@NonNull List<CachedRecord> records) {

            // History is dropped when no user session exists, since the records could not be
            // assigned.
            if (!app.sessionDataUseCase.hasSession()) {
                logToFile("onIOSiXHistory: no session. Skip records processing.");
                return;
            }

            // Batches of two or more are validated and queued; one record or none only ends the
            // retrieval notification.
            if (records.size() > 1) {
                EldRecordsService.enqueue(DevicesService.this, toEldRecords(RecordFilter.validate(records)));
                logToFile("onHistoryDataV2: Records " + records.size() + " processing statred");
            } else {
                logToFile("onHistoryDataV2: not enough records " + records.size());
                ServiceController.notifyRecordsRetrievalStopped(DevicesService.this);
            }
        }

        // Starts at creation time, so the first stuck-location log comes at least 30 s after the
        // listener is built.
        private long lastStuckLogTime = System.currentTimeMillis();
        long lastEngineHrsTime = -1;

        @Override
        public void onLocation(LocationData lastLocationFromEldAdapter) {
            // Coordinates must be non-empty and valid before they reach VehicleStats,
            // TripState.status, UserData, the location monitor and the ELD location manager.
            if (!LocationUtil.isEmpty(lastLocationFromEldAdapter.getLatitude(), lastLocationFromEldAdapter.getLongitude()) &&
                    LocationReader.isValidCoordinates(
                            lastLocationFromEldAdapter.getLatitude(), lastLocationFromEldAdapter.getLongitude())) {
                VehicleStats.INSTANCE.setLocation(Objects.requireNonNull(
                        LocationUtil.format(lastLocationFromEldAdapter.getLatitude(), lastLocationFromEldAdapter.getLongitude())));
                TripState.status = LocationUtil.format(lastLocationFromEldAdapter.getLatitude(),
                        lastLocationFromEldAdapter.getLongitude());

                UserData.INSTANCE.setLastLocation(ELDLocation.CREATE(
                        lastLocationFromEldAdapter.getLatitude(),
                        lastLocationFromEldAdapter.getLongitude(),
                        ELDLocation.EldLocationProvider.EldAdapter));

                app.locationMonitor.onCoordinates(lastLocationFromEldAdapter.getLatitude(),
                        lastLocationFromEldAdapter.getLongitude());

                app.getEldLocationManager().onEldAdapterLocation(lastLocationFromEldAdapter.getLatitude(),
                        lastLocationFromEldAdapter.getLongitude(),
                        (double) lastLocationFromEldAdapter.getAccuracy());
            } else {
                // Bad coordinates are logged at most once every 30 s.
                if (System.currentTimeMillis() - lastStuckLogTime >= 30 * 1000) {
                    lastStuckLogTime = System.currentTimeMillis();
                    logToFile("onLocationPut: LOCATION STUCK!");
                }
            }
        }

        @Override
        public void onTelemetryPush(@NonNull TelemetryPush push) {
            String log = "[Trigger] :: Telemetry is Not Enabled";
            // Telemetry is forwarded only when enabled in preferences; otherwise only the log line
            // is written.
            if (Pref.isTelematicsEnabled()) {
                app.manageTelematicUseCase.onTelemetryPush(push);
                log = "[Trigger] :: onTelemetryPush";
            }
            Logger.d("Telemetry", log);
        }

        @Override
        public void onVin(String vin) {
            Logger.d(logTag, "VIN: " + vin);
            // VINs shorter than 10 characters or null are ignored.
            if (vin != null && vin.length() >= 10) {
                saveVin(vin);
            }
        }

        @Override
        public void onEngineState(DeviceMode deviceMode) {
            // Engine states are accepted only after the 5 s readiness delay and never as Na.
            if (readyToReceive) {
                if (deviceMode != DeviceMode.Na) {
                    Logger.d(logTag, "onEngineState: " + deviceMode);
                    setEngineState(deviceMode);
                }
            }
        }

        @Override
        public void onSpeed(float speed) {
            // While locked, every speed becomes 0, which also stops driving tracking below.
            if (forceUpdateLocked) {
                logToFile("[ForceUpdate] lock driving when update | speed=" + 0.0F);
                speed = 0;
            }
            Logger.d(logTag, "onSpeed:isReadyReceive: " + readyToReceive);
            if (readyToReceive) {
                // Above 5 starts the driving tracker if it is not running; exactly 0 stops it;
                // speeds between 0 and 5 change nothing. Both calls pass TripState.speed, which
                // onOdometer fills with the odometer reading.
                if (speed > 5) {
                    if (drivingTracker.drivingStart == -1.0) {
                        drivingTracker.start(System.currentTimeMillis(), TripState.speed);
                    }
                } else if (speed == 0) {
                    drivingTracker.stop(TripState.speed, System.currentTimeMillis(), UserData.INSTANCE.getLastLocation());
                }
                // With the engine not on, the reported speed is forced to 0 whatever the adapter
                // sent.
                if (engineState != DeviceMode.PowerOn) {
                    updateSpeed(0);
                    Logger.d(logTag, "onSpeed:POWER_OFF: speed to 0 " +
                            " || current speed" + speed);
                    return;
                }
                Logger.d(logTag, "onSpeed: " + speed);
                // Values of 120 and above are logged and dropped. Values from 110 to 119 reach
                // VehicleStats here but are then turned away by updateSpeed; for example 115 is
                // stored here and then logged there as invalid.
                if (speed < 120) {
                    TripState.accuracy = speed;
                    VehicleStats.INSTANCE.setSpeed(TripState.accuracy);
                    updateSpeed(speed);
                } else {
                    Logger.logToVehicleStats("HANDLER_STATS", "handled error speed value: " + speed);
                }
            }
        }

        @Override
        public void onOdometer(float odometer) {
            // Checked first because the value is cast to int below; larger values would not fit.
            if (odometer > Integer.MAX_VALUE) {
                String value = "odometer value greater than Integer.MAX_VALUE: " + odometer;
                Logger.logToVehicleStats(logTag, value);
                return;
            }
            Logger.d(logTag, "onOdometer: " + odometer);

            // Only values between 0 and 99,000,000.9 are stored; the int part goes to
            // TripState.count and VehicleStats, the full value to the precise odometer.
            // Out-of-range values are logged divided by 1000.
            if (odometer > 0 && odometer < 99_000_000.9) {
                TripState.count = (int) odometer;
                TripState.speed = odometer;
                VehicleStats.INSTANCE.setOdometer(TripState.count);
                VehicleStats.INSTANCE.setPreciseOdometer(TripState.speed);
                updateOdometer(odometer);
            } else {
                String headText = "odometer value out of range : ";
                Logger.logToVehicleStats(logTag, headText + odometer / 1000);
            }
        }

        @Override
        public void onEngineHours(float engineHrs) {
            Logger.d(logTag, "onEngineHrs: " + engineHrs);
            // Valid hours lie between 0 and 99,999.9 and refresh the time of the last valid value.
            if (engineHrs > 0 && engineHrs < 99_999.9) {
                TripState.setDistance(engineHrs);
                VehicleStats.INSTANCE.setEngineHours(engineHrs);
                updateEngineHours(engineHrs);
                lastEngineHrsTime = System.currentTimeMillis();
            } else {
                // 100 * 60 * 60 is 360,000 ms, so an invalid value within 6 minutes of a valid one
                // repeats the last hours, and a later one zeroes them. Before any valid value the
                // time is -1, so the hours are zeroed.
                if (lastEngineHrsTime + (100 * 60 * 60) > System.currentTimeMillis()) {
                    updateEngineHours((float) TripState.distance);
                } else {
                    TripState.distance = 0;
                    VehicleStats.INSTANCE.setEngineHours(0);
                }
            }
        }

        @Override
        public void onRpm(int rpm) {
            float _rpm = (float) rpm;
            // The rpm is stored in TripState.heading, eldDataUseCase and VehicleStats.
            TripState.heading = _rpm;
            app.eldDataUseCase.setRpm(_rpm);
            VehicleStats.INSTANCE.setRpm(_rpm);
        }

        @Override
        public void onHistoryProgress(int percents, int progressProcessedRecords) {
            log("[HTR]: onIOSiXHistoryProgressChanged: count " + percents + " progress " + progressProcessedRecords);
            // Progress is forwarded only while TripState.accuracy, the last speed, is 0 or below
            // and the processed count is not negative.
            if (TripState.accuracy <= 0 && progressProcessedRecords >= 0) {
                ServiceController.notifyRecordsProgress(DevicesService.this, percents, progressProcessedRecords);
            }
        }

        @Override
        public void onHistoryRecord(CachedRecord cachedRecord) {
            String logtag = "onJBusHistory";

            if (!app.sessionDataUseCase.hasSession()) {
                logToFile("onWirelessHistory: no session. Skip Unidentified Record");
                return;
            }

            Logger.logToFileDriving(logTag, "[" + logtag + "] :: speed: " + TripState.accuracy + " odometer: " + TripState.count);

            // A null record marks the end of the history transfer.
            if (cachedRecord != null) {
                // The started notice fires when the second record arrives, the buffer holding one,
                // and only while the speed is 0.
                if (cachedRecords.size() == 1 && TripState.accuracy == 0) {
                    ServiceController.notifyRecordsRetrievalStarted(DevicesService.this);
                    Logger.logToFileDriving(logTag, "[" + logtag + "] :: " + "notifyEldRecordsRetrievalStarted.");
                }

                cachedRecords.add(cachedRecord);
                Logger.logToFileDriving(logTag, "[" + logtag + "] :: " + "add item to RecordsList:  " + cachedRecord.toString());
            } else {
                ServiceController.notifyRecordsRetrievalFinished(DevicesService.this);
                // At the end, filtered records are validated and queued only when more than one
                // remains at each step; a single record is skipped.
                ArrayList<CachedRecord> eldRec = RecordFilter.filter(cachedRecords);
                if (eldRec.size() > 1) {
                    ServiceController.notifyRecordsRetrievalFinished(DevicesService.this);
                    ArrayList<CachedRecord> validRecords = RecordFilter.validate(eldRec);
                    Logger.logToFileDriving(logTag, "[" + logtag + "] :: " + "notifyEldRecordsRetrievalFinished." + " cachedRecords.size: " + cachedRecords.size() + " validRecords.size: " + validRecords.size());

                    for (CachedRecord r : validRecords) {
                        Logger.logToFileDriving(logTag, "[" + logtag + "] :: " + "[validRecord] : " + r.toString());
                    }

                    if (validRecords.size() > 1) {
                        EldRecordsService.enqueue(DevicesService.this, toEldRecords(validRecords));
                    } else {
                        Logger.logToFileDriving(logTag, "[" + logtag + "] :: " + "SKIP ONE RECORD");
                    }
                } else {
                    // A single filtered record is logged and ignored; with no records at all
                    // nothing is logged.
                    if (eldRec.size() > 0) {
                        Logger.logToFileDriving(logTag, "[" + logtag + "] :: " + "Ignore not valid single value! eldRec.size: " + cachedRecords.size());
                        ServiceController.notifyRecordsRetrievalFinished(DevicesService.this);
                    }
                    eldRec.clear();
                    cachedRecords.clear();
                }
                // The buffer is cleared after every transfer end, whatever the outcome.
                cachedRecords.clear();
            }
        }
    };

    /**
     * Builds a background-priority HandlerThread and posts the first watcher pass after 500 ms.
     * Call destroyDrivingJobThread first, because this method overwrites the thread and handler
     * fields.
     */
    private void initDrivingJobThread() {
        log("initDrivingJobThread :: start");
        watcherThread = new HandlerThread("Watcher",
                Process.THREAD_PRIORITY_BACKGROUND);
        watcherThread.start();

        watcherHandler = new Handler(watcherThread.getLooper());
        watcherHandler.postDelayed(watcherRunnable, 500);
        Logger.d(logTag, "initDrivingJobThread :: done");
    }

    /**
     * Resets trip and vehicle stats and stops the active adapter; used during onDestroy.
     */
    private void invalidate() {
        log("invalidate :: start");
        TripState.reset();
        VehicleStats.INSTANCE.reset();

        destroyAdapters();

        log("invalidate :: done");
    }

    private void saveDeviceMac(String deviceMac) {
        // equals is called on the current MAC from UserData, so a null there would throw; an
        // unchanged MAC is not saved again.
        if (UserData.INSTANCE.getCurrentMac().equals(deviceMac)) return;
        MacRepo.INSTANCE.saveMac(app, deviceMac);
    }

    /**
     * stopService followed by a start gives a fresh instance, with its own onCreate and
     * first-start logic.
     */
    public static void restartDevicesService(@NonNull Context context) {
        App.getInstance().logAdapter("DevicesService.restart");
        Intent intent = new Intent(context, DevicesService.class);
        context.stopService(intent);
        ContextCompat.startForegroundService(context, intent);
    }

    /**
     * The extra makes onStartCommand ask the receiver to recheck Bluetooth.
     */
    public static void restartBle(@NonNull Context context) {
        App.getInstance().logAdapter("DevicesService.deleteEldRecords RESTART BLE");
        Logger.logToFilDevice("DevicesService", "RESTART BLE after permission granted");
        Intent intent = new Intent(context, DevicesService.class);
        intent.putExtra("arg_restart_ble", true);
        ContextCompat.startForegroundService(context, intent);
    }

    /**
     * Status changes from the BlueFire client. Connected saves the type and allows engine states
     * after 5 s; Disconnected clears the adapter identity; every state then goes through
     * notifyDeviceState.
     */
    private void handleBluefireState(ConnectionState state) {
        if (state == ConnectionState.Connected) {
            Pref.setEldDeviceType("Bluefire");
            AdapterState.INSTANCE.setType(AdapterType.BlueFire);
            logToFile("[ELD_DEVICE] :: [DEVICE_CONNECT] " + AdapterState.INSTANCE.getType() + " MAC -> " + AdapterState.INSTANCE.getMac());
            // As for the other adapters, the watcher applies engine states from 5 s after the link is up.
            readyToReceive = false;
            if (watcherHandler != null) watcherHandler.postDelayed(() -> readyToReceive = true, reconnectDelayMillis);
        } else if (state == ConnectionState.Disconnected) {
            AdapterState.INSTANCE.setType(AdapterType.None);
            AdapterState.INSTANCE.setDeviceName("");
            AdapterState.INSTANCE.setMac(null);
            deviceMac = null;
        }

        notifyDeviceState(state);
    }

    /**
     * Stops the active adapter. WirelessLink and PacificTrack are released and dropped so
     * detection creates new ones, while IOSiX and BlueFire are only stopped and kept.
     */
    private void destroyAdapters() {
        String m = "[BLUETOOTH] :: destroyAdapters -> stop";
        Logger.logToFilDevice(logTag, m + " " + AdapterState.INSTANCE.getType());
        switch (AdapterState.INSTANCE.getType()) {
            case WirelessLink:
                if (wirelessLinkAdapter != null) {
                    wirelessLinkAdapter.release();
                }
                wirelessLinkAdapter = null;
                break;
            case IOSiX:
                if (ioSixProvider != null) {
                    ioSixProvider.stop();
                }
                break;
            case PacificTrack:
                if (pacificProvider != null) {
                    pacificProvider.release();
                }
                pacificProvider = null;
                break;
            case BlueFire:
                if (bluefireClient != null) {
                    bluefireClient.stop();
                }
                break;
        }
        // Type and name are reset here; the MAC in AdapterState stays.
        AdapterState.INSTANCE.setType(AdapterType.None);
        AdapterState.INSTANCE.setDeviceName("");

        // The receiver is asked to switch Bluetooth on; if it reports missing permissions, the
        // settings screen is opened.
        if (bluetoothStatesReceiver != null) {
            if (!bluetoothStatesReceiver.turnONifHasBtPermissions()) {
                scannerCallback.onPermissionsMissing();
            }
        }
    }

    private void initBluefireClient() {
        // Without a default Bluetooth adapter no client is created and bluefireClient keeps its
        // previous value.
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            logError("initBluefireClient :: no bluetooth adapter");
            return;
        }
        bluefireClient = new BluefireClient(this, Pref.is6PinOn());
        bluefireClient.setDataListener(new BluefireClient.BluefireDataListener() {
            @Override
            public void onDataReady(boolean dataReady) {
            }

            @Override
            public void onDataChanged() {
                Logger.d("BluefireClient", "onDataChanged ->");
                // Only positive values are copied, so a zero reading never overwrites stored hours
                // or odometer.
                if (BluefireData.INSTANCE.getEngineHours() > 0) {
                    TripState.setDistance(BluefireData.INSTANCE.getEngineHours());
                    VehicleStats.INSTANCE.setEngineHours(BluefireData.INSTANCE.getEngineHours());
                }
                if (BluefireData.INSTANCE.getOdometer() > 0) {
                    // Here the odometer is scaled first and then rounded: raw 100.4 with factor
                    // 1.609 gives 161.54, stored as 162.
                    TripState.count = roundToInt(BluefireData.INSTANCE.getOdometer() * BluefireData.INSTANCE.getDistanceFactor());
                    TripState.speed = roundToInt(BluefireData.INSTANCE.getOdometer() * BluefireData.INSTANCE.getDistanceFactor());
                    VehicleStats.INSTANCE.setOdometer(roundToInt(BluefireData.INSTANCE.getOdometer() * BluefireData.INSTANCE.getDistanceFactor()));
                    VehicleStats.INSTANCE.setPreciseOdometer(roundToInt(BluefireData.INSTANCE.getOdometer() * BluefireData.INSTANCE.getDistanceFactor()));
                }
                if (BluefireData.INSTANCE.getTotalDistance() > 0) {
                    // Total distance is stored only while TripState.sampleCount is larger than
                    // TripState.count.
                    if (TripState.sampleCount > TripState.count) {
                        VehicleStats.INSTANCE.setTotalDistance(roundToInt(BluefireData.INSTANCE.getTotalDistance() * BluefireData.INSTANCE.getDistanceFactor()));
                        TripState.sampleCount = roundToInt(BluefireData.INSTANCE.getTotalDistance() * BluefireData.INSTANCE.getDistanceFactor());
                    }
                }
                updateEngineRpm(BluefireData.INSTANCE.getRpm());
            }
        });

        // Link state changes from the client go through handleBluefireState.
        bluefireClient.setStateListener(this::handleBluefireState);
        bluefireClient.setHistoryListener(new BluefireClient.HistoryListener() {
            @Override
            public void onHistory(@NonNull ArrayList<CachedRecord> eldRec) {
                if (!app.sessionDataUseCase.hasSession()) {
                    logToFile("onBlueFireHistory: no session. Skip Unidentified Record");
                    return;
                }

                // Unlike dataListener.onHistory, the result is queued whatever its size, empty
                // lists included.
                ArrayList<CachedRecord> validRecords = RecordFilter.validate(RecordFilter.filter(eldRec));
                EldRecordsService.enqueue(DevicesService.this, toEldRecords(validRecords));
            }

            @Override
            public void onHistoryFinished() {
                ServiceController.notifyRecordsRetrievalFinished(DevicesService.this);
            }
        });
    }

    /**
     * Copies each field of a cached record into an EldRecord; a record without a type throws from
     * requireNonNull.
     */
    private EldRecord toEldRecord(CachedRecord r) {
        EldRecord e = new EldRecord();
        e.setTime(r.getTime());
        e.eldRecordNo = r.getEldRecordNo();
        e.recordId = r.getRecordId();
        e.coordinates = r.getCoordinates();
        e.engineHours = r.getEngineHours();
        e.odometer = r.getOdometer();
        e.type = mapRecordEventType(Objects.requireNonNull(r.getType()));
        e.mergedFrame = r.getMergedFrame();
        e.speed = r.getSpeed();

        return e;
    }

    private ArrayList<EldRecord> toEldRecords(List<CachedRecord> srcList) {
        ArrayList<EldRecord> destList = new ArrayList<>();
        for (CachedRecord r : srcList) {
            destList.add(toEldRecord(r));
        }
        return destList;
    }

    /**
     * Maps the adapter event type by name; any type not listed becomes RecordType.NA.
     */
    private RecordType mapRecordEventType(RecordEventType type) {
        switch (type) {
            case PowerOn:
                return RecordType.PowerOn;
            case StartEngine:
                return RecordType.StartEngine;
            case StartDriving:
                return RecordType.StartDriving;
            case Driving:
                return RecordType.Driving;
            case Periodic:
                return RecordType.Periodic;
            case StopDriving:
                return RecordType.StopDriving;
            case StopEngine:
                return RecordType.StopEngine;
            case NewVin:
                return RecordType.NewVin;
            case NewTime:
                return RecordType.NewTime;
        }

        return RecordType.NA;
    }

    /**
     * Rounds half away from zero: 2.5 gives 3, -2.5 gives -3 and 2.49 gives 2. The float is
     * widened to double before rounding.
     */
    public static int roundToInt(float value) {
        return BigDecimal.valueOf(value).setScale(0, RoundingMode.HALF_UP).intValue();
    }

    /**
     * Records are deleted only in BlueFire mode; for other adapters onStartCommand ignores the
     * extra.
     */
    public static void deleteEldRecords(@NonNull Context context) {
        App.getInstance().logAdapter("DevicesService.deleteEldRecords");
        Intent intent = new Intent(context, DevicesService.class);
        intent.putExtra("arg_delete_adapter_records", true);
        ContextCompat.startForegroundService(context, intent);
    }

    /**
     * Removing the callback and clearing the handler stops the watcher cycle, since the runnable
     * reposts only through a non-null handler; quit then ends the looper.
     */
    private void destroyDrivingJobThread() {
        if (watcherHandler != null) {
            watcherHandler.removeCallbacks(watcherRunnable);
            watcherHandler = null;
            log("destroyDrivingJobThread :: watcherJobHandler destroyed");
        }

        if (watcherThread != null) {
            watcherThread.quit();
            watcherThread.interrupt();
            watcherThread = null;
            log("destroyDrivingJobThread :: watcherHandlerThread destroyed");
        }
    }

    private void saveVin(String vin) {
        // Only the first VIN is kept until VehicleStats is reset; later VINs are ignored.
        if (VehicleStats.INSTANCE.getVin().isEmpty()) {
            VehicleStats.INSTANCE.setVin(vin);
            app.updateVinUseCase.updateVin(vin);
            Logger.d("CheckVin", "saveVin: " + vin);
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Only logs; the service keeps running after the task is removed.
        logToFile("onTaskRemoved. The UI is closed.");
    }
}
