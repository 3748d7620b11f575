/*
 * Stand-in for the PacificTrack tracker SDK (com.pt.sdk): the manager of the link to a
 * PacificTrack tracker. Here the tracker is the one PtTrackerFeed describes; nothing goes over the
 * air. Everything is reported on the main looper, in order (under Robolectric: idle it).
 *
 * connect(device).r0(): observer e (connecting), c (connected), a (ready); or e then g (failed,
 * REASON_TIMEOUT) when the feed made the tracker unreachable. disconnect().k(): f, then
 * h(REASON_SUCCESS). Link loss (PtTrackerFeed.dropConnection): h(REASON_LINK_LOSS).
 * While ready, sendRequest is answered from the tracker's state: GetTrackerInfo (product, firmware
 * version, VIN), GetStoredEventsCount, GetSystemVar/SetSystemVar, RetrieveStoredEvents (response,
 * then each stored event as a StoredTelemetryEventRequest), ClearStoredEvents. sendResponse
 * (the app's acks and echoes) is kept in PtTrackerFeed.answers().
 */
package com.pt.sdk;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pt.sdk.request.ClearStoredEvents;
import com.pt.sdk.request.GetStoredEventsCount;
import com.pt.sdk.request.GetSystemVar;
import com.pt.sdk.request.GetTrackerInfo;
import com.pt.sdk.request.RetrieveStoredEvents;
import com.pt.sdk.request.SetSystemVar;
import com.pt.sdk.request.inbound.SPNEventRequest;
import com.pt.sdk.request.inbound.StoredTelemetryEventRequest;
import com.pt.sdk.request.inbound.TelemetryEventRequest;
import com.pt.sdk.response.ClearStoredEventsResponse;
import com.pt.sdk.response.GetStoredEventsCountResponse;
import com.pt.sdk.response.GetSystemVarResponse;
import com.pt.sdk.response.GetTrackerInfoResponse;
import com.pt.sdk.response.RetrieveStoredEventsResponse;
import com.pt.sdk.response.SetSystemVarResponse;
import com.pt.ws.TrackerInfo;

import java.util.ArrayList;
import java.util.List;

import app.ble.callback.b;
import no.nordicsemi.android.ble.observer.ConnectionObserver;

public class TrackerManager {

    private static final String TAG = "TrackerManagerStandIn";

    /** Told whether a request or response was handed to the tracker. */
    public interface SendListener {
        void onSent(boolean sent);
    }

    private enum LinkState { DISCONNECTED, CONNECTING, CONNECTED, READY }

    private b observer;
    private TrackerManagerCallbacks callbacks;
    private boolean virtualDashboard;
    private BluetoothDevice device;
    private LinkState state = LinkState.DISCONNECTED;
    /** Incremented on every connect and disconnect; posted work of an older link is dropped. */
    private int link;

    public TrackerManager(Context context) {
    }

    public void setConnectionObserver(b connectionObserver) {
        synchronized (PtTrackerFeed.LOCK) {
            observer = connectionObserver;
        }
    }

    public void setTrackerManagerCallbacks(TrackerManagerCallbacks trackerManagerCallbacks) {
        synchronized (PtTrackerFeed.LOCK) {
            callbacks = trackerManagerCallbacks;
        }
    }

    public void setVirtualDashboard(boolean enabled) {
        synchronized (PtTrackerFeed.LOCK) {
            virtualDashboard = enabled;
        }
    }

    public ConnectRequest connect(BluetoothDevice bluetoothDevice) {
        return new ConnectRequest(this, bluetoothDevice);
    }

    public DisconnectRequest disconnect() {
        return new DisconnectRequest(this);
    }

    public void sendRequest(BaseRequest request, SendListener listener, Handler handler) {
        boolean sent;
        synchronized (PtTrackerFeed.LOCK) {
            sent = state == LinkState.READY && request != null;
            if (sent) answer(request);
        }
        log("sendRequest " + request + (sent ? "" : " (not connected)"));
        notifySent(listener, handler, sent);
    }

    public void sendResponse(BaseResponse response, SendListener listener, Handler handler) {
        boolean sent;
        synchronized (PtTrackerFeed.LOCK) {
            sent = state == LinkState.READY && response != null;
            if (sent) PtTrackerFeed.answers.add(response);
        }
        notifySent(listener, handler, sent);
    }

    // ---- link ----

    void startConnect(BluetoothDevice target) {
        if (target == null) return;
        synchronized (PtTrackerFeed.LOCK) {
            if (state != LinkState.DISCONNECTED && device != null
                    && device.getAddress().equals(target.getAddress())) {
                return; // already connected or connecting to it
            }
            TrackerManager holder = PtTrackerFeed.connected;
            if (holder != null && holder != this) holder.dropLink(ConnectionObserver.REASON_LINK_LOSS);
            final int myLink = ++link;
            device = target;
            state = LinkState.CONNECTING;
            PtTrackerFeed.connected = this;
            final boolean reachable = PtTrackerFeed.reachable;
            log("connect " + target.getAddress() + (reachable ? "" : " (unreachable)"));
            postToObserver(myLink, o -> o.e(target));
            if (reachable) {
                post(() -> {
                    b o = moveTo(myLink, LinkState.CONNECTED);
                    if (o != null) o.c(target);
                });
                post(() -> {
                    b o = moveTo(myLink, LinkState.READY);
                    if (o != null) o.a(target);
                });
            } else {
                post(() -> {
                    b o = moveTo(myLink, LinkState.DISCONNECTED);
                    if (o != null) o.g(target, ConnectionObserver.REASON_TIMEOUT);
                });
            }
        }
    }

