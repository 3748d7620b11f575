/*
 * Handles one password reset request. It checks the input, then checks connectivity, then passes
 * the request to ResetPasswordInteractor and reports the result to the view. The view reference is
 * kept until onDestroy nulls it. Every entry point and callback checks it, so results that arrive
 * after the screen is gone are dropped.
 */
package com.ut.eld.view.forgotPassword.presenter;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ut.eld.data.ResetPasswordInteractor;
import com.ut.eld.data.ResetPasswordUseCase;
import com.ut.eld.shared.NetworkManager;
import com.ut.eld.view.forgotPassword.ForgotPasswordContract;

public class ForgotPasswordPresenter implements ForgotPasswordContract.Presenter {

    /**
     * This is nullable because onDestroy clears it while a reset request may still be running.
     */
    @Nullable
    private ForgotPasswordContract.View view;
    @NonNull
    private ResetPasswordUseCase resetPasswordUseCase;
    @NonNull
    private NetworkManager networkManager;

    public ForgotPasswordPresenter(@NonNull ForgotPasswordContract.View view, @NonNull Context context) {
        resetPasswordUseCase = new ResetPasswordInteractor(context);
        this.view = view;
        networkManager = new NetworkManager(context);
    }

    @Override
    public void onDestroy() {
        view = null;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void resetPassword(@NonNull String userNameOrEmail) {
        if (view == null) {
            return;
        }
        // Both null and "" count as empty here, so no network check or request is made.
        if (TextUtils.isEmpty(userNameOrEmail)) {
            view.showInputFieldEmptyError();
        } else if (networkManager.isNetworkAvailable()) {
            // The progress dialog is shown before the request and hidden in both callbacks,
            // whichever way the request ends.
            view.setProgressDialogVisible(true);
            resetPasswordUseCase.resetPassword(userNameOrEmail, new ResetPasswordUseCase.ResetPasswordCallback() {
                @Override
                public void onPasswordResetError(@NonNull String errorMsg) {
                    if (view == null) {
                        return;
                    }
                    view.showError(errorMsg);
                    view.setProgressDialogVisible(false);
                }

                @Override
                public void onPasswordResetSuccess() {
                    if (view == null) {
                        return;
                    }
                    // The text exactly as the user typed it is passed back, and the view puts it
                    // in its confirmation message.
                    view.onPasswordResetSuccess(userNameOrEmail);
                    view.setProgressDialogVisible(false);
                }
            });
        } else {
            view.showNetworkError();
        }
    }
}
