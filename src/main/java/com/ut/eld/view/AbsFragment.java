/*
 * Base fragment that inflates a layout chosen by the subclass, binds its views with ButterKnife,
 * prepares a non-cancelable progress dialog and turns local broadcasts into overridable hook
 * calls. Each onResume creates and registers four LocalBroadcastManager receivers, and onPause
 * unregisters them, so hooks fire only while the fragment is resumed. Engine-state, FCM, UI-update
 * and item-synced broadcasts each route to hook methods that do nothing unless a subclass
 * overrides them. After the view is created and bound, onFragmentReady runs once per view.
 */
package com.ut.eld.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;

import com.ut.eld.App;
import com.ut.eld.R;
import com.ut.eld.api.model.ELDLocation;
import com.ut.eld.services.SyncService;
import vehicle.VehicleStats;
import com.ut.eld.shared.Logger;
import com.ut.eld.shared.Pref;
import com.ut.eld.view.tab.MainActivity;

public abstract class AbsFragment extends Fragment {
    private final static String TAG = "AbsFragment";
    protected ProgressDialog progressDialog;
    @NonNull
    private MainActivity base;
    @NonNull
    private BroadcastReceiver eldDataReceiver;
    @NonNull
    private BroadcastReceiver fcmReceiver;
    @NonNull
    private BroadcastReceiver itemSyncedReceiver;
    @NonNull
    private BroadcastReceiver updatesReceiver;

    /**
     * Reacts only when the action matches and the engine-state extra is present. Speed is read
     * from the static VehicleStats.speed at receive time, not from the intent.
     */
    private void registerEldDataReceiver() {
        eldDataReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (TextUtils.equals(intent.getAction(), "com.ut.eld.driving.state")) {
                    if (intent.hasExtra("com.ut.eld.engine.state.changed")) {
                        final boolean engineOn = intent.getBooleanExtra("com.ut.eld.engine.state.changed", false);
                        final float speed = VehicleStats.speed;

                        if (engineOn) onEngineOn(speed);
                        else onEngineOff(speed);
                    }
                }
            }
        };
        // A new receiver object is built on each call, so the field holds the one registered last,
        // which is the one onPause removes.
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(eldDataReceiver, new IntentFilter("com.ut.eld.driving.state"));
    }

    private void registerFcmReceiver() {
        fcmReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Either extra triggers the same hook. FCM intents carrying neither extra are
                // ignored.
                if (intent.hasExtra("get_suggestions") || intent.hasExtra("ARG_GET_DRIVING_EVENTS")) {
                    onGetItemsToClaim();
                }
            }
        };

        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(fcmReceiver, new IntentFilter("action_fcm"));
    }

    private void registerForUpdates() {
        updatesReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Order sets precedence: the warning check never stops processing, dates-changed
                // wins over driver info, and driver info wins over the general refresh. For
                // example, an intent with warnings true and a dates extra shows the warning, then
                // calls only onDatesChanged.
                if (TextUtils.equals("ACTION_SPECIAL_DRIVING_UPDATED", intent.getAction())) {

                    if (intent.hasExtra("com.ut.eld.has.warnings") && intent.getBooleanExtra("com.ut.eld.has.warnings", false)) {
                        showWarningDialog();
                    }

                    if (intent.hasExtra("com.ut.eld.dates.changed")) {
                        onDatesChanged();
                        return;
                    }

                    if (intent.hasExtra("ACTION_DRIVER_INFO_UPDATED")) {
                        onDriverInfoUpdated();
                        return;
                    }

                    onUpdateUI();
                }
            }
        };
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(updatesReceiver, new IntentFilter("ACTION_SPECIAL_DRIVING_UPDATED"));
    }

    private void registerItemSyncedReceiver() {
        itemSyncedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.hasExtra("arg_sync_item")) {
                    // The cast assumes the sender stored an EldSyncItem under this key.
                    final SyncService.EldSyncItem item = (SyncService.EldSyncItem)
                            intent.getSerializableExtra("arg_sync_item");

                    onItemSynced(item);
                }
            }
        };
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(itemSyncedReceiver, new IntentFilter("action_item_synced"));
    }

    private void unregisterReceiver(@NonNull BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    }

    protected void dismissProgress() {
        // Dismisses only while attached and after onCreateView has created the dialog.
        if (isAdded() && getContext() != null) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    @Nullable
    protected App getApp() {
        final Activity activity = getActivity();
        // Returns null when detached. The cast assumes the application object is an App.
        return activity == null ? null : (App) activity.getApplication();
    }

    @NonNull
    protected MainActivity getBase() {
        return base;
    }

    protected String getDriverId() {
        return Pref.getDriverId();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Set only for a MainActivity host. Any other host leaves the field unchanged.
        if (context instanceof MainActivity) {
            base = (MainActivity) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A fresh dialog is built for every view creation. showProgressDialog overwrites this
        // default message before showing.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getContext().getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        // The subclass supplies the layout id. attachToRoot is false because the fragment
        // framework adds the returned view itself.
        View view = inflater.inflate(onRequestLayout(), container, false);

        ButterKnife.bind(this, view);
        return view;
    }

    protected void onDatesChanged() {
    }

    protected void onDriverInfoUpdated() {
    }

    protected void onEngineOff(float currentSpeed) {
    }

    protected void onEngineOn(float speed) {
    }

    /**
     * Called from onViewCreated, after views are bound, so subclasses can use bound fields here.
     */
    protected abstract void onFragmentReady();

    public void onGetItemsToClaim() {
    }

    protected void onItemSynced(SyncService.EldSyncItem item) {
    }

    public void onLocation(@NonNull ELDLocation location) {
    }

    @Override
    public void onPause() {
        // All four calls share one try block, so an exception from one skips the rest and is only
        // logged.
        try {
            unregisterReceiver(itemSyncedReceiver);
            unregisterReceiver(eldDataReceiver);
            unregisterReceiver(updatesReceiver);
            unregisterReceiver(fcmReceiver);
        } catch (Exception e) {
            Logger.e(TAG, "unregisterReceivers :: " + e.toString());
        }

        super.onPause();
    }

    protected abstract int onRequestLayout();

    @Override
    public void onResume() {
        // Registration happens on every resume with new receivers, matching the unregistration in
        // onPause.
        registerItemSyncedReceiver();
        registerEldDataReceiver();
        registerFcmReceiver();
        registerForUpdates();
        super.onResume();
    }

    protected void onUpdateUI() {
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onFragmentReady();
    }

    protected void showProgressDialog() {
        showProgressDialog(R.string.please_wait);
    }

    protected void showProgressDialog(@StringRes int messageRes) {
        // The dialog field is used without a null check, so this relies on onCreateView having
        // run.
        if (isAdded() && getContext() != null) {
            progressDialog.setMessage(getContext().getString(messageRes));
            progressDialog.show();
        }
    }

    /**
     * Invoked by the updates receiver when the warnings extra is true. Does nothing unless a
     * subclass overrides it.
     */
    public void showWarningDialog() {
    }
}
