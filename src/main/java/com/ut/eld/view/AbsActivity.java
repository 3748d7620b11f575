/*
 * Base screen that the app's activities extend. onCreate requests a fullscreen window with no
 * title, builds a shared progress dialog, hands the saved state to bundle(), binds views and runs
 * a session check. onResume checks for updates, may show the personal-conveyance confirmation
 * dialog and registers six local broadcast receivers. onPause unregisters them and dismisses the
 * dialogs. Each receiver turns a broadcast's action and extras into calls to empty hook methods
 * that subclasses override. The progress dialog is shared by the progress helpers and the ELD
 * retrieval status broadcasts, so either can hide what the other showed.
 */
package com.ut.eld.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.snackbar.Snackbar;
import com.ut.eld.AbsLocationActivity;
import com.ut.eld.App;
import com.ut.eld.EldEventType;
import com.ut.eld.R;
import com.ut.eld.SinglePaneActivity;
import com.ut.eld.api.model.ELDLocation;
import com.ut.eld.data.SessionChecker;
import com.ut.eld.data.UserData;
import connection.ConnectionState;
import com.ut.eld.services.SyncService;
import com.ut.eld.shared.DebugView;
import com.ut.eld.shared.DialogsUtil;
import com.ut.eld.shared.Logger;
import com.ut.eld.shared.Pref;
import com.ut.eld.shared.Validator;
import com.ut.eld.view.login.view.LoginActivity;
import com.ut.eld.view.tab.log.view.OnFetchItemsToClaimListener;
import com.ut.eld.view.tab.UpdateAvailableCheckerV2;
import com.ut.eld.view.vehicle.view.ConfirmVehicleActivityKt;

import vitaliy.gerasymchuk.base.enums.GpsState;

public abstract class AbsActivity extends AbsLocationActivity {

    private final static String TAG = AbsActivity.class.getSimpleName();

    /**
     * This class never assigns it; when a subclass does, it is invalidated on every resume.
     */
    protected DebugView debugView;

    protected FrameLayout rootLayout;

    /**
     * The generated binding fills this from R.id.root. It stays null when the layout has no such
     * view.
     */
    @BindView(R.id.root) @Nullable
    public View root;

    /**
     * Each receiver field is rebuilt on every resume and passed to unregister on pause, so a new
     * instance is live for each resumed period. The fields are null before the first resume.
     */
    @Nullable
    private BroadcastReceiver deviceStateReceiver;

    @Nullable
    private BroadcastReceiver fcmReceiver;

    @Nullable
    private BroadcastReceiver eldEventsReceiver;

    @Nullable
    private BroadcastReceiver updatesReceiver;

    @Nullable
    private BroadcastReceiver incomingMsgReceiver;

    private BroadcastReceiver itemSyncedReceiver;

    /**
     * Created in onCreate through initPD and never set back to null in this class. It is also
     * shown and hidden by the ELD retrieval status broadcasts, so those can replace or close a
     * progress dialog opened for other work.
     */
    @Nullable
    protected ProgressDialog progressDialog;

    @Nullable
    private OnFetchItemsToClaimListener onFetchItemsToClaimListener;

    /**
     * Filled by the update checker's callback. It is dismissed and cleared on pause so the dialog
     * does not outlive the paused window.
     */
    @Nullable
    private AlertDialog forceUpdateDialog;

    public static final int REQUEST_CODE_STATUS_CHANGE = 201;
    public static final int REQUEST_CODE_STATUS_MODIFY = 202;
    public static final int REQUEST_CODE_CLAIM = 204;
    /**
     * Key of an extra on the driving-state broadcast; its presence calls finishMain().
     */
    public static final String ARG_FINISH_MAIN = "ARG_FINISH_MAIN";

    /**
     * Window features must be requested before any content is added, which is why onCreate calls
     * this before super.onCreate.
     */
    public void beforeAddingLayout() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Nullable
    protected Drawable getCompatDrawable(@DrawableRes int drawableId) {
        return ContextCompat.getDrawable(this, drawableId);
    }

    public App getApp() {
        return (App) getApplication();
    }

    /**
     * Receives savedInstanceState from onCreate, which is null on a fresh start.
     */
    public void bundle(@Nullable final Bundle bundle) {
        //implementation in subclass
    }

