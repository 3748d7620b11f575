/*
 * Stand-in for the IOSiX ELD BLE library (com.iosix.eldblelib): the manager that connects to the
 * adapter and talks to it. Here the "adapter" is the one that EldDeviceFeed describes; nothing is
 * sent over the air. Callbacks are delivered on the main looper, in order, as the link would
 * deliver them (under Robolectric: idle the main looper to let them run).
 *
 * Connect: STATE_CONNECTING, then STATE_CONNECTED (or STATE_DISCONNECTED when the feed made the
 * adapter unreachable). Then only what is fed reaches the data callback, and only record kinds
 * that are subscribed (ConnectToEld's set, later UpdateSubscribedRecordTypes). Subscribing to
 * ELD_BUFFER_RECORD, adding to or deleting from the cache sends an EldBufferRecord of the cache;
 * RequestRecord(seq) sends that cached record. Disconnect, ResetEld, a finished firmware update
 * and EldDeviceFeed.dropConnection() report STATE_DISCONNECTED.
 */
package com.iosix.eldblelib;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.util.EnumSet;

public class EldManager {

    private static final String TAG = "EldManagerStandIn";
    private static final int FIRMWARE_BLOCK_SIZE = 128;

    private enum ManagerState { MANAGER_DISCONNECTED, MANAGER_CONNECTING, MANAGER_CONNECTED }

    private static EldManager instance;

    /** Read by the app through reflection (EldWrapper.checkManagerConnectionState). */
    private volatile ManagerState managerState = ManagerState.MANAGER_DISCONNECTED;

    private EldBleDataCallback dataCallback;
    private EldBleConnectionStateChangeCallback stateCallback;
    private EldDtcCallback dtcCallback;
    private EldFirmwareUpdateCallback firmwareCallback;
    private BluetoothDevice device;
    private final EnumSet<EldBroadcastTypes> subscribed = EnumSet.noneOf(EldBroadcastTypes.class);
    private final EnumSet<EldParameterTypes> parameters = EnumSet.noneOf(EldParameterTypes.class);
    /** Incremented on every connect and disconnect; posted work of an older link is dropped. */
    private int link;
    private int recordNumber;
    private boolean updating;

    private EldManager() {
    }

    public static EldManager GetEldManager(Context context, String apiKey) {
        synchronized (EldDeviceFeed.LOCK) {
            if (instance == null) instance = new EldManager();
            return instance;
        }
    }

    /** The manager the app got, or null before GetEldManager. */
    static EldManager current() {
        synchronized (EldDeviceFeed.LOCK) {
            return instance;
        }
    }

    static void forget() {
        synchronized (EldDeviceFeed.LOCK) {
            if (instance != null) instance.link++;
            instance = null;
        }
    }

