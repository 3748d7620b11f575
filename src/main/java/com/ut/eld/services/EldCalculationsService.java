/*
 * Runs a long-lived background service that wakes once a minute on its own handler thread. On each
 * wake it checks whether the home-time calendar day has changed, starts a sync when the network is
 * up and at least a minute has passed since the last one, and asks ServiceController to refresh,
 * forcing it on a day rollover. Connectivity broadcasts are debounced for five seconds and then
 * force a sync and start the GPS, tracker and chat services. GPS provider changes are only logged.
 * startPingThread must create pingHandler before schedulePing runs, because every post and send is
 * skipped while the handler is null.
 */
package com.ut.eld.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.ut.eld.gpstab.service.TrackerService;
import com.ut.eld.shared.AbsService;
import com.ut.eld.shared.DateTimeUtil;
import com.ut.eld.shared.Logger;
import com.ut.eld.shared.Pref;
import com.ut.eld.view.chat.core.ChatService;

public class EldCalculationsService extends AbsService {
    private static final String TAG = EldCalculationsService.class.getSimpleName();
    /**
     * Minimum gap between syncs started from a ping. Because a network-triggered sync also stamps
     * lastSyncTime, it pushes the next ping-triggered sync back by a full minute.
     */
    private static final long SYNC_INTERVAL_MS = DateTimeUtil.minutesToMillis(1);
    /**
     * Runs on the handler thread and queues a message to the same handler, so the day check runs
     * after this runnable returns. It then restarts tracking if the tracker is not running and
     * re-posts itself, which keeps the one-minute loop alive.
     */
    private final Runnable pingRunnable = new Runnable() {
        @Override
        public void run() {
            Message pingMsg = new Message();
            pingMsg.arg1 = 25;
            if (pingHandler != null) {
                pingHandler.sendMessage(pingMsg);
            }

            if (!TrackerService.running) {
                GpstabStartupService.start(EldCalculationsService.this);
            }
            schedulePing();
        }
    };
    @Nullable
    private BroadcastReceiver networkReceiver, gpsReceiver;
    @Nullable
    private HandlerThread handlerThread;
    @Nullable
    private PingHandler pingHandler;
    @NonNull
    private Handler networkHandler = new Handler();
    /**
     * Volatile because the ping thread writes it in startSyncIfDue and the thread that created
     * networkHandler writes it in onNetworkChanged.
     */
    private volatile long lastSyncTime = 0;
    private Runnable networkChangeRunnable = this::onNetworkChanged;
    /**
     * Holds the yyyy-MM-dd home date seen by the last ping. It is empty before the first ping and
     * again after onDestroy, so a first date is never counted as a day change.
     */
    public static volatile String currentDate = "";
    /**
     * True only for the ping that moves currentDate from one non-empty value to another;
     * applyDayChange clears it again.
     */
    boolean hadPreviousDate;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Logger.d(TAG, "onBind ");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startMonitoring();
        GpstabStartupService.start(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d(TAG, "onDestroy");
        // Cleared so that the first ping of a new service instance is not treated as a rollover.
        currentDate = "";
        DevicesService.stopDevicesService(this);
        ChatService.Companion.stop(this);
        // Any exception during cleanup is swallowed, so a failure in an earlier step skips the
        // steps after it.
        try {
            networkHandler.removeCallbacks(networkChangeRunnable);
            cancelPing();
            unregisterReceiver(networkReceiver);
            unregisterReceiver(gpsReceiver);
            //finally clean up
            stopHandlerThread();
        } catch (Exception e) {
            //ignored
        }
    }

    // Handles ping messages on the background thread
    private final class PingHandler extends Handler {
        private PingHandler(Looper loop) {
            super(loop);
        }

        @Override
        public void handleMessage(Message msg) {
            String today = DateTimeUtil.homeTimeNow().toString("yyyy-MM-dd");
            // If currentDate is empty on the first ping, hadPreviousDate stays false. If it still
            // holds the previous day's string, hadPreviousDate becomes true and the refresh below
            // is forced once.
            boolean sameDayNow = TextUtils.equals(currentDate, today);
            if (!sameDayNow) {
                hadPreviousDate = !TextUtils.isEmpty(currentDate);
                currentDate = today;
            }
            startSyncIfDue();
            applyDayChange(hadPreviousDate);
            Logger.logToFileNew("EldCalculationsService", "PING ! -> ");
        }
    }