    @Override
    protected void onCreateActivity() {
        ButterKnife.bind(this);
        checkNightMode();
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        // Must come first so the no-title feature is requested before the superclass can set
        // content.
        beforeAddingLayout();
        super.onCreate(savedInstanceState);
        // Runs before bundle() so a subclass can already show progress while it restores state.
        initPD();
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        bundle(savedInstanceState);
        // Binding after bundle() lets it find views a subclass sets up there.
        ButterKnife.bind(this);
        // The callback does nothing; returning null satisfies a Kotlin lambda that returns Unit.
        SessionChecker.INSTANCE.checkIsSession(this, () -> null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The checks run before the receivers are registered, and updatesReceiver later calls
        // ensurePcConfirmDialogIsShowing again whenever its broadcast arrives.
        checkForUpdates();
        ensurePcConfirmDialogIsShowing();
        registerItemSyncedReceiver();
        registerFcmReceiver();
        registerUpdatesReceiver();
        registerEldDataReceiver();
        registerDeviceStateReceiver();
        registerMsgsReceiver();

        if (debugView != null) {
            debugView.invalidate();
        }
    }

    @Override
    protected void onDestroy() {
        hideProgressDialog();
        super.onDestroy();
    }

    @Override
    public void getLocation() {
        super.getLocation();
    }

    @Override
    protected void onLocation(@NonNull final ELDLocation location) {
    }

    protected void checkNightMode() {
        // For example, isNightMode() true gives MODE_NIGHT_YES. The default is changed only when
        // it differs, because setting a new default can recreate running activities.
        final int nightMode = UserData.INSTANCE.getSettings().isNightMode()
                ? AppCompatDelegate.MODE_NIGHT_YES
                : AppCompatDelegate.MODE_NIGHT_NO;
        if (AppCompatDelegate.getDefaultNightMode() != nightMode) {
            AppCompatDelegate.setDefaultNightMode(nightMode);
        }
    }

    private void checkForUpdates() {
        // Runs only when the network is available and only on the login and vehicle-confirmation
        // screens. The callback stores the dialog so onPause can dismiss it; returning null
        // satisfies the Kotlin Unit return.
        if (getApp().isNetworkAvailable() && (this instanceof LoginActivity || this instanceof ConfirmVehicleActivityKt)) {
            UpdateAvailableCheckerV2.INSTANCE.checkForUpdates(this, dialog -> {
                forceUpdateDialog = dialog;
                return null;
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(
        final int requestCode,
        @NonNull final String[] permissions,
        @NonNull final int[] grantResults
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The PC dialog is dismissed here, but the waiting flag in Pref stays set, so the next
        // resume shows the dialog again if the confirmation is still pending.
        unregisterReceivers();
        dismissConfirmPcDialog();

        if (forceUpdateDialog != null) {
            forceUpdateDialog.dismiss();
            forceUpdateDialog = null;
        }
    }

    /**
     * Told after each general sync while set; null stops it.
     */
    public void setOnFetchItemsToClaimListener(@Nullable final OnFetchItemsToClaimListener listener) {
        onFetchItemsToClaimListener = listener;
    }

    protected void onCancelConfirmStatusDialog() {
    }


    protected void onOpenConfirmStatusDialog(@NonNull final EldEventType eldEventType) {
    }

    protected void onGeneralSyncFinished() {
    }

    protected void onDriverInfoUpdated() {
    }

    @Override
    public void onGpsStateChanged(@NonNull final GpsState state) {
        super.onGpsStateChanged(state);
        // enableLocation() runs each time the reported state becomes OFF, not only once.
        if (state == GpsState.OFF) {
            enableLocation();
            Logger.logLocation("[GPS DISABLED]");
        }
    }

    private void forceLogout() {
        // Comparing simple class names keeps the login screen from restarting itself. CLEAR_TOP
        // and finishAffinity drop the screens below so back cannot return to a logged-in screen.
        if (!Validator.stringsEqual(getClass().getSimpleName(), LoginActivity.class.getSimpleName())) {
            final Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finishAffinity();
        }
    }

    private void initPD() {
        // Back and outside touches cannot close it, so it stays up until hideProgressDialog or a
        // dismiss call.
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setCancelable(false);
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.progressDialog.setMessage(this.getString(R.string.please_wait));
    }

    /**
     * Unlike the no-argument version, both message overloads only show an existing dialog and do
     * not check isFinishing().
     */
    protected void showProgressDialog(@StringRes final int message) {
        if (progressDialog != null) {
            progressDialog.setMessage(getResources().getString(message));
            progressDialog.show();
        }
    }

    protected void showProgressDialog(final String message) {
        if (progressDialog != null) {
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }

    protected void showProgressDialog() {
        // A null dialog is created with the default message. Otherwise the message of the
        // existing dialog is reset to the default.
        if (progressDialog == null) {
            initPD();
        } else {
            progressDialog.setMessage(getResources().getString(R.string.please_wait));
        }
        // Skipping show() on a finishing activity avoids attaching a dialog window to a screen
        // that is going away.
        if (progressDialog != null && !isFinishing()) {
            progressDialog.show();
        }
    }

    /**
     * true shows the dialog with the default message from showProgressDialog(); false hides it.
     */
    protected void setProgressDiaVisile(final boolean isVisibel) {
        if (isVisibel) {
            showProgressDialog();
        } else {
            hideProgressDialog();
        }
    }

    @Override
    protected void hideProgressDialog() {
        // onDestroy relies on this so the dialog window is closed before the activity goes.
        // dismiss() is called only when the dialog is showing.
        super.hideProgressDialog();
        if (progressDialog == null) {
            return;
        }
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void showSnackBar(
        @NonNull final View currentView,
        @StringRes final int msgResId,
        int actionTextResId,
        final int duration,
        @Nullable final View.OnClickListener listener
    ) {
        // A snackbar is not built for an activity that is finishing or destroyed; the call is
        // silently dropped.
        if (isDestroyed() || isFinishing()) {
            return;
        }
        final Snackbar snackbar = Snackbar.make(currentView, msgResId, duration);
        snackbar.setAction(actionTextResId, listener);
        // Both showSnackBar overloads use this fixed action text colour.
        snackbar.setActionTextColor(Color.parseColor("#FFA500"));
        snackbar.show();
    }

    protected void showTryAgainSnackBar(
        @NonNull final View currentView,
        @StringRes final int message,
        @Nullable final View.OnClickListener listener
    ) {
        showSnackBar(currentView, message, R.string.try_again, Snackbar.LENGTH_LONG, listener);
    }

    protected void showTryAgainSnackBar(
        @NonNull final View currentView,
        @NonNull final String message,
        @Nullable final View.OnClickListener listener
    ) {
        showSnackBar(currentView, message, R.string.try_again, Snackbar.LENGTH_LONG, listener);
    }

    @Override
    protected void showSnackBar(
        @NonNull final View currentView,
        @NonNull final String message,
        @StringRes final int actionTextResId,
        final int duration,
        @Nullable final View.OnClickListener listener
    ) {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        final Snackbar snackbar = Snackbar.make(currentView, message, duration);
        snackbar.setAction(actionTextResId, listener);
        snackbar.setActionTextColor(Color.parseColor("#FFA500"));
        snackbar.show();
    }

    @Override
    protected void hideKeyboard() {
        // With no focused view there is no window token to hide the keyboard from, so the method
        // returns.
        if (getCurrentFocus() == null) {
            return;
        }
        IBinder iBinder = getCurrentFocus().getWindowToken();
        if (iBinder != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(iBinder, 0);
            }
        }
    }

    private void registerFcmReceiver() {
        fcmReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                // Only the presence of the logout extra is checked, not its value. Any such
                // broadcast invalidates app state and sends the user to login.
                if (intent.hasExtra("logout")) {
                    App.getInstance().invalidate();
                    forceLogout();
                }
            }
        };
        registerLocalReceiver(fcmReceiver, "action_fcm");
    }

    private void registerDeviceStateReceiver() {
        deviceStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                // The branches exclude each other and are tried in this order. For example, an
                // intent carrying both a state change and a retrieval status only calls
                // onDeviceStateChanged.
                if (TextUtils.equals(intent.getAction(), "com.ut.eld.action.device.state")) {
                    if (intent.hasExtra("com.ut.eld.argument.device.state.changed")) {
                        final ConnectionState deviceState = (ConnectionState) intent.getSerializableExtra("com.ut.eld.argument.device.state.changed");
                        onDeviceStateChanged(deviceState);
                    } else if (intent.hasExtra("com.ut.eld.has.eld.retrieval.status")) {
                        // true shows the shared progress dialog with whatever message it last had;
                        // false hides it.
                        if (intent.getBooleanExtra("com.ut.eld.has.eld.retrieval.status", false)) {
                            showEldRetrievalStatusDialog();
                        } else {
                            hideEldRetrievalStatusDialog();
                        }
                    } else if (intent.hasExtra("ARG_ELD_RECORDS_PUBLISHED")) {
                        onEldRecordsRetrieved();
                    }
                }
            }
        };
        registerLocalReceiver(deviceStateReceiver, "com.ut.eld.action.device.state");
    }

    public void onDeviceStateChanged(@NonNull final ConnectionState deviceState) {
        // override in subclass
    }

    protected void onEldRecordsRetrieved() {
        // override in subclass
    }

    protected void finishMain() {
        // override in subclass
    }

    protected void finishDriving() {
        // override in subclass
    }

    private void registerEldDataReceiver() {
        eldEventsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                // Unlike the device-state receiver, these four checks are independent, so one
                // intent can fire several hooks in the order listed.
                if (TextUtils.equals(intent.getAction(), "com.ut.eld.driving.state")) {
                    if (intent.hasExtra("com.ut.eld.truck.confirm.status")) {
                        final EldEventType eldEventType = (EldEventType) intent.getSerializableExtra("com.ut.eld.truck.confirm.status");
                        onOpenConfirmStatusDialog(eldEventType);
                    }
                    if (intent.hasExtra("com.ut.eld.action.cancel.arg.status.approval")) {
                        onCancelConfirmStatusDialog();
                    }
                    if (intent.hasExtra("com.ut.eld.engine.finish.driving")) {
                        finishDriving();
                    }
                    if (intent.hasExtra(ARG_FINISH_MAIN)) {
                        finishMain();
                    }
                }
            }
        };
        registerLocalReceiver(eldEventsReceiver, "com.ut.eld.driving.state");
    }

