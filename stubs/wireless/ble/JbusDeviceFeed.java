/*
 * Part of the stand-in for the WirelessLink (J-Bus) adapter SDK (packages ble, bus, jbus,
 * packets); not in the real SDK. The simulated adapter that BleGattManager connects to, and the
 * entry points through which a test or a run feeds it: whether it is in reach, the values it
 * serves for reads, the values it notifies, link loss. It also keeps what the app wrote to it and
 * whether the app has its notifications switched on. Characteristic UUIDs: app.wireless.JbusUuids.
 *
 * Typical test:
 *   JbusDeviceFeed.reset();
 *   JbusDeviceFeed.set(JbusUuids.CharUuids.VIN, "1FUJGLDR5CLBP8834".getBytes());
 *   JbusDeviceFeed.set(JbusUuids.CharUuids.ODOMETER_HOURS, odometerHoursBytes);
 *   ... the app connects (WirelessLinkAdapter.connect(device)); idle the main looper ...
 *   JbusDeviceFeed.notify(JbusUuids.CharUuids.SPEED_RPM, speedRpmBytes);
 *   idle the main looper; the app now holds those values.
 */
package ble;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class JbusDeviceFeed {

    static final Object LOCK = new Object();

    // ---- the adapter's own state ----
    static boolean reachable = true;
    static final Map<UUID, byte[]> values = new HashMap<>();
    static final Map<UUID, ArrayDeque<byte[]>> queued = new HashMap<>();
    static BleGattManager connected;

    // ---- what the app did to it ----
    static final Map<UUID, byte[]> written = new HashMap<>();
    static boolean notifications;

    private JbusDeviceFeed() {
    }

    /** Drops any link and forgets the adapter's values and what the app wrote. */
    public static void reset() {
        synchronized (LOCK) {
            if (connected != null) connected.drop();
            reachable = true;
            values.clear();
            queued.clear();
            written.clear();
            notifications = false;
        }
    }

    /** Whether a connect reaches the adapter (false: the app is told the link is down). */
    public static void setReachable(boolean value) {
        synchronized (LOCK) {
            reachable = value;
        }
    }

    /** The value the adapter serves when the app reads uuid; null: it serves none (the read fails). */
    public static void set(UUID uuid, byte[] value) {
        synchronized (LOCK) {
            if (value == null) values.remove(uuid);
            else values.put(uuid, value.clone());
        }
    }

    /**
     * Values the next reads of uuid get, one per read, before the value set with set() (e.g. the
     * history entries, which the adapter hands out one per read).
     */
    public static void queue(UUID uuid, byte[]... reads) {
        synchronized (LOCK) {
            ArrayDeque<byte[]> queue = queued.computeIfAbsent(uuid, u -> new ArrayDeque<>());
            for (byte[] read : reads) queue.add(read.clone());
        }
    }

    /** The value the adapter hands out on a read of uuid now, or null. Under LOCK. */
    static byte[] nextRead(UUID uuid) {
        ArrayDeque<byte[]> queue = queued.get(uuid);
        return queue != null && !queue.isEmpty() ? queue.poll() : values.get(uuid);
    }

    /** Sets uuid's value and notifies it to the connected app. False when no app is connected. */
    public static boolean notify(UUID uuid, byte[] value) {
        synchronized (LOCK) {
            set(uuid, value);
            if (connected == null) return false;
            connected.notifyValue(uuid, value.clone());
            return true;
        }
    }

    /** The adapter goes out of range: the app is told the link is down. */
    public static boolean dropConnection() {
        synchronized (LOCK) {
            if (connected == null) return false;
            connected.drop();
            return true;
        }
    }

    /** Address of the BluetoothDevice the app is connected to, null when not connected. */
    public static String connectedAddress() {
        synchronized (LOCK) {
            return connected == null ? null : connected.address();
        }
    }

    /** The bytes the app last wrote to uuid, or null. */
    public static byte[] written(UUID uuid) {
        synchronized (LOCK) {
            byte[] value = written.get(uuid);
            return value == null ? null : value.clone();
        }
    }

    /** Whether the app has the adapter's notifications switched on (BleGattManager.enableNotifications). */
    public static boolean notificationsEnabled() {
        synchronized (LOCK) {
            return notifications;
        }
    }
}