    private void startSyncIfDue() {
        if (app.isNetworkAvailable()) {
            long delta = System.currentTimeMillis() - lastSyncTime;
            // With the last sync 45 seconds ago, delta is below 60000 ms and nothing starts. At 61
            // seconds the sync starts and the clock is reset.
            if (delta >= SYNC_INTERVAL_MS) {
                lastSyncTime = System.currentTimeMillis();
                SyncService.startSync(this);
                Logger.d(TAG, "sync :: start sync after " + DateTimeUtil.formatMmSs(delta));
            }
        }
    }


    private void cancelPing() {
        if (pingHandler != null && pingRunnable != null) pingHandler.removeCallbacks(pingRunnable);
    }

    private void stopHandlerThread() {
        if (handlerThread != null) {
            // Lets messages that are already due finish before the looper stops.
            handlerThread.quitSafely();
            handlerThread.interrupt();
        }
    }

    private void startMonitoring() {
        startPinging();
        registerNetworkReceiver();
        registerGpsReceiver();
    }

    private void startPingThread() {
        handlerThread = new HandlerThread(HandlerThread.class.getSimpleName(), 10);
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        // The handler is bound to the new thread's looper, so ping messages and pingRunnable both
        // run off the main thread.
        pingHandler = new PingHandler(looper);
    }

    private boolean isGpsEnabled(@NonNull Context context) {
        LocationManager manager = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        if (manager != null) {
            return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        return false;
    }

    private void onNetworkChanged() {
        boolean networkIsOnline = app.isNetworkAvailable();
        Logger.d(TAG, "[NETWORK_CHANGE] :: [IS_ON] " + networkIsOnline);
        // Stamped before starting the sync so that a ping arriving within the next minute does not
        // start a second one.
        lastSyncTime = System.currentTimeMillis();
        SyncService.startSync(this);
        GpstabStartupService.start(this);
        ChatService.Companion.start(this, Pref.getPhoneNo());

    }

    /**
     * Sends the same day-check message as a ping, but does not restart the tracker or reschedule
     * the loop.
     */
    private void requestRefresh() {
        Message pingMsg = new Message();
        pingMsg.arg1 = 25;
        if (pingHandler != null) {
            pingHandler.sendMessage(pingMsg);
        }
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        if (intent != null) {
            if (intent.hasExtra("key_refresh_all")) {
                requestRefresh();
            }
        }
        // Asks the system to recreate the service with the last intent if it is killed.
        return START_REDELIVER_INTENT;
    }


    private void applyDayChange(boolean forceChange) {
        ServiceController.refresh(this, forceChange);
        // Cleared after each refresh so that only one forced refresh happens per day change.
        this.hadPreviousDate = false;
    }

    public static void startRefresh(@NonNull Context c) {
        Intent serviceIntent = new Intent(c, EldCalculationsService.class);
        serviceIntent.putExtra("key_refresh_all", true);
        ContextCompat.startForegroundService(c, serviceIntent);
    }

    private void startPinging() {
        startPingThread();
        schedulePing();
    }

    private void registerGpsReceiver() {
        gpsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean gpsEnabled = isGpsEnabled(context);
                Logger.d("[GAC]", "[GPS] :: STATE CHANGED -> isGpsEnabled " + gpsEnabled);
            }
        };
        registerReceiver(gpsReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    private void registerNetworkReceiver() {
        // Guarded so that the connectivity receiver is registered at most once per instance.
        if (networkReceiver == null) {
            networkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (app.isNetworkAvailable()) {
                        // debounce: run the network change handling once the connection settles
                        networkHandler.removeCallbacks(networkChangeRunnable);
                        // Each new online broadcast restarts the five-second wait. For example,
                        // three broadcasts within two seconds lead to one onNetworkChanged call
                        // five seconds after the last of them. Offline broadcasts post nothing.
                        networkHandler.postDelayed(networkChangeRunnable, 5000);
                    }
                }
            };
            registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    private void schedulePing() {
        // Removes any pending ping first so that at most one ping is queued at a time.
        cancelPing();
        if (pingHandler != null && pingRunnable != null) {
            pingHandler.postDelayed(pingRunnable, 60_000);
        }
    }


    public static void startInForeground(@NonNull Context context) {
        Intent intent = new Intent(context, EldCalculationsService.class);
        ContextCompat.startForegroundService(context, intent);
    }

    public static void stop(@NonNull Context context) {
        context.stopService(new Intent(context, EldCalculationsService.class));
    }

}
