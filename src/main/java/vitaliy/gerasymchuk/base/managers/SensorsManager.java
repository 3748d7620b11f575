/*
 * Watches the GPS provider and network connectivity through two broadcast receivers and reports
 * state changes to one callback. init stores the callback, reports the current GPS state at once,
 * and registers both receivers. Each receiver keeps a previous and a current state and calls the
 * callback only when they differ. dispose drops the callback first and then unregisters both
 * receivers. State checks inside the receivers use the context captured at registration.
 */
package vitaliy.gerasymchuk.base.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import vitaliy.gerasymchuk.base.enums.GpsState;
import vitaliy.gerasymchuk.base.enums.NetworkState;
import vitaliy.gerasymchuk.base.shared.Logger;

@SuppressWarnings("WeakerAccess")
public class SensorsManager {

    private static final String TAG = "BASE_VG";

    /**
     * Previous and current network states are compared on each broadcast to filter out repeated
     * states.
     */
    @NonNull
    private NetworkState previousNetworkState = NetworkState.UNDEFINED;
    @NonNull
    private NetworkState currentNetworkState = NetworkState.UNDEFINED;

    /**
     * Created on registration and set back to null after a successful unregister.
     */
    @Nullable
    private BroadcastReceiver networkStateReceiver;

    @SuppressWarnings("FieldCanBeLocal")
    @NonNull
    private GpsState previousGpsState = GpsState.UNDEFINED;
    @NonNull
    private GpsState currentGpsState = GpsState.UNDEFINED;

    @Nullable
    private BroadcastReceiver gpsStateReceiver;

    @Nullable
    private SensorsCallback callback;

    public interface SensorsCallback {
        /**
         * Called when network state changed - either turned off or on. No need to update
         * ui from background thread, update ui info right away
         *
         * @param newState current network state - on or off
         */
        void onNetworkStateChanged(@NonNull NetworkState newState);

        /**
         * Called when gps state changed - either turned off or on. No need to update
         * ui from background thread, update ui info right away
         *
         * @param newState current gps state - on or off
         */
        void onGpsStateChanged(@NonNull GpsState newState);
    }

    /**
     * Returns false when the location service is unavailable, so a missing service reads as GPS
     * off.
     */
    private boolean isGpsEnabled(@NonNull Context context) {
        android.location.LocationManager locationManager =
                (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            return locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        }
        return false;
    }

    /**
     * True only for an active network that reports itself connected; no service or no active
     * network reads as off.
     */
    private boolean isNetworkAvailable(@NonNull Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null) {
            return false;
        }

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    private void registerGpsStateReceiver(@NonNull final Context context) {
        // Reads the state synchronously and reports it right away, so the callback gets the GPS
        // state once at init even if it never changes.
        currentGpsState = isGpsEnabled(context) ? GpsState.ON : GpsState.OFF;

        if (callback != null) callback.onGpsStateChanged(currentGpsState);

        // The receiver object is built only once; a later call reuses it.
        if (gpsStateReceiver == null) {
            Logger.d(TAG, "[GPS_STATE_RECEIVER] :: registering");
            gpsStateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context receiverContext, Intent intent) {
                    // Shifts the current value into previous before reading, so the comparison is
                    // between this broadcast and the last one.
                    previousGpsState = currentGpsState;
                    currentGpsState = isGpsEnabled(context) ? GpsState.ON : GpsState.OFF;

                    if (currentGpsState != previousGpsState) {
                        Logger.d(TAG, "[GPS] :: current state " + currentGpsState);
                        if (callback != null) callback.onGpsStateChanged(currentGpsState);
                        else Logger.e(TAG, "[GPS] :: callback is null");
                    } else
                        Logger.i(TAG, "[GPS] ::  no need to notify as previous gps state " +
                                previousGpsState + " same as current " + currentGpsState);
                }
            };
        }
        // Registration runs on every call, even when the receiver already existed.
        context.registerReceiver(gpsStateReceiver,
                new IntentFilter(android.location.LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    private void registerNetworkStateReceiver(@NonNull final Context context) {
        if (networkStateReceiver == null) {
            // Starting from UNDEFINED makes the first broadcast differ from the stored state, so
            // it always reaches the callback, e.g. UNDEFINED to ON.
            currentNetworkState = NetworkState.UNDEFINED;
            networkStateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context receiverContext, Intent intent) {
                    previousNetworkState = currentNetworkState;
                    currentNetworkState = isNetworkAvailable(context) ? NetworkState.ON : NetworkState.OFF;

                    if (currentNetworkState != previousNetworkState) {
                        Logger.i(TAG, "[NETWORK] :: current state " + currentNetworkState);

                        if (callback != null) callback.onNetworkStateChanged(currentNetworkState);
                        else Logger.e(TAG, "[NETWORK] :: callback is null");
                    } else {
                        Logger.i(TAG, "[NETWORK] :: no need to notify as previous network state " +
                                previousNetworkState + " same as current " + currentNetworkState);
                    }
                }
            };
            // Registered only when the receiver is newly created, unlike the GPS receiver.
            final IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(networkStateReceiver, intentFilter);
        }
    }

    /**
     * The callback is set before registering because the GPS registration reports immediately.
     */
    private void registerReceivers(@NonNull Context context, @NonNull SensorsCallback callback) {
        this.callback = callback;
        registerGpsStateReceiver(context);
        registerNetworkStateReceiver(context);
    }

    /**
     * Both calls share one try: if the GPS unregister throws, the network receiver stays
     * registered and both fields keep their values; the exception is only logged.
     */
    private void unregisterReceivers(@NonNull Context context) {
        try {
            context.unregisterReceiver(gpsStateReceiver);
            gpsStateReceiver = null;
            context.unregisterReceiver(networkStateReceiver);
            networkStateReceiver = null;
        } catch (Exception e) {
            Logger.e(TAG, "[UNREGISTER_RECEIVERS] :: exception " + e.toString());
        }
    }

    /**
     * Clears the callback first, so broadcasts still arriving are logged as having no callback
     * instead of being delivered.
     */
    public void dispose(@NonNull Context context) {
        callback = null;
        unregisterReceivers(context);
    }

    public void init(@NonNull Context context, @NonNull SensorsCallback callback) {
        registerReceivers(context, callback);
    }

}