    public EldBleError ConnectToEld(EldBleDataCallback callback, EnumSet<EldBroadcastTypes> types,
                                    EldBleConnectionStateChangeCallback stateChangeCallback,
                                    BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice == null) return EldBleError.ELD_REQUEST_FAILED;
        synchronized (EldDeviceFeed.LOCK) {
            final int myLink = ++link;
            dataCallback = callback;
            stateCallback = stateChangeCallback;
            device = bluetoothDevice;
            subscribed.clear();
            if (types != null) subscribed.addAll(types);
            parameters.clear();
            dtcCallback = null;
            recordNumber = 0;
            managerState = ManagerState.MANAGER_CONNECTING;
            final boolean reachable = EldDeviceFeed.reachable;
            final EldBleConnectionStateChangeCallback cb = stateChangeCallback;
            log("ConnectToEld " + bluetoothDevice.getAddress() + (reachable ? "" : " (unreachable)"));
            post(() -> {
                if (!isLink(myLink)) return;
                if (cb != null) cb.onConnectionStateChange(BluetoothProfile.STATE_CONNECTING);
            });
            post(() -> {
                synchronized (EldDeviceFeed.LOCK) {
                    if (link != myLink) return;
                    managerState = reachable ? ManagerState.MANAGER_CONNECTED : ManagerState.MANAGER_DISCONNECTED;
                    if (!reachable) link++;
                }
                if (cb != null) {
                    cb.onConnectionStateChange(reachable
                            ? BluetoothProfile.STATE_CONNECTED : BluetoothProfile.STATE_DISCONNECTED);
                }
            });
            return EldBleError.SUCCESS;
        }
    }

    public EldBleError DisconnectEld() {
        synchronized (EldDeviceFeed.LOCK) {
            if (managerState == ManagerState.MANAGER_DISCONNECTED) return EldBleError.ELD_NOT_CONNECTED;
            dropLink("DisconnectEld");
            return EldBleError.SUCCESS;
        }
    }

    public EldBleError UpdateSubscribedRecordTypes(EnumSet<EldBroadcastTypes> types) {
        synchronized (EldDeviceFeed.LOCK) {
            if (!connected()) return EldBleError.ELD_NOT_CONNECTED;
            subscribed.clear();
            if (types != null) subscribed.addAll(types);
            sendBufferState();
            return EldBleError.SUCCESS;
        }
    }

    public EldBleError EnableAdditionalParameters(EldParameterTypes type) {
        synchronized (EldDeviceFeed.LOCK) {
            if (!connected()) return EldBleError.ELD_NOT_CONNECTED;
            if (type != null) parameters.add(type);
            return EldBleError.SUCCESS;
        }
    }

    public EldBleError EnableDTCData(EldDtcCallback callback) {
        synchronized (EldDeviceFeed.LOCK) {
            if (!connected()) return EldBleError.ELD_NOT_CONNECTED;
            dtcCallback = callback;
            return EldBleError.SUCCESS;
        }
    }

    public EldBleError ResetBleWatchdog() {
        synchronized (EldDeviceFeed.LOCK) {
            return connected() ? EldBleError.SUCCESS : EldBleError.ELD_NOT_CONNECTED;
        }
    }

    public EldBleError RequestDebugData() {
        synchronized (EldDeviceFeed.LOCK) {
            if (!connected()) return EldBleError.ELD_NOT_CONNECTED;
            EldDeviceFeed.debugRequests++;
            return EldBleError.SUCCESS;
        }
    }

    /** The adapter restarts: the link drops. */
    public EldBleError ResetEld() {
        synchronized (EldDeviceFeed.LOCK) {
            if (!connected()) return EldBleError.ELD_NOT_CONNECTED;
            EldDeviceFeed.resets++;
            dropLink("ResetEld");
            return EldBleError.SUCCESS;
        }
    }

    public EldBleError SetRecordingInterval(int intervalMillis) {
        synchronized (EldDeviceFeed.LOCK) {
            if (!connected()) return EldBleError.ELD_NOT_CONNECTED;
            EldDeviceFeed.recordingIntervalMillis = intervalMillis;
            return EldBleError.SUCCESS;
        }
    }

    /** Sets the adapter clock; data records without a time of their own carry it from then on. */
    public EldBleError SetTime(long epochSeconds) {
        synchronized (EldDeviceFeed.LOCK) {
            if (!connected()) return EldBleError.ELD_NOT_CONNECTED;
            EldDeviceFeed.clockOffsetMillis = epochSeconds * 1000L - System.currentTimeMillis();
            EldDeviceFeed.timeSetSeconds = epochSeconds;
            return EldBleError.SUCCESS;
        }
    }

    /** As SetTime(long), for a time given as int epoch seconds. */
    public EldBleError SetTime(int epochSeconds) {
        return SetTime((long) epochSeconds);
    }

    public EldBleError SetEngineHours(int engineHours) {
        synchronized (EldDeviceFeed.LOCK) {
            if (!connected()) return EldBleError.ELD_NOT_CONNECTED;
            EldDeviceFeed.engineHoursSet = engineHours;
            return EldBleError.SUCCESS;
        }
    }

    public EldBleError SetOdometer(int odometerKm) {
        synchronized (EldDeviceFeed.LOCK) {
            if (!connected()) return EldBleError.ELD_NOT_CONNECTED;
            EldDeviceFeed.odometerSetKm = odometerKm;
            return EldBleError.SUCCESS;
        }
    }

    /** Removes the cached records start..end (inclusive) and reports the cache again. */
    public EldBleError DeleteRecord(int startSeq, int endSeq) {
        synchronized (EldDeviceFeed.LOCK) {
            if (!connected()) return EldBleError.ELD_NOT_CONNECTED;
            if (startSeq <= endSeq) {
                EldDeviceFeed.cache.subMap(startSeq, true, endSeq, true).clear();
            }
            sendBufferState();
            return EldBleError.SUCCESS;
        }
    }

    /** Sends the cached record with this sequence number as ELD_CACHED_RECORD. */
    public EldBleError RequestRecord(int seq) {
        synchronized (EldDeviceFeed.LOCK) {
            if (!connected()) return EldBleError.ELD_NOT_CONNECTED;
            EldCachedDataRecord record = EldDeviceFeed.cache.get(seq);
            if (record == null) return EldBleError.ELD_REQUEST_FAILED;
            if (subscribed.contains(EldBroadcastTypes.ELD_CACHED_RECORD)) {
                deliver(record, EldBroadcastTypes.ELD_CACHED_RECORD);
            }
            return EldBleError.SUCCESS;
        }
    }

    /**
     * Uploads the firmware file in blocks of 128 bytes, reporting progress to the callback, then
     * the adapter installs it (its version becomes EldDeviceFeed.installOnUpdate, when set) and
     * restarts, which drops the link.
     */
    public EldBleError StartUpdateLocal(EldFirmwareUpdateCallback callback, String firmwarePath) {
        synchronized (EldDeviceFeed.LOCK) {
            if (!connected()) return EldBleError.ELD_NOT_CONNECTED;
            File file = firmwarePath == null ? null : new File(firmwarePath);
            if (file == null || !file.isFile() || file.length() == 0) return EldBleError.ELD_REQUEST_FAILED;
            if (updating) return EldBleError.ELD_REQUEST_FAILED;
            updating = true;
            firmwareCallback = callback;
            int blocks = (int) ((file.length() + FIRMWARE_BLOCK_SIZE - 1) / FIRMWARE_BLOCK_SIZE);
            EldDeviceFeed.firmwareFile = firmwarePath;
            notifyFirmware(callback, "Status: Initiating firmware update " + blocks);
            uploadStep(callback, link, 0, blocks);
            return EldBleError.SUCCESS;
        }
    }

    private void uploadStep(EldFirmwareUpdateCallback callback, int myLink, int done, int blocks) {
        post(() -> {
            synchronized (EldDeviceFeed.LOCK) {
                if (link != myLink) {
                    updating = false;
                    notifyFirmware(callback, "Status: Error disconnect detected");
                    return;
                }
                // Progress lines at most once per percent.
                int next = Math.min(blocks, done + Math.max(1, blocks / 100));
                notifyFirmware(callback, "Status: Bytes Uploaded: " + next);
                if (next < blocks) {
                    uploadStep(callback, myLink, next, blocks);
                    return;
                }
                updating = false;
                notifyFirmware(callback, "Status: Update completed");
                if (EldDeviceFeed.installOnUpdate != null) {
                    EldDeviceFeed.firmwareVersion = EldDeviceFeed.installOnUpdate;
                }
                dropLink("firmware installed, restarting");
            }
        });
    }

    private void notifyFirmware(EldFirmwareUpdateCallback callback, String status) {
        if (callback == null) return;
        post(() -> callback.onUpdateNotification(status));
    }

    // ---- used by EldDeviceFeed (all under EldDeviceFeed.LOCK) ----

    boolean connected() {
        return managerState == ManagerState.MANAGER_CONNECTED;
    }

    String connectedAddress() {
        return connected() && device != null ? device.getAddress() : null;
    }

    /** Sends a record if the link is up and its kind subscribed (and enabled, for parameters). */
    boolean feed(EldBroadcast record, EldBroadcastTypes type) {
        if (!connected() || record == null || type == null || !subscribed.contains(type)) return false;
        EldParameterTypes needs = parameterFor(type);
        if (needs != null && !parameters.contains(needs)) return false;
        if (record instanceof EldDataRecord) {
            EldDataRecord data = (EldDataRecord) record;
            EldDataRecord.Builder b = data.toBuilder().recordNumber(++recordNumber);
            if (data.getTimeMillis() == null && EldDeviceFeed.clockOffsetMillis != null) {
                b.time(System.currentTimeMillis() + EldDeviceFeed.clockOffsetMillis);
            }
            if (data.getFirmwareVersion() == null) b.firmwareVersion(EldDeviceFeed.firmwareVersion);
            record = b.build();
        }
        deliver(record, type);
        return true;
    }

    boolean dtc(String status, String json) {
        final EldDtcCallback cb = dtcCallback;
        if (!connected() || cb == null) return false;
        final int myLink = link;
        post(() -> {
            if (isLink(myLink)) cb.onDtcDetected(status, json);
        });
        return true;
    }

    boolean firmwareStatus(String status) {
        if (firmwareCallback == null) return false;
        notifyFirmware(firmwareCallback, status);
        return true;
    }

    void sendBufferState() {
        if (!connected() || !subscribed.contains(EldBroadcastTypes.ELD_BUFFER_RECORD)) return;
        int start = EldDeviceFeed.cache.isEmpty() ? -1 : EldDeviceFeed.cache.firstKey();
        int end = EldDeviceFeed.cache.isEmpty() ? -1 : EldDeviceFeed.cache.lastKey();
        int remaining = Math.max(0, EldDeviceFeed.capacity - EldDeviceFeed.cache.size());
        deliver(new EldBufferRecord(start, end, remaining), EldBroadcastTypes.ELD_BUFFER_RECORD);
    }

    void dropLink(String why) {
        final EldBleConnectionStateChangeCallback cb = stateCallback;
        link++;
        managerState = ManagerState.MANAGER_DISCONNECTED;
        log("link down: " + why);
        if (cb != null) post(() -> cb.onConnectionStateChange(BluetoothProfile.STATE_DISCONNECTED));
    }

    private static EldParameterTypes parameterFor(EldBroadcastTypes type) {
        switch (type) {
            case ELD_FUEL_RECORD: return EldParameterTypes.FUEL_PARAMETERS;
            case ELD_ENGINE_RECORD: return EldParameterTypes.ENGINE_PARAMETERS;
            case ELD_TRANSMISSION_RECORD: return EldParameterTypes.TRANSMISSION_PARAMETERS;
            default: return null;
        }
    }

    private void deliver(EldBroadcast record, EldBroadcastTypes type) {
        final EldBleDataCallback cb = dataCallback;
        final int myLink = link;
        if (cb == null) return;
        post(() -> {
            if (isLink(myLink)) cb.OnDataRecord(record, type);
        });
    }

    private boolean isLink(int myLink) {
        synchronized (EldDeviceFeed.LOCK) {
            return link == myLink;
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static void log(String msg) {
        Log.d(TAG, msg);
    }
}
