/*
 * Base activity for screens. onCreate inflates the layout that a subclass returns from
 * onRequestLayout unless it is -1, creates a single progress dialog and then calls
 * onCreateActivity, so subclasses set up their views after the layout exists. Helpers hide the
 * soft keyboard, show or hide the progress dialog, show snackbars with an orange action, and
 * register or unregister local broadcast receivers. onDestroy dismisses the dialog if it is still
 * showing.
 */
package vitaliy.gerasymchuk.base.abs_activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;

@SuppressWarnings({"unused", "WeakerAccess"})
public abstract class AbsActivity extends AppCompatActivity {

    protected static final String TAG = "BASE_VG";
    @Nullable
    private ProgressDialog progressDialog;

    protected void hideKeyboard() {
        // Nothing happens unless some view has focus and is attached to a window.
        if (getCurrentFocus() != null) {
            final IBinder windowToken = getCurrentFocus().getWindowToken();
            if (windowToken != null) {
                final InputMethodManager inputMethodManager =
                        (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(windowToken, 0);
                }
            }
        }
    }

    protected void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning -1 lets a subclass skip setContentView here.
        if (onRequestLayout() != -1) {
            setContentView(onRequestLayout());
        }
        // Created after the layout and before onCreateActivity, so the dialog helpers work from
        // that hook onward.
        progressDialog = new ProgressDialog(this);
        onCreateActivity();
    }

    protected abstract void onCreateActivity();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing when the activity is destroyed would stay tied to a window that
        // is going away.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @LayoutRes
    protected abstract int onRequestLayout();

    protected void registerLocalReceiver(@NonNull BroadcastReceiver receiver, @NonNull String action) {
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(action));
    }

    protected void showProgressDialogWithTitle(@StringRes int title, @NonNull String message) {
        if (!isFinishing() && progressDialog != null) {
            // A title of -1 or an empty message blanks both fields. For example, (-1, "Saving")
            // shows the dialog with no title and no message.
            if (title == -1 || TextUtils.isEmpty(message)) {
                message = "";
                progressDialog.setTitle("");
            } else {
                progressDialog.setTitle(title);
            }
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }

    protected void showSnackBar(@NonNull View coordinatorView, @StringRes int message, int action,
                                int length, View.OnClickListener listener) {
        // isDestroyed exists only from API 17, so below that only the isFinishing check applies.
        if (Build.VERSION.SDK_INT >= 17 && isDestroyed()) {
            return;
        }
        if (!isFinishing()) {
            final Snackbar snackbar = Snackbar.make(coordinatorView, message, length);
            snackbar.setAction(action, listener);
            snackbar.setActionTextColor(Color.parseColor("#FFA500"));
            snackbar.show();
        }
    }

    protected void showSnackBar(@NonNull View coordinatorView, @NonNull String message,
                                @StringRes int action, int length, View.OnClickListener listener) {
        if (Build.VERSION.SDK_INT >= 17 && isDestroyed()) {
            return;
        }
        if (!isFinishing()) {
            final Snackbar snackbar = Snackbar.make(coordinatorView, message, length);
            snackbar.setAction(action, listener);
            snackbar.setActionTextColor(Color.parseColor("#FFA500"));
            snackbar.show();
        }
    }

    // errorMessage becomes the snackbar text and the message resource becomes the action label,
    // shown for LENGTH_LONG.
    public void showTryAgainSnackBar(@NonNull View root, @StringRes int message,
                                     @NonNull String errorMessage,
                                     View.OnClickListener listener) {
        showSnackBar(root, errorMessage, message, Snackbar.LENGTH_LONG, listener);
    }

    // A null receiver is ignored, so callers can pass a field that was never set.
    protected void unregisterLocalReceiver(@Nullable BroadcastReceiver receiver) {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
    }
}
