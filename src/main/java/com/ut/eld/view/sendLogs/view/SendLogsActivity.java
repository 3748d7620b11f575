/*
 * Screen where the user enters an email to receive logs. Send first validates the email and
 * network through the presenter, then starts a general sync. When AbsActivity reports that the
 * sync finished, the presenter sends the logs with method "Email", and the activity either shows
 * an error snackbar or closes itself on success. The lost-connection snackbar's retry skips the
 * sync and sends directly.
 */
package com.ut.eld.view.sendLogs.view;

import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.snackbar.Snackbar;
import com.ut.eld.R;
import com.ut.eld.services.SyncService;
import com.ut.eld.shared.KeyboardUtils;
import com.ut.eld.view.AbsActivity;
import com.ut.eld.view.sendLogs.SendLogsContract;
import com.ut.eld.view.sendLogs.presenter.SendLogsPresenter;

public class SendLogsActivity extends AbsActivity implements SendLogsContract.View {
    public static final int SEND_LOGS_CODE = 9;

    /**
     * The result arrives in the caller's onActivityResult under the request code it passes here.
     */
    public static void launchActivityForResult(@NonNull AppCompatActivity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, SendLogsActivity.class), requestCode);
    }

    @Nullable
    private SendLogsContract.Presenter presenter;

    @BindView(R.id.et_email)
    EditText emailEditText;

    @BindView(R.id.root)
    View root;

    /**
     * Set only when this screen started the sync, so unrelated sync completions do not trigger a
     * send.
     */
    private boolean isSendingLogs;

    @OnClick(R.id.toolbar)
    void backClick() {
        finish();
    }

    @OnClick(R.id.send)
    void sendClick() {
        // mailValid shows any validation or connection error itself, so a false result needs no
        // further handling here.
        if (presenter != null && presenter.mailValid(getEmail())) {
            isSendingLogs = true;
            SyncService.startSync(this);
        }
    }

    @Override
    protected void onCreateActivity() {
        presenter = new SendLogsPresenter(this);
    }

    @Override
    protected int onRequestLayout() {
        return R.layout.activity_send_logs;
    }

    @Override
    public void beforeAddingLayout() {
        super.beforeAddingLayout();
        requestWindowFeature(Window.FEATURE_NO_TITLE); //will hide the title
        // Both window changes belong in beforeAddingLayout because window features must be
        // requested before content is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); //enable full screen
    }

    @Override
    public String getEmail() {
        return emailEditText.getText().toString();
    }

    @Override
    public void renderError(@NonNull String error) {
        Snackbar.make(root, error, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void renderSuccess() {
        KeyboardUtils.hideKeyboard(emailEditText);
        finish();
    }

    @Override
    public void hideProgress() {
        hideProgressDialog();
    }

    @Override
    public void showProgress() {
        showProgressDialog();
    }

    @Override
    public void showEmptyEmailError() {
        Snackbar.make(root, getResources().getString(R.string.empty_email), Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void showInvalidEmailError() {
        Snackbar.make(root, getResources().getString(R.string.invalid_email_address), Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void showLostConnection() {
        // Retry calls send directly, which validates again but does not run a sync first.
        Snackbar.make(root, getResources().getString(R.string.connection_lost), Snackbar.LENGTH_LONG).setAction(getResources().getString(R.string.retry), view -> {
            if (presenter != null) {
                presenter.send("Email");
            }
        }).show();
    }

    @Override
    protected void onGeneralSyncFinished() {
        super.onGeneralSyncFinished();

        // The flag is cleared before sending so a later sync finish does not send twice; the toast
        // only announces the finished sync.
        if (isSendingLogs) {
            Toast.makeText(this, "General sync finished", Toast.LENGTH_SHORT).show();
            isSendingLogs = false;
            if (presenter != null) {
                presenter.send("Email");
            }
        }
    }
}
