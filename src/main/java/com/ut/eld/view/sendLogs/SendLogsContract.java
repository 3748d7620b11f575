/*
 * Splits the send-logs screen into a View that supplies the email and renders progress, errors and
 * success, and a Presenter that validates the email and starts sending.
 */
package com.ut.eld.view.sendLogs;

import androidx.annotation.NonNull;

import com.ut.eld.view.BasePresenter;

public interface SendLogsContract {

    interface View {
        String getEmail();

        void renderError(@NonNull String error);

        void renderSuccess();

        void hideProgress();

        void showProgress();

        void showEmptyEmailError();

        void showInvalidEmailError();

        void showLostConnection();
    }

    interface Presenter extends BasePresenter {
        void send(@NonNull String subject);

        boolean mailValid(@NonNull String email);
    }
}
