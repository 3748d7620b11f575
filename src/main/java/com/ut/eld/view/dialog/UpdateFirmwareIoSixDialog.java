/*
 * Shows a dialog that cannot be cancelled and follows an adapter firmware update by listening for
 * local broadcasts that carry status strings. When attached to MainActivity it registers
 * StatusReceiver, whose onReceive passes each message to updateStatus. updateStatus matches the
 * message by prefix and switches the buttons, header, progress bar and Pref flags for that stage.
 * The progress bar reads the number after the prefix: the Initiating message sets the maximum and
 * saves it to Pref so that a later Bytes Uploaded message can restore it. The static isLaunched
 * flag is shared by every instance and decides whether a dismiss stops the update through
 * MainActivity.
 */
package com.ut.eld.view.dialog;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ut.eld.R;
import com.ut.eld.shared.Logger;
import com.ut.eld.shared.Pref;
import com.ut.eld.view.tab.MainActivity;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class UpdateFirmwareIoSixDialog extends DialogFragment {

    /**
     * Tag used by every debug and file log call here.
     */
    private final String TAG = "UPDATE_FIRMWARE";

    /**
     * Status key for the reset that follows a failed update; unlike most keys here it has no
     * "Status:" prefix.
     */
    private static final String reset_adapter_after_disconnect_up_firmware = "reset_adapter";
    private static final String header_after_disconnect_error = "Firmware Update Failed \nPlease wait 5 minutes before start driving again";
    private static final String header_warning = "Please, do not turn off the power and do not pull out IOSiX adapter!\nIt will take a few minutes, so do not start driving during firmware update!\nPlease, make sure that firmware update was completed.";
    private static final String msg_update_completed = "IOSiX firmware update was successfully completed. Adapter will reboot and re-connect in 1 minute.";
    /**
     * Compared by prefix only; any unmatched message that does not start with it is shown as it
     * stands.
     */
    private static final String status_Bluetooth_OFF = "status_Bluetooth_OFF";

    /**
     * The message carries a total after this prefix: "Status: Initiating firmware update 512"
     * parses to 512, because the trailing space is part of the prefix.
     */
    private static final String status_Initiating = "Status: Initiating firmware update ";
    private static final String status_Downloading = "Status: Downloading firmware update file from server";
    private static final String status_Exception = "Status: Exception - Error downloading ";
    private static final String status_ErrorLocalFilePath = "Status: Error processing local file";
    private static final String status_ErrorDownloading = "Status: Error downloading";
    private static final String status_ErrorProcessingDownloaded = "Status: Error processing downloaded file";
    private static final String status_AlreadyOnLatestRelease = "Status: Already on latest release";
    /**
     * Followed by the running count, e.g. "Status: Bytes Uploaded: 128" parses to 128.
     */
    private static final String status_BytesUploaded = "Status: Bytes Uploaded: ";

    private static final String status_DisconnectDetected = "Status: Error disconnect detected";
    private static final String status_UpdateCompleted = "Status: Update completed";


    @BindView(R.id.update_status_msg)
    TextView msgStatus;
    @BindView(R.id.update_status_header)
    TextView headerStatus;
    @BindView(R.id.material_progress_bar)
    MaterialProgressBar materialProgressBar;
    @BindView(R.id.btn_dismiss_update_firmware)
    AppCompatButton btnDismiss;
    @BindView(R.id.btn_ok_close)
    AppCompatButton btnOkClose;
    @BindView(R.id.btn_retry_update_firmware)
    AppCompatButton btnRetry;
    @BindView(R.id.btn_continue_update_firmware)
    AppCompatButton btnContinue;


    /**
     * Created and registered in onAttach, and unregistered in dismissAllowingStateLoss or
     * onDetach.
     */
    private StatusReceiver statusReceiver;
    /**
     * Set by the completion message; the next status of any kind then dismisses the dialog instead
     * of being shown, and resets this flag.
     */
    private boolean statusCompleted;

    /**
     * Non-null only between onAttach with a MainActivity and onDetach; the header update and the
     * start and stop calls check it.
     */
    @Nullable
    private MainActivity activity;

    /**
     * Static, so shared by all instances: set in onCreateView and onResume, and cleared in
     * dismissAllowingStateLoss and onDestroy.
     */
    public static boolean isLaunched;


    /**
     * Only these three prefixes offer Retry; the local-file error and the disconnect are handled
     * separately and close the dialog.
     */
    private boolean isExceptionOrErrorStatus(String status) {
        return status.startsWith(status_Exception)
                || status.startsWith(status_ErrorDownloading)
                || status.startsWith(status_ErrorProcessingDownloaded);
    }

    /**
     * Returns the integer after a known prefix and 0 for any other status; Integer.parseInt throws
     * NumberFormatException if that suffix is not plain digits.
     */
    private int statusParser(String status) {
        if (status.startsWith(status_Initiating)) {
            int index = status_Initiating.length();
            String bytesTotalStr = status.substring(index);
            int bytesTotal = Integer.parseInt(bytesTotalStr);
            // The total is kept in Pref so the bar maximum survives a recreated dialog that misses
            // this message.
            Pref.setCountFirmwareBlocks(bytesTotal);
            return bytesTotal;
        }
        if (status.startsWith(status_BytesUploaded)) {
            int index = status_BytesUploaded.length();
            String bytesUploadedStr = status.substring(index);
            return Integer.parseInt(bytesUploadedStr);
        }
        return 0;
    }

    private void updateHeaderStatus(String status, boolean visible) {
        Logger.d(TAG, "[DIALOG]:: updateHeaderStatus " + status);
        // Skips the update when no activity is attached.
        if (null == activity) {
            return;
        }
        headerStatus.setText(status);
        headerStatus.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void updateMsgStatus(String status) {
        Logger.d(TAG, "[DIALOG]:: updateMsgStatus " + status);
        msgStatus.setText(status);
    }

    private void updateProgress(int bytesUploaded) {
        Logger.d(TAG, "[DIALOG]:: BytesFlashed: " + bytesUploaded);
        materialProgressBar.setProgress(bytesUploaded);
    }

    /**
     * Checks run in order and the first matching prefix wins; the completion flag is tested before
     * any prefix.
     */
    private void updateStatus(String status) {
        if (statusCompleted) {
            Logger.d(TAG, "[DIALOG]:: Skipped" + status);
            statusCompleted = false;
            dismissAllowingStateLoss();
            return;
        }
        Logger.d(TAG, "[DIALOG]:: " + status);

        // Initiating hides the choice buttons, shows the warning and sets the bar maximum to the
        // parsed total.
        if (status.startsWith(status_Initiating)) {
            updatingProcessModeView();
            updateMsgStatus(status_Initiating);
            materialProgressBar.setVisibility(View.VISIBLE);
            int max = statusParser(status);
            materialProgressBar.setMax(max);
            return;
        }

        if (status.startsWith(status_ErrorLocalFilePath)) {
            // Clearing the three Pref flags stops the update from being treated as pending or
            // started; the dialog closes after 2 seconds.
            Pref.setHasFirmwareUpdate(false);
            Pref.setPendingConfirmForUpdateFirmware(false);
            Pref.setHasStartedUpdateFirmware(false);
            updateMsgStatus(status);
            new Handler().postDelayed(this::dismissAllowingStateLoss, 2000);
            return;
        }

        if (status.startsWith(status_BytesUploaded)) {
            updatingProcessModeView();

            // A bar that is still hidden means Initiating was missed, so its maximum comes from
            // Pref; with 512 saved, 128 uploaded fills a quarter.
            if (materialProgressBar.getVisibility() != View.VISIBLE) {
                materialProgressBar.setVisibility(View.VISIBLE);
                materialProgressBar.setMax(Pref.getCountFirmwareBlocks());
            }

            updateMsgStatus("Status: Updating Firmware... ");
            int progress = statusParser(status);
            updateProgress(progress);
            return;
        }

        if (status.startsWith(status_UpdateCompleted)) {
            // The flag makes the next broadcast dismiss at once; otherwise OK closes the dialog,
            // or it closes itself after 15 seconds if still launched.
            statusCompleted = true;
            Pref.setHasFirmwareUpdate(false);
            Pref.setPendingConfirmForUpdateFirmware(false);
            Pref.setHasStartedUpdateFirmware(false);
            updateMsgStatus(msg_update_completed);
            btnOkClose.setVisibility(View.VISIBLE);
            materialProgressBar.setVisibility(View.GONE);
            updateHeaderStatus("", false);
            new Handler().postDelayed(() -> {
                 if (isLaunched) {
                     dismissAllowingStateLoss();
                 }
            }, 15000);
            return;
        }

        // Download errors keep the dialog open, with Retry shown in place of Dismiss.
        if (isExceptionOrErrorStatus(status)) {
            updateMsgStatus(status);
            updateHeaderStatus("", false);
            btnRetry.setVisibility(View.VISIBLE);
            btnDismiss.setVisibility(View.GONE);
            return;
        }

        if (status.startsWith(status_AlreadyOnLatestRelease)) {
            // No update is needed, so the dialog closes after 1 second without touching Pref.
            new Handler().postDelayed(this::dismissAllowingStateLoss, 1000);
            return;
        }

        if (!statusCompleted && status.startsWith(status_DisconnectDetected)) {
            Pref.setHasFirmwareUpdate(false);
            Pref.setPendingConfirmForUpdateFirmware(false);
            Pref.setHasStartedUpdateFirmware(false);
            // A disconnect during the update shows a header telling the driver to wait, then the
            // dialog closes after 10 seconds.
            updateHeaderStatus(header_after_disconnect_error, true);
            updateMsgStatus(status);
            new Handler().postDelayed(this::dismissAllowingStateLoss, 10000);
            return;
        }

        if (status.startsWith(reset_adapter_after_disconnect_up_firmware)) {
            Pref.setHasFirmwareUpdate(false);
            Pref.setPendingConfirmForUpdateFirmware(false);
            Pref.setHasStartedUpdateFirmware(false);
            updateHeaderStatus("", false);
            updateMsgStatus("Error: Reset Device after invalid updating firmware .");
            new Handler().postDelayed(this::dismissAllowingStateLoss, 5000);
            return;
        }

        // Any message not matched above, other than Bluetooth-off, is shown verbatim and leaves
        // the dialog open.
        if (!status.startsWith(status_Bluetooth_OFF)) {
            updateMsgStatus(status);
            return;
        }

        // Only Bluetooth-off reaches here; it clears the flags and closes the dialog after 4
        // seconds.
        Pref.setHasFirmwareUpdate(false);
        Pref.setPendingConfirmForUpdateFirmware(false);
        Pref.setHasStartedUpdateFirmware(false);
        updateHeaderStatus("", false);
        updateMsgStatus("Error: Device disconnected.");
        new Handler().postDelayed(this::dismissAllowingStateLoss, 4000);
    }

    /**
     * Hides all choice buttons and shows the warning header for a running update.
     */
    private void updatingProcessModeView() {
        btnContinue.setVisibility(View.GONE);
        btnDismiss.setVisibility(View.GONE);
        btnRetry.setVisibility(View.GONE);
        updateHeaderStatus(header_warning, true);
    }

    @OnClick(R.id.btn_continue_update_firmware)
    void continueUpdateFirmware() {
        // The update starts only when an activity is attached, but the view switches to progress
        // mode either way.
        Logger.d(TAG, "[DIALOG]:: continueUpdateFirmware");
        if (null != activity) {
            activity.startUpdateFirmwareIoSix(true);
            Pref.setHasStartedUpdateFirmware(true);
            Pref.setPendingConfirmForUpdateFirmware(false);
        }
        updatingProcessModeView();
    }

    @Override
    public void dismissAllowingStateLoss() {
        // A delayed dismiss that fires after this dialog has gone does nothing, so it can't stop
        // another instance's update.
        if (!isAdded()) {
            return;
        }
        // Whether reached by a button, a timer or the message after completion, this tells the
        // activity to stop with false and clears the started and has-update flags.
        if (null != activity && isLaunched) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(statusReceiver);

            Logger.d(TAG, "[DIALOG]:: dismissAllowingStateLoss > > " + "unregisterReceiver");

            activity.startUpdateFirmwareIoSix(false);
            Pref.setHasStartedUpdateFirmware(false);
            Pref.setHasFirmwareUpdate(false);
        }
        // Cleared even when no activity is attached.
        isLaunched = false;
        super.dismissAllowingStateLoss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The receiver is registered only when the host is MainActivity; otherwise activity stays
        // null and no status reaches this dialog.
        if (context instanceof MainActivity) {
            Logger.logToFileIOSiX(TAG, "[DIALOG]:: onAttach");
            activity = (MainActivity) context;

            statusReceiver = new StatusReceiver();

            IntentFilter filter = new IntentFilter(StatusReceiver.ACTION);
            Logger.d(TAG, "[DIALOG]:: onAttach" + ".registerReceiver");
            LocalBroadcastManager.getInstance(activity).registerReceiver(statusReceiver, filter);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Back presses and outside touches do not close it; only the buttons and the timers do.
        setCancelable(false);
        if (dialog.getWindow() == null) {
            return dialog;
        }
        // Window.requestFeature must be called before content is set, which is why it happens here
        // rather than in onCreateView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.dialog_update_firmware_iosix, container, false);
        Logger.logToFileIOSiX(TAG, "[DIALOG]:: onCreateView");
        ButterKnife.bind(this, v);
        // Marks the dialog as shown; the has-update flag is then cleared because the update is now
        // being presented.
        isLaunched = true;

        Pref.setHasFirmwareUpdate(false);

        return v;
    }

    /**
     * A dialog that goes without dismissAllowingStateLoss, as on recreation, releases its receiver
     * and activity here.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (null != activity) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(statusReceiver);
            // With activity null, later header updates and dismissals skip the activity calls.
            activity = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.logToFileIOSiX(TAG, "[DIALOG]:: onDestroy");
        // Cleared so a destroyed dialog does not leave the shared flag set for the next instance.
        isLaunched = false;
    }

    @OnClick(R.id.btn_dismiss_update_firmware)
    void setBtnDismiss() {
        Logger.logToFileIOSiX(TAG, "[DIALOG]:: MANUALLY DISMISS");
        dismissAllowingStateLoss();
    }

    @OnClick(R.id.btn_ok_close)
    void setBtnOkClose() {
        Logger.logToFileIOSiX(TAG, "[DIALOG]:: OkClose");
        dismissAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A recreated dialog whose update already started goes straight to progress mode;
        // otherwise the update is marked as waiting for the user to confirm.
        if (Pref.hasStartedUpdateFirmware()) {
            updatingProcessModeView();
        } else {
            Pref.setPendingConfirmForUpdateFirmware(true);
        }
        isLaunched = true;
    }

    /**
     * Inner non-static receiver, so each broadcast is applied through updateStatus to this dialog
     * instance.
     */
    class StatusReceiver extends BroadcastReceiver {
        static final public String ACTION = "com.ut.eld.action.update.firmware.iosix.status";

        /**
         * Intent extra key that holds the status string.
         */
        private static final String ARG_STATUS_MSG = "arg_update_firmware_status_iosix";

        // Called when the BroadcastReceiver gets an Intent it's registered to receive
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // The action is checked again, although the registered filter already limits
            // deliveries to it.
            if (ACTION.equals(action)) {
                String statusMsg = intent.getStringExtra(ARG_STATUS_MSG);
                Logger.d(TAG, "[StatusReceiver]:: " + statusMsg);
                updateStatus(statusMsg);
            }
        }
    }

}
