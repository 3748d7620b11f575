/*
 * Keeps at most one alert dialog on screen at a time. showAlertDialog dismisses everything in the
 * shared static list before showing a new dialog and recording it. hideDialogs can also be called
 * on its own to dismiss and forget every recorded dialog.
 */
package vitaliy.gerasymchuk.base.shared;

import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Util to work with {@link AlertDialog}
 */
@SuppressWarnings("SameParameterValue")
public final class DialogUtil {

    private static final String TAG = "BASE_VG";

    /**
     * Holds shown dialogs until hideDialogs clears them; static, so the list is shared by all
     * callers.
     */
    @NonNull
    private static final List<AlertDialog> pendingDialogs = new ArrayList<>();

    public static void hideDialogs() {
        if (!pendingDialogs.isEmpty()) {
            Logger.d(TAG, "[ALERT] :: started dismissing " + pendingDialogs.size() + " dialogs");

            for (AlertDialog ad : pendingDialogs) {
                // Dismisses only dialogs still showing; the list is cleared either way.
                if (ad.isShowing()) ad.dismiss();
            }

            pendingDialogs.clear();
        } else {
            Logger.d(TAG, "[ALERT] :: no dialogs to hide");
        }
    }

    public static void showAlertDialog(@NonNull Context context, @StringRes int msg,
                                       DialogInterface.OnClickListener onClickListener,
                                       DialogInterface.OnClickListener negativeOnClickListener) {

        Logger.d(TAG, "[ALERT] :: starting showing " + context.getString(msg));

        // Not cancelable, so back presses or outside touches do not close it; one of the two
        // buttons must be used.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(android.R.string.cancel, negativeOnClickListener)
                .setCancelable(false)
                .setMessage(msg);

        // Clears older dialogs before showing, so after this call the list holds only the new one.
        hideDialogs();

        pendingDialogs.add(builder.show());

        Logger.d(TAG, "[ALERT] :: done ");
    }
}
