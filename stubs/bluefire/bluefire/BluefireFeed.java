/*
 * Part of the stand-in for the BlueFire adapter client (package bluefire); not in the real client.
 * The simulated BlueFire adapter that BluefireClient connects to, and the entry points through
 * which a test or a run feeds it: the adapter being in reach, its engine values (km/h, rpm, km,
 * hours), unit factors, and its stored history records (records.CachedRecord, the app's own type).
 *
 * Typical test:
 *   BluefireFeed.reset();
 *   BluefireFeed.addHistory(record1, record2);   // records.CachedRecord built by the test
 *   BluefireFeed.setAdapter("00:11:22:33:44:55");
 *   ... the app starts its BluefireClient and connects; idle the main looper ...
 *   BluefireFeed.setEngine(88f, 1400, 161000f, 5230.5f, 250000f);
 *   idle the main looper; BluefireData.INSTANCE and the app now hold those values.
 */
package bluefire;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import records.CachedRecord;

public final class BluefireFeed {

    static final Object LOCK = new Object();
    private static final float KM_TO_MILES = 0.621371f;

    static String adapterAddress;
    static float speed;
    static int rpm;
    static float odometer;
    static float engineHours;
    static float totalDistance;
    static float speedFactor = KM_TO_MILES;
    static float distanceFactor = KM_TO_MILES;
    static float odometerMultiplier = KM_TO_MILES;
    static final List<CachedRecord> history = new ArrayList<>();
    static final Set<BluefireClient> clients = new CopyOnWriteArraySet<>();

    private BluefireFeed() {
    }

    /** No adapter in reach, no values, no history; connected clients lose the link. */
    public static void reset() {
        synchronized (LOCK) {
            adapterAddress = null;
            for (BluefireClient c : clients) c.onAdapterGone();
            clients.clear();
            speed = 0;
            rpm = 0;
            odometer = 0;
            engineHours = 0;
            totalDistance = 0;
            speedFactor = KM_TO_MILES;
            distanceFactor = KM_TO_MILES;
            odometerMultiplier = KM_TO_MILES;
            history.clear();
            BluefireData.INSTANCE.clear();
        }
    }

    /** An adapter with this address is switched on and in reach (clients with autoReconnect connect). */
    public static void setAdapter(String address) {
        synchronized (LOCK) {
            adapterAddress = address;
            for (BluefireClient c : clients) c.onAdapterBack();
        }
    }

    /** The adapter goes out of reach: connected clients report Disconnected. */
    public static void removeAdapter() {
        synchronized (LOCK) {
            adapterAddress = null;
            for (BluefireClient c : clients) c.onAdapterGone();
        }
    }

    public static String adapterAddress() {
        synchronized (LOCK) { return adapterAddress; }
    }

    /** The engine values the adapter reads from the vehicle bus; connected clients get them at once. */
    public static void setEngine(float speedKmh, int engineRpm, float odometerKm, float hours, float totalDistanceKm) {
        synchronized (LOCK) {
            speed = speedKmh;
            rpm = engineRpm;
            odometer = odometerKm;
            engineHours = hours;
            totalDistance = totalDistanceKm;
            for (BluefireClient c : clients) c.onAdapterValues();
        }
    }

    public static void setSpeed(float kmh) {
        synchronized (LOCK) { speed = kmh; push(); }
    }

    public static void setRpm(int value) {
        synchronized (LOCK) { rpm = value; push(); }
    }

    public static void setOdometer(float km) {
        synchronized (LOCK) { odometer = km; push(); }
    }

    public static void setEngineHours(float hours) {
        synchronized (LOCK) { engineHours = hours; push(); }
    }

    public static void setTotalDistance(float km) {
        synchronized (LOCK) { totalDistance = km; push(); }
    }

    /** Unit factors of BluefireData (default km to miles, 0.621371). */
    public static void setFactors(float speedToApp, float distanceToApp, float historyOdometerToApp) {
        synchronized (LOCK) {
            speedFactor = speedToApp;
            distanceFactor = distanceToApp;
            odometerMultiplier = historyOdometerToApp;
        }
    }

    /** Stores records in the adapter's history; a connected client retrieves them. */
    public static void addHistory(CachedRecord... records) {
        synchronized (LOCK) {
            history.addAll(Arrays.asList(records));
            for (BluefireClient c : clients) c.onHistoryAdded();
        }
    }

    /** The records still on the adapter (the app deletes retrieved ones with deleteRecords). */
    public static List<CachedRecord> history() {
        synchronized (LOCK) { return new ArrayList<>(history); }
    }

    /** True if a client is connected to the adapter. */
    public static boolean isConnected() {
        synchronized (LOCK) {
            for (BluefireClient c : clients) if (c.isConnected()) return true;
            return false;
        }
    }

    private static void push() {
        for (BluefireClient c : clients) c.onAdapterValues();
    }
}