    private void registerUpdatesReceiver() {
        updatesReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                // A driver-info update only calls onDriverInfoUpdated(). Any other broadcast on
                // this action re-checks the PC confirmation and then refreshes the UI.
                if (intent.hasExtra("ACTION_DRIVER_INFO_UPDATED")) {
                    onDriverInfoUpdated();
                } else {
                    ensurePcConfirmDialogIsShowing();
                    AbsActivity.this.onUpdateUi();
                }
            }
        };
        registerLocalReceiver(updatesReceiver, "ACTION_SPECIAL_DRIVING_UPDATED");
    }

    private void registerMsgsReceiver() {
        incomingMsgReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                // The whole intent is passed on, so subclasses read whatever extras they need.
                onNewMsg(intent);
            }
        };
        registerLocalReceiver(incomingMsgReceiver, "ACTION_NEW_MESSAGES");
    }

    protected void onUpdateUi() {
        Logger.d(TAG, "ISSUE_freeze :: update! ");
    }

    protected void onNewMsg(@Nullable final Intent intent) {
        //implement in subclass
    }

    protected void onItemSynced(SyncService.EldSyncItem eldSyncItem) {
    }

    private void unregisterReceivers() {
        // One try block covers all six calls, so an exception from one skips the calls after it
        // and is only logged.
        try {
            unregisterLocalReceiver(fcmReceiver);
            unregisterLocalReceiver(eldEventsReceiver);
            unregisterLocalReceiver(updatesReceiver);
            unregisterLocalReceiver(incomingMsgReceiver);
            unregisterLocalReceiver(deviceStateReceiver);
            unregisterLocalReceiver(itemSyncedReceiver);
        } catch (final Exception x) {
            Logger.e("AbsActivity", "unregisterReceivers :: " + x.toString());
        }
    }

    /**
     * Non-null only while a dialog created here may be open; dismissConfirmPcDialog resets it, so
     * null means none is tracked.
     */
    @Nullable
    private Dialog confirmPcDialog = null;

    private void createAndShowConfirmPersonalConveyanceDialog() {
        if (isFinishing()) {
            return;
        }
        // Returning while a dialog is showing prevents stacking duplicates when resume and update
        // broadcasts both ask for it.
        @Nullable final Dialog dialog = confirmPcDialog;
        Logger.logToFileNew(TAG, "[YM_PC_RESET] :: createAndShowConfirmPersonalConveyanceDialog :: start");
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        // A null parent is passed because the dialog gives the view its window. The countdown and
        // reminder texts of the shared layout are hidden for this use.
        @SuppressLint("InflateParams") final View root = LayoutInflater.from(this).inflate(R.layout.dialog_confirm_duty_status, null, false);
        root.findViewById(R.id.tv_seconds_till_auto).setVisibility(View.GONE);
        root.findViewById(R.id.tv_do_not_forget).setVisibility(View.GONE);
        Button btnContinue = root.findViewById(R.id.btn_continue_conveyance);
        Button btnChangeStatus = root.findViewById(R.id.btn_change_status);

        btnContinue.setText(getString(R.string.continue_status, getString(R.string.personal_conveyance)));
        btnContinue.setOnClickListener(v -> {
            // Clearing the flag stops later resumes and update broadcasts from showing the dialog
            // again.
            Pref.setIsWaitingForPcConfirmation(false);
            dismissConfirmPcDialog();
        });

        btnChangeStatus.setOnClickListener(v -> {
            // The waiting flag is left as it is, and the status change screen opens with On Duty.
            dismissConfirmPcDialog();
            SinglePaneActivity.Companion.startChangeStatus(this, EldEventType.OnDuty, true);
        });

        confirmPcDialog = DialogsUtil.createDialog(root);
        confirmPcDialog.show();
        Logger.logToFileNew(TAG, "[YM_PC_RESET] :: createAndShowConfirmPersonalConveyanceDialog :: show called!");
    }

    protected void onNoInternetRetry() {

    }

    private void onOpenPcConfirmationDialog() {
    }

    public void dismissConfirmPcDialog() {
        @Nullable final Dialog dialog = confirmPcDialog;
        if (dialog == null) {
            return;
        }
        dialog.dismiss();
        confirmPcDialog = null;
    }

    public void ensurePcConfirmDialogIsShowing() {
        // Checked again inside the posted runnable because the activity may start finishing before
        // it runs. Cases: flag set and PC on in settings, or PC as next queued status, shows the
        // dialog; flag set otherwise clears it; flag unset does nothing. The vehicle-confirmation
        // screen never shows it.
        if (isFinishing() || isDestroyed()) { return; }
        runOnUiThread(() -> {
            if (isFinishing() || isDestroyed() || this instanceof ConfirmVehicleActivityKt) { return; }
            final boolean isWaitingForConformation = Pref.isWaitingForPcConfirmation();
            final boolean isPcInSettings = UserData.INSTANCE.getSettings().isPersonalConveyanceMode();
            if (isWaitingForConformation) {
                if (isPcInSettings || UserData.INSTANCE.getNextQueuedStatus() == EldEventType.PersonalConveyance) {
                    createAndShowConfirmPersonalConveyanceDialog();
                } else {
                    // PC mode is off and not queued, so the pending confirmation is dropped
                    Pref.setIsWaitingForPcConfirmation(false);
                }
            }
        });
    }

    private void showEldRetrievalStatusDialog() {
        if (isFinishing() || isDestroyed()) {return;}
        // Dismissing first and then showing brings the dialog up again even if it was already
        // showing.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog.show();
        }
    }

    private void hideEldRetrievalStatusDialog() {
        // Like the show path, this does nothing once the activity is finishing or destroyed.
        if (isFinishing() || isDestroyed()) {return;}
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void registerItemSyncedReceiver() {
        itemSyncedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                // The per-item extra wins when both extras are present, so the general-sync hook
                // and the listener do not run for that intent.
                if (intent.hasExtra("arg_sync_item")) {
                    SyncService.EldSyncItem eldSyncItem = (SyncService.EldSyncItem) intent.getSerializableExtra("arg_sync_item");
                    onItemSynced(eldSyncItem);
                } else if (intent.hasExtra("ARG_GENERAL_SYNC_FINISHED")) {
                    onGeneralSyncFinished();
                    // What the sync brought may have changed the edit requests waiting for the driver.
                    if (onFetchItemsToClaimListener != null) {
                        onFetchItemsToClaimListener.onFetchItemsToClaim();
                    }
                }
            }
        };
        // This receiver is registered straight with LocalBroadcastManager on the
        // action_item_synced action, not through registerLocalReceiver, but is still passed to
        // unregisterLocalReceiver on pause.
        LocalBroadcastManager.getInstance(this).registerReceiver(itemSyncedReceiver, new IntentFilter("action_item_synced"));
    }
}
