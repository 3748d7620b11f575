/*
 * Contract for the forgot-password screen. The view offers callbacks for success, errors, progress
 * and empty input, and the presenter takes one reset request by user name or email.
 */
package com.ut.eld.view.forgotPassword;

import androidx.annotation.NonNull;

import com.ut.eld.view.BasePresenter;

public interface ForgotPasswordContract {

    interface View {

        void onPasswordResetSuccess(@NonNull String email);

        void showError(@NonNull String errorMsg);

        void setProgressDialogVisible(boolean visible);

        void showInputFieldEmptyError();

        void showNetworkError();

    }

    interface Presenter extends BasePresenter {

        void resetPassword(@NonNull String userNameOrEmail);

    }

}
