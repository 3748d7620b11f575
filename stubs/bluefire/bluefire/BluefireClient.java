/*
 * Stand-in for the BlueFire adapter client (package bluefire; the adapter maker's software, not
 * served by any registry; members as DevicesService calls them). It finds its adapter itself (no
 * device is passed): the adapter BluefireFeed describes. Listeners are called on the main looper.
 *
 * connect(autoReconnect): Connecting, then Connected when an adapter is in reach (else
 * Disconnected); once connected, the adapter's current values go into BluefireData
 * (onDataChanged) and its stored history is retrieved (retrievingHistory, onHistory(records),
 * onHistoryFinished) when it has any. requestData() polls the adapter's values into BluefireData.
 * deleteRecords() deletes the history records already retrieved. stop() disconnects;
 * release() disconnects and drops the listeners for good. autoReconnect: connect again by itself
 * when the adapter comes back in reach.
 */
package bluefire;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import connection.ConnectionState;
import records.CachedRecord;

public class BluefireClient {

    private static final String TAG = "BluefireClientStandIn";

    public interface BluefireDataListener {
        void onDataReady(boolean dataReady);

        void onDataChanged();
    }

    public interface StateListener {
        void onStateChanged(ConnectionState state);
    }

    public interface HistoryListener {
        void onHistory(ArrayList<CachedRecord> records);

        void onHistoryFinished();
    }

    /** True while the history of the adapter is being handed to the HistoryListener. */
    public volatile boolean retrievingHistory;

    private final boolean sixPin;
    private BluefireDataListener dataListener;
    private StateListener stateListener;
    private HistoryListener historyListener;
    private ConnectionState state = ConnectionState.Disconnected;
    private boolean autoReconnect;
    private boolean released;
    /** Incremented on every connect and disconnect; posted work of an older link is dropped. */
    private int link;
    private final List<CachedRecord> retrieved = new ArrayList<>();

    public BluefireClient(Context context, boolean sixPin) {
        this.sixPin = sixPin;
    }

    public void setDataListener(BluefireDataListener listener) {
        synchronized (BluefireFeed.LOCK) { dataListener = listener; }
    }

    public void setStateListener(StateListener listener) {
        synchronized (BluefireFeed.LOCK) { stateListener = listener; }
    }

    public void setHistoryListener(HistoryListener listener) {
        synchronized (BluefireFeed.LOCK) { historyListener = listener; }
    }

    public boolean isConnected() {
        synchronized (BluefireFeed.LOCK) { return state == ConnectionState.Connected; }
    }

    /** Whether the client was made for a 6-pin (J1708) adapter cable. */
    public boolean isSixPin() {
        return sixPin;
    }

    public void connect(boolean autoReconnect) {
        synchronized (BluefireFeed.LOCK) {
            if (released) return;
            this.autoReconnect = autoReconnect;
            BluefireFeed.clients.add(this);
            if (state == ConnectionState.Connected || state == ConnectionState.Connecting) return;
            if (BluefireFeed.adapterAddress == null) {
                log("connect: no adapter in reach");
                setState(ConnectionState.Disconnected);
                return;
            }
            final int myLink = ++link;
            setState(ConnectionState.Connecting);
            post(() -> {
                synchronized (BluefireFeed.LOCK) {
                    if (link != myLink) return;
                    if (BluefireFeed.adapterAddress == null) {
                        setState(ConnectionState.Disconnected);
                        return;
                    }
                    log("connected to " + BluefireFeed.adapterAddress);
                    setState(ConnectionState.Connected);
                    pushValues(false);
                    retrieveHistory(myLink);
                }
            });
        }
    }

    public void reconnect() {
        boolean auto;
        synchronized (BluefireFeed.LOCK) { auto = autoReconnect; }
        connect(auto);
    }

    public void requestData() {
        synchronized (BluefireFeed.LOCK) {
            if (state != ConnectionState.Connected) return;
            pushValues(true);
        }
    }

    /** Deletes from the adapter the history records already handed to the HistoryListener. */
    public void deleteRecords() {
        synchronized (BluefireFeed.LOCK) {
            if (state != ConnectionState.Connected) return;
            BluefireFeed.history.removeAll(retrieved);
            retrieved.clear();
        }
    }

    public void stop() {
        synchronized (BluefireFeed.LOCK) {
            autoReconnect = false;
            disconnected("stop");
        }
    }

    public void release() {
        synchronized (BluefireFeed.LOCK) {
            stop();
            released = true;
            BluefireFeed.clients.remove(this);
            dataListener = null;
            historyListener = null;
            stateListener = null;
        }
    }

    // ---- used by BluefireFeed (under BluefireFeed.LOCK) ----

    void onAdapterValues() {
        if (state == ConnectionState.Connected) pushValues(false);
    }

    void onAdapterGone() {
        disconnected("adapter out of reach");
    }

    void onAdapterBack() {
        if (!released && autoReconnect && state == ConnectionState.Disconnected) connect(true);
    }

    void onHistoryAdded() {
        if (state == ConnectionState.Connected && !retrievingHistory) retrieveHistory(link);
    }

    // ---- internals (under BluefireFeed.LOCK) ----

    private void disconnected(String why) {
        if (state == ConnectionState.Disconnected) return;
        link++;
        retrievingHistory = false;
        log("disconnected: " + why);
        setState(ConnectionState.Disconnected);
    }

    private void setState(ConnectionState next) {
        if (state == next) return;
        state = next;
        final StateListener l = stateListener;
        if (l != null) post(() -> l.onStateChanged(next));
    }

    /** Copies the adapter's values into BluefireData; posts onDataChanged when they changed. */
    private void pushValues(boolean polled) {
        boolean changed = BluefireData.INSTANCE.update(BluefireFeed.speed, BluefireFeed.rpm,
                BluefireFeed.odometer, BluefireFeed.engineHours, BluefireFeed.totalDistance);
        final BluefireDataListener l = dataListener;
        if (l == null) return;
        if (polled) post(() -> l.onDataReady(true));
        if (changed) post(l::onDataChanged);
    }

    private void retrieveHistory(int myLink) {
        List<CachedRecord> pending = new ArrayList<>(BluefireFeed.history);
        pending.removeAll(retrieved);
        final HistoryListener l = historyListener;
        if (pending.isEmpty() || l == null) return;
        retrievingHistory = true;
        retrieved.addAll(pending);
        final ArrayList<CachedRecord> batch = new ArrayList<>(pending);
        post(() -> {
            synchronized (BluefireFeed.LOCK) { if (link != myLink) return; }
            l.onHistory(batch);
        });
        post(() -> {
            synchronized (BluefireFeed.LOCK) {
                if (link != myLink) return;
                retrievingHistory = false;
            }
            l.onHistoryFinished();
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static void log(String msg) {
        Log.d(TAG, msg);
    }
}
