/*
 * Part of the stand-in for the PacificTrack tracker SDK (com.pt.sdk); not in the real SDK.
 * The simulated tracker behind TrackerManager, and the entry points through which a test or a run
 * feeds it: identity and VIN (answered to GetTrackerInfo), live telemetry events, stored events
 * (served by RetrieveStoredEvents, removed by ClearStoredEvents), SPN events, firmware/file update
 * reports, link loss. It keeps what the app sent back (acks, echoes) in answers().
 *
 * Typical test:
 *   PtTrackerFeed.reset();
 *   PtTrackerFeed.setTrackerInfo("PT30", "1.4.2");
 *   PtTrackerFeed.setVin("1FUJGLDR0CLBP8834");
 *   PtTrackerFeed.store(new TelemetryEvent(TelemetryEvent.Type.ENGINE_ON, t1).odometer(1000)...);
 *   ... the app connects (PacificWrapper.connect(device)); idle the main looper: the app gets
 *       ready, asks GetTrackerInfo (VIN) and GetStoredEventsCount, drains the stored events ...
 *   PtTrackerFeed.telemetry(new TelemetryEvent(TelemetryEvent.Type.PERIODIC, t2).speed(88)
 *           .rpm(1400).odometer(1010.5).engineHours(50.2).engineOn(true).location(40.1, -75.2));
 *   idle the main looper; PtTrackerFeed.answers() holds the app's AckEvent.
 */
package com.pt.sdk;

import com.pt.ws.TrackerInfo;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public final class PtTrackerFeed {

    static final Object LOCK = new Object();

    static boolean reachable = true;
    static String product = "";
    static String version = "";
    static String vin;
    static final List<TelemetryEvent> stored = new ArrayList<>();
    static final Map<SystemVar, String> systemVars = new EnumMap<>(SystemVar.class);
    static final List<BaseResponse> answers = new ArrayList<>();
    static int nextSeq;
    /** The manager holding the link, or null. */
    static TrackerManager connected;

    private PtTrackerFeed() {
    }

    /** Forgets the tracker's state; a held link is dropped (link loss). */
    public static void reset() {
        synchronized (LOCK) {
            if (connected != null) connected.dropLink(no.nordicsemi.android.ble.observer.ConnectionObserver.REASON_LINK_LOSS);
            connected = null;
            reachable = true;
            product = "";
            version = "";
            vin = null;
            stored.clear();
            systemVars.clear();
            answers.clear();
            nextSeq = 0;
        }
    }

    /** Whether a connect reaches the tracker (false: connecting, then failed to connect). */
    public static void setReachable(boolean value) {
        synchronized (LOCK) {
            reachable = value;
        }
    }

    /** Product name and firmware version given in GetTrackerInfo (the app reads a VIN only for products containing "30"). */
    public static void setTrackerInfo(String productName, String firmwareVersion) {
        synchronized (LOCK) {
            product = productName == null ? "" : productName;
            version = firmwareVersion == null ? "" : firmwareVersion;
        }
    }

    /** VIN the tracker read from the vehicle (key VIN of GetTrackerInfoResponse); null: none. */
    public static void setVin(String value) {
        synchronized (LOCK) {
            vin = value;
        }
    }

    /** A system variable's value, as GetSystemVar answers it (EVENTS_STORED is always the stored count). */
    public static void setSystemVar(SystemVar variable, String value) {
        synchronized (LOCK) {
            systemVars.put(variable, value);
        }
    }

    public static String systemVar(SystemVar variable) {
        synchronized (LOCK) {
            return variable == SystemVar.EVENTS_STORED ? String.valueOf(stored.size()) : systemVars.get(variable);
        }
    }

    /** Sends a live event to the connected app; false (and dropped) when no app is connected and ready. */
    public static boolean telemetry(TelemetryEvent event) {
        synchronized (LOCK) {
            if (event.mSeq < 0) event.mSeq = nextSeq++;
            return connected != null && connected.telemetry(event);
        }
    }

    /** Puts an event into the tracker's store (history). */
    public static void store(TelemetryEvent event) {
        synchronized (LOCK) {
            if (event.mSeq < 0) event.mSeq = nextSeq++;
            stored.add(event);
        }
    }

    /** The events still stored (the app clears them after draining). */
    public static List<TelemetryEvent> storedEvents() {
        synchronized (LOCK) {
            return new ArrayList<>(stored);
        }
    }

    public static boolean spn(SPNEvent event) {
        synchronized (LOCK) {
            return connected != null && connected.spn(event);
        }
    }

    /** The virtual dashboard values, sent only if the app switched the dashboard on. */
    public static boolean dashboard(List<Integer> values) {
        synchronized (LOCK) {
            if (connected == null || !connected.isReady() || !connected.virtualDashboard()) return false;
            final String source = connected.address();
            final List<Integer> copy = new ArrayList<>(values);
            connected.toCallbacks(c -> c.onVirtualDashboardUpdated(source, copy));
            return true;
        }
    }

    /** The tracker reports that its firmware is up to date. */
    public static boolean firmwareUpToDate(String fileName) {
        synchronized (LOCK) {
            if (connected == null || !connected.isReady()) return false;
            connected.toCallbacks(c -> c.onFwUptodate(fileName));
            return true;
        }
    }

    /**
     * The tracker installs a firmware file: started, the given progress values, completed, then
     * "updated" with its new version (which GetTrackerInfo reports from then on).
     */
    public static boolean firmwareUpdate(String fileName, String newVersion, int... progress) {
        synchronized (LOCK) {
            if (connected == null || !connected.isReady()) return false;
            TrackerManager m = connected;
            m.toCallbacks(c -> c.onFileUpdateStarted(fileName, newVersion));
            for (int p : progress) m.toCallbacks(c -> c.onFileUpdateProgress(fileName, p));
            m.toCallbacks(c -> c.onFileUpdateCompleted(fileName));
            version = newVersion == null ? "" : newVersion;
            TrackerInfo info = new TrackerInfo(product, version);
            m.toCallbacks(c -> c.onFwUpdated(fileName, info));
            return true;
        }
    }

    /** A file/firmware update that fails with the given error. */
    public static boolean firmwareUpdateFailed(String fileName, TSError error) {
        synchronized (LOCK) {
            if (connected == null || !connected.isReady()) return false;
            connected.toCallbacks(c -> c.onFileUpdateFailed(fileName, error));
            return true;
        }
    }

    /** The tracker goes out of range: observer h(REASON_LINK_LOSS). */
    public static boolean dropConnection() {
        synchronized (LOCK) {
            if (connected == null) return false;
            connected.dropLink(no.nordicsemi.android.ble.observer.ConnectionObserver.REASON_LINK_LOSS);
            return true;
        }
    }

    /** Address of the device the app is connected to (ready or not), null when none. */
    public static String connectedAddress() {
        synchronized (LOCK) {
            return connected == null ? null : connected.address();
        }
    }

    public static boolean isReady() {
        synchronized (LOCK) {
            return connected != null && connected.isReady();
        }
    }

    /** Everything the app sent with sendResponse (AckEvent, AckStoredEvent, AckSPNEvent, echoes), oldest first. */
    public static List<BaseResponse> answers() {
        synchronized (LOCK) {
            return new ArrayList<>(answers);
        }
    }
}