    void startDisconnect() {
        synchronized (PtTrackerFeed.LOCK) {
            if (state == LinkState.DISCONNECTED) return;
            final BluetoothDevice target = device;
            final b o = observer;
            link++;
            state = LinkState.DISCONNECTED;
            if (PtTrackerFeed.connected == this) PtTrackerFeed.connected = null;
            log("disconnect " + target.getAddress());
            if (o != null) {
                post(() -> o.f(target));
                post(() -> o.h(target, ConnectionObserver.REASON_SUCCESS));
            }
        }
    }

    /** The tracker side ends the link (under PtTrackerFeed.LOCK). */
    void dropLink(int reason) {
        if (state == LinkState.DISCONNECTED) return;
        final BluetoothDevice target = device;
        final b o = observer;
        link++;
        state = LinkState.DISCONNECTED;
        if (PtTrackerFeed.connected == this) PtTrackerFeed.connected = null;
        log("link lost " + target.getAddress());
        if (o != null) post(() -> o.h(target, reason));
    }

    boolean isReady() {
        return state == LinkState.READY;
    }

    String address() {
        return device == null ? null : device.getAddress();
    }

    boolean virtualDashboard() {
        return virtualDashboard;
    }

    private b moveTo(int myLink, LinkState next) {
        synchronized (PtTrackerFeed.LOCK) {
            if (link != myLink) return null;
            state = next;
            if (next == LinkState.DISCONNECTED) {
                link++;
                if (PtTrackerFeed.connected == this) PtTrackerFeed.connected = null;
            }
            return observer;
        }
    }

    // ---- tracker side (under PtTrackerFeed.LOCK) ----

    private void answer(BaseRequest request) {
        if (request instanceof GetTrackerInfo) {
            TrackerInfo info = new TrackerInfo(PtTrackerFeed.product, PtTrackerFeed.version);
            GetTrackerInfoResponse r = new GetTrackerInfoResponse(info, PtTrackerFeed.vin);
            toCallbacks(c -> c.onResponse(address(), r));
        } else if (request instanceof GetStoredEventsCount) {
            GetStoredEventsCountResponse r = new GetStoredEventsCountResponse(PtTrackerFeed.stored.size());
            toCallbacks(c -> c.onResponse(address(), r));
        } else if (request instanceof GetSystemVar) {
            GetSystemVar get = (GetSystemVar) request;
            String value = get.mVar == SystemVar.EVENTS_STORED
                    ? String.valueOf(PtTrackerFeed.stored.size())
                    : PtTrackerFeed.systemVars.get(get.mVar);
            GetSystemVarResponse r = new GetSystemVarResponse(get.mVar, value);
            toCallbacks(c -> c.onResponse(address(), r));
        } else if (request instanceof SetSystemVar) {
            SetSystemVar set = (SetSystemVar) request;
            if (set.mVar != SystemVar.EVENTS_STORED) PtTrackerFeed.systemVars.put(set.mVar, set.mValue);
            SetSystemVarResponse r = new SetSystemVarResponse(set.mVar, set.mValue);
            toCallbacks(c -> c.onResponse(address(), r));
        } else if (request instanceof RetrieveStoredEvents) {
            List<TelemetryEvent> events = new ArrayList<>(PtTrackerFeed.stored);
            RetrieveStoredEventsResponse r = new RetrieveStoredEventsResponse(events.size());
            toCallbacks(c -> c.onResponse(address(), r));
            for (TelemetryEvent e : events) {
                StoredTelemetryEventRequest in = new StoredTelemetryEventRequest(e);
                toCallbacks(c -> c.onRequest(address(), in));
            }
        } else if (request instanceof ClearStoredEvents) {
            int cleared = PtTrackerFeed.stored.size();
            PtTrackerFeed.stored.clear();
            ClearStoredEventsResponse r = new ClearStoredEventsResponse(cleared);
            toCallbacks(c -> c.onResponse(address(), r));
        } else {
            log("no answer for " + request);
        }
    }

    boolean telemetry(TelemetryEvent event) {
        if (!isReady()) return false;
        TelemetryEventRequest in = new TelemetryEventRequest(event);
        toCallbacks(c -> c.onRequest(address(), in));
        return true;
    }

    boolean spn(SPNEvent event) {
        if (!isReady()) return false;
        SPNEventRequest in = new SPNEventRequest(event);
        toCallbacks(c -> c.onRequest(address(), in));
        return true;
    }

    interface CallbackCall {
        void call(TrackerManagerCallbacks callbacks);
    }

    interface ObserverCall {
        void call(b observer);
    }

    /** Posts a call to the callbacks, dropped if the link has changed by then. */
    void toCallbacks(CallbackCall call) {
        final int myLink = link;
        post(() -> {
            TrackerManagerCallbacks c;
            synchronized (PtTrackerFeed.LOCK) {
                if (link != myLink) return;
                c = callbacks;
            }
            if (c != null) call.call(c);
        });
    }

    private void postToObserver(int myLink, ObserverCall call) {
        post(() -> {
            b o;
            synchronized (PtTrackerFeed.LOCK) {
                if (link != myLink) return;
                o = observer;
            }
            if (o != null) call.call(o);
        });
    }

    private static void notifySent(SendListener listener, Handler handler, boolean sent) {
        if (listener == null) return;
        Runnable r = () -> listener.onSent(sent);
        if (handler != null) handler.post(r); else post(r);
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static void log(String msg) {
        Log.d(TAG, msg);
    }
}
