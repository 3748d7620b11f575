/*
 * Screen where a user enters a user name or email to request a password reset. The Send button and
 * the keyboard's Done action both pass the field's text to the presenter. The presenter answers
 * through the View methods here: toasts, an error on the field, or the progress dialog. The screen
 * finishes on success. The screen is built through AbsActivity's layout hooks, and it detaches the
 * presenter when destroyed.
 */
package com.ut.eld.view.forgotPassword.view;

import android.content.Intent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.OnClick;

import com.ut.eld.R;
import com.ut.eld.view.AbsActivity;
import com.ut.eld.view.forgotPassword.ForgotPasswordContract;
import com.ut.eld.view.forgotPassword.presenter.ForgotPasswordPresenter;

public class ForgotPasswordActivity extends AbsActivity implements ForgotPasswordContract.View {

    @BindView(R.id.edt_user_name_pass)
    EditText edtUserNameOrPass;
    @NonNull
    private ForgotPasswordContract.Presenter presenter;
    @BindView(R.id.toolbar)
    Toolbar toolbar;


    public static void launch(@NonNull AppCompatActivity appCompatActivity) {
        appCompatActivity.startActivity(new Intent(appCompatActivity, ForgotPasswordActivity.class));
    }

    @OnClick(R.id.imgBack)
    void backClick() {
        finish();
    }

    @Override
    public void beforeAddingLayout() {
        super.beforeAddingLayout();
        // Android requires requestWindowFeature to be called before the content view is set, so
        // the no-title and fullscreen flags go in this hook.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onCreateActivity() {
        super.onCreateActivity();
        setSupportActionBar(toolbar);
        // The activity passes itself as both the View and the Context. This runs after
        // super.onCreateActivity, and the toolbar and field used next must already be bound.
        this.presenter = new ForgotPasswordPresenter(this, this);

        // Pressing Done acts like the Send button, and returning true consumes it. Any other
        // editor action returns false and keeps its default behavior.
        edtUserNameOrPass.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                sendClick();
                return true;
            }
            return false;
        });
    }

    @Override
    protected void onDestroy() {
        // The presenter drops its view reference before the activity tears down, so a late reset
        // result does nothing.
        presenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onPasswordResetSuccess(@NonNull String email) {
        // reset_sent is formatted with the entered name or email, and then the screen closes.
        Toast.makeText(this, getString(R.string.reset_sent, email), Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    protected int onRequestLayout() {
        return R.layout.activity_forgot_password;
    }

    @OnClick(R.id.send)
    void sendClick() {
        presenter.resetPassword(edtUserNameOrPass.getText().toString());
    }

    @Override
    public void setProgressDialogVisible(boolean visible) {
        // progressDialog belongs to the base class and may be null. Showing or dismissing a dialog
        // on a finishing or destroyed activity can fail, so those cases are skipped.
        if (!isFinishing() && !isDestroyed() && progressDialog != null) {
            if (visible) {
                progressDialog.show();
            } else {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void showError(@NonNull String errorMsg) {
        Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showInputFieldEmptyError() {
        // The empty-input error appears on the field itself, not as a toast.
        edtUserNameOrPass.setError(getString(R.string.empty_field));
    }

    @Override
    public void showNetworkError() {
        Toast.makeText(this, getString(R.string.connection_lost), Toast.LENGTH_SHORT).show();
    }
}
