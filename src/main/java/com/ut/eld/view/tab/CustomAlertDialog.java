package com.ut.eld.view.tab;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ut.eld.R;

/**
 * Static helper that builds and shows a small custom alert with an OK button and an optional
 * Cancel button.
 */
public class CustomAlertDialog {

    /**
     * Shared by every dialog shown through this class, so only one result is tracked at a time.
     * Each show() resets it; each dialog separately tracks whether one of its buttons was
     * pressed.
     */
    private static DialogResult lastDialogResult = DialogResult.Undefined;

    private static void setDialogResult(DialogResult dialogResult, OnFinishedListener onFinishedListener) {
        lastDialogResult = dialogResult;
        if (onFinishedListener != null)
            onFinishedListener.onFinished(lastDialogResult);
    }

    /**
     * Builds, shows and returns a non-cancelable dialog. The listener gets OK or Cancel, never
     * Undefined.
     */
    public static Dialog show(@NonNull final Context context, @NonNull String message, @NonNull String okText, @Nullable String cancelText, @NonNull final OnFinishedListener onFinishedListener, boolean showFullScreen) {
        final Dialog dialog = new Dialog(context);

        // Back press and outside touches do not close the dialog, so the buttons are the normal
        // way out.
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout's own background show instead of the
        // default frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        dialog.setContentView(R.layout.alert_dialog_custom);

        TextView tvMessage = dialog.findViewById(R.id.alertDialogTextViewMessage);
        tvMessage.setText(message);

        Button btnOk = dialog.findViewById(R.id.alertDialogButtonOK);
        btnOk.setText(okText);
        Button btnCancel = dialog.findViewById(R.id.alertDialogButtonCancel);
        // A null or empty cancelText hides Cancel, leaving a single-button alert.
        if (cancelText == null || cancelText.isEmpty()) {
            btnCancel.setVisibility(View.GONE);
        } else {
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setText(cancelText);
        }

        final boolean[] buttonPressed = {false};
        btnOk.setOnClickListener(view -> {
            buttonPressed[0] = true;
            dialog.dismiss();
            // The result is stored after dismiss(). The dismiss listener falls back to Cancel only
            // when no button of this dialog was pressed.
            setDialogResult(DialogResult.OK, onFinishedListener);
        });
        btnCancel.setOnClickListener(view -> {
            buttonPressed[0] = true;
            dialog.dismiss();
            setDialogResult(DialogResult.Cancel, onFinishedListener);
        });
        // Dismissing without a button press counts as cancel
        dialog.setOnDismissListener(dialogInterface -> {
            if (!buttonPressed[0])
                setDialogResult(DialogResult.Cancel, onFinishedListener);
        });
        // Reset before show(); this dialog's dismiss listener reports Cancel unless one of its
        // buttons was pressed.
        lastDialogResult = DialogResult.Undefined;

        dialog.show();
        return dialog;
    }

    public interface OnFinishedListener {
        void onFinished(DialogResult dialogResult);
    }

    public enum DialogResult {
        Undefined,
        OK,
        Cancel
    }

    /**
     * OK-only shortcut with no Cancel button.
     */
    public static void show(@NonNull Context context, @NonNull String message, @NonNull String okText, @NonNull OnFinishedListener onFinishedListener) {
        show(context, message, okText, null, onFinishedListener, false);
    }
}
