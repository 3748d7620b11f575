/*
 * Part of the stand-in for the IOSiX ELD BLE library (com.iosix.eldblelib); not in the real SDK.
 * The simulated adapter behind EldManager, and the entry points through which a test or a run
 * feeds it: live records, cached (history) records, firmware version and status, DTCs, link loss.
 * It also keeps what the app wrote to the adapter (time, odometer, engine hours, interval).
 *
 * Typical test:
 *   EldDeviceFeed.reset();
 *   EldDeviceFeed.setFirmwareVersion(349);
 *   EldDeviceFeed.cache(EldCachedDataRecord.builder().event(EldCachedDataRecord.Event.ENGINE_ON)
 *           .time(t).odometer(1000).engineHours(50).location(40.1, -75.2));
 *   ... app connects (TelematicsManager.start(device)); idle the main looper ...
 *   EldDeviceFeed.data(EldDataRecord.builder().vin("1FUJ...").speed(88).rpm(1400)
 *           .odometer(1010.5).engineHours(50.2).engineOn(true).location(40.1, -75.2).build());
 *   idle the main looper; the app now holds those values.
 * Callbacks run on the main looper; every feed method returns at once.
 */
package com.iosix.eldblelib;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public final class EldDeviceFeed {

    static final Object LOCK = new Object();

    // ---- the adapter's own state ----
    static boolean reachable = true;
    static Integer firmwareVersion;
    static Integer installOnUpdate;
    static final TreeMap<Integer, EldCachedDataRecord> cache = new TreeMap<>();
    static int nextSeq;
    static int capacity = 10000;

    // ---- what the app wrote to it ----
    static Long clockOffsetMillis;
    static Long timeSetSeconds;
    static Integer odometerSetKm;
    static Integer engineHoursSet;
    static Integer recordingIntervalMillis;
    static String firmwareFile;
    static int debugRequests;
    static int resets;

    private EldDeviceFeed() {
    }

    /** Forgets the adapter, its cache and the manager (the next GetEldManager makes a new one). */
    public static void reset() {
        synchronized (LOCK) {
            EldManager.forget();
            reachable = true;
            firmwareVersion = null;
            installOnUpdate = null;
            cache.clear();
            nextSeq = 0;
            capacity = 10000;
            clockOffsetMillis = null;
            timeSetSeconds = null;
            odometerSetKm = null;
            engineHoursSet = null;
            recordingIntervalMillis = null;
            firmwareFile = null;
            debugRequests = 0;
            resets = 0;
        }
    }

    /** Whether a connect reaches the adapter (false: STATE_CONNECTING then STATE_DISCONNECTED). */
    public static void setReachable(boolean value) {
        synchronized (LOCK) {
            reachable = value;
        }
    }

    /** Firmware version the adapter runs; last field of data records that carry none. */
    public static void setFirmwareVersion(Integer version) {
        synchronized (LOCK) {
            firmwareVersion = version;
        }
    }

    /** Version the adapter runs after a completed StartUpdateLocal (null: unchanged). */
    public static void installOnUpdate(Integer version) {
        synchronized (LOCK) {
            installOnUpdate = version;
        }
    }

    /** Record slots of the cache; storageRemaining = capacity - cached records. */
    public static void setCacheCapacity(int records) {
        synchronized (LOCK) {
            capacity = records;
        }
    }

    /** Sends a live data record (ELD_DATA_RECORD). False if the link is down or it is unsubscribed. */
    public static boolean data(EldDataRecord record) {
        return feed(record, EldBroadcastTypes.ELD_DATA_RECORD);
    }

    /** Sends any record as the given kind. False if the link is down or the kind not subscribed/enabled. */
    public static boolean feed(EldBroadcast record, EldBroadcastTypes type) {
        synchronized (LOCK) {
            EldManager m = EldManager.current();
            return m != null && m.feed(record, type);
        }
    }

    /** Stores a record in the adapter's cache under the next sequence number, which it returns. */
    public static int cache(EldCachedDataRecord.Builder record) {
        synchronized (LOCK) {
            int seq = nextSeq++;
            cache.put(seq, record.build(seq));
            EldManager m = EldManager.current();
            if (m != null) m.sendBufferState();
            return seq;
        }
    }

    /** The records still in the adapter's cache (the app deletes those it has read). */
    public static List<EldCachedDataRecord> cachedRecords() {
        synchronized (LOCK) {
            return new ArrayList<>(cache.values());
        }
    }

    /** A diagnostic trouble code report to the DTC callback the app enabled. */
    public static boolean dtc(String status, String json) {
        synchronized (LOCK) {
            EldManager m = EldManager.current();
            return m != null && m.dtc(status, json);
        }
    }

    /** A status line to the callback of the last firmware update the app started. */
    public static boolean firmwareStatus(String status) {
        synchronized (LOCK) {
            EldManager m = EldManager.current();
            return m != null && m.firmwareStatus(status);
        }
    }

    /** The adapter goes out of range: the link drops (STATE_DISCONNECTED). */
    public static boolean dropConnection() {
        synchronized (LOCK) {
            EldManager m = EldManager.current();
            if (m == null || !m.connected()) return false;
            m.dropLink("connection lost");
            return true;
        }
    }

    /** Address of the BluetoothDevice the app is connected to, null when not connected. */
    public static String connectedAddress() {
        synchronized (LOCK) {
            EldManager m = EldManager.current();
            return m == null ? null : m.connectedAddress();
        }
    }

    public static boolean isConnected() {
        return connectedAddress() != null;
    }

    /** Epoch seconds last given to SetTime, or null. */
    public static Long timeSet() { synchronized (LOCK) { return timeSetSeconds; } }
    /** Km last given to SetOdometer, or null. */
    public static Integer odometerSetKm() { synchronized (LOCK) { return odometerSetKm; } }
    /** Hours last given to SetEngineHours, or null. */
    public static Integer engineHoursSet() { synchronized (LOCK) { return engineHoursSet; } }
    /** Ms last given to SetRecordingInterval, or null. */
    public static Integer recordingInterval() { synchronized (LOCK) { return recordingIntervalMillis; } }
    /** Path of the last firmware file given to StartUpdateLocal, or null. */
    public static String firmwareFile() { synchronized (LOCK) { return firmwareFile; } }
    public static int debugRequests() { synchronized (LOCK) { return debugRequests; } }
    public static int resets() { synchronized (LOCK) { return resets; } }
    public static Integer firmwareVersion() { synchronized (LOCK) { return firmwareVersion; } }
}
