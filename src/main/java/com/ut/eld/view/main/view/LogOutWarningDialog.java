/*
 * Builds a two-button warning dialog shown before logging out: one button switches to off duty,
 * the other either logs out or switches to sleeper depending on the next queued status. The dialog
 * is built once in the constructor and afterwards is only shown or dismissed. Each click dismisses
 * it first and then reports through LogOutWarningCallback. If the hosting activity is already
 * finishing at construction, no dialog is created, so show and dismiss do nothing and isShowing
 * returns false.
 */
package com.ut.eld.view.main.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.ut.eld.EldEventType;
import com.ut.eld.R;
import com.ut.eld.data.UserData;

public class LogOutWarningDialog {
    @Nullable
    private Dialog dialog;

    @NonNull
    private Context context;

    @NonNull
    private LogOutWarningCallback callback;

    public interface LogOutWarningCallback {
        void logOutClick();

        void onChangeStatus(@NonNull EldEventType eldEventType);
    }

    public LogOutWarningDialog(@NonNull Context context, @NonNull LogOutWarningCallback callback) {
        this.context = context;
        this.callback = callback;
        init();
    }

    private void init() {
        // The context must be an AppCompatActivity or this cast throws ClassCastException;
        // returning here leaves dialog null.
        if (((AppCompatActivity) context).isFinishing()) {
            return;
        }

        dialog = new Dialog(context);

        View rootView = dialog.getLayoutInflater().inflate(R.layout.dialog_warning_log_out, null);

        TextView goOffDutyTextView = rootView.findViewById(R.id.tv_go_off_duty);
        goOffDutyTextView.setOnClickListener(view -> {
            dismiss();
            callback.onChangeStatus(EldEventType.OffDuty);
        });

        // True unless the next queued status is Sleeper or OffDuty. For example, queued Sleeper
        // gives false, so the second button keeps its layout text and logs out; any other queued
        // status relabels it and switches to Sleeper.
        boolean isSleeper = UserData.INSTANCE.getNextQueuedStatus() != EldEventType.Sleeper && UserData.INSTANCE.getNextQueuedStatus() != EldEventType.OffDuty;

        TextView logOutOrSleeperTextView = rootView.findViewById(R.id.tv_log_out_or_sleeper);
        if (isSleeper) {
            logOutOrSleeperTextView.setText(R.string.go_sleeper);
        }
        logOutOrSleeperTextView.setOnClickListener(view -> {
            dismiss();
            if (!isSleeper) {
                callback.logOutClick();
            } else {
                callback.onChangeStatus(EldEventType.Sleeper);
            }
        });

        Window window = dialog.getWindow();
        if (window != null) {
            // Android requires requestFeature to run before setContentView below, otherwise it
            // throws.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.getDecorView().setBackgroundColor(ContextCompat.getColor(context, R.color.bg_main));
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }

        dialog.setContentView(rootView);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void show() {
        // Checked again because the activity may have begun finishing since the dialog was built.
        if (((AppCompatActivity) context).isFinishing()) {
            return;
        }
        if (dialog != null) {
            dialog.show();
        }
    }

}
