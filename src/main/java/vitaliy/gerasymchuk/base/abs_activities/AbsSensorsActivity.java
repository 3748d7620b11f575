/*
 * Tracks GPS and network on/off state for subclasses. A SensorsManager is started with this
 * activity as its callback on every resume and disposed on destroy. The callbacks store the latest
 * states, which isGpsOn and isNetworkOn read. Both states start UNDEFINED, so both checks return
 * false until a callback arrives.
 */
package vitaliy.gerasymchuk.base.abs_activities;

import androidx.annotation.NonNull;

import vitaliy.gerasymchuk.base.enums.GpsState;
import vitaliy.gerasymchuk.base.enums.NetworkState;
import vitaliy.gerasymchuk.base.managers.SensorsManager;

@SuppressWarnings({"unused", "WeakerAccess"})
public abstract class AbsSensorsActivity extends AbsActivity
        implements SensorsManager.SensorsCallback {

    @NonNull
    private final SensorsManager sensorsManager = new SensorsManager();
    @NonNull
    private NetworkState currentNetworkState = NetworkState.UNDEFINED;
    @NonNull
    private GpsState currentGpsState = GpsState.UNDEFINED;


    protected boolean isGpsOn() {
        return currentGpsState == GpsState.ON;
    }

    protected boolean isNetworkOn() {
        return currentNetworkState == NetworkState.ON;
    }

    @Override
    protected void onDestroy() {
        sensorsManager.dispose(this);
        super.onDestroy();
    }

    @Override
    public void onGpsStateChanged(@NonNull GpsState state) {
        currentGpsState = state;
    }

    @Override
    public void onNetworkStateChanged(@NonNull NetworkState state) {
        currentNetworkState = state;
    }

    @Override
    protected void onResume() {
        // Runs on every resume, before the base onResume.
        sensorsManager.init(this, this);
        super.onResume();
    }
}
