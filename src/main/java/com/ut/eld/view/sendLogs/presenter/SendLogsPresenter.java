/*
 * Mediates between the send-logs View and SendLogsInteractor. It validates the view's email and
 * the network state, shows progress, starts the send and routes the result back to the view. The
 * view reference is cleared in onDestroy, and every path checks it first, so results arriving
 * after that are dropped.
 */
package com.ut.eld.view.sendLogs.presenter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ut.eld.App;
import com.ut.eld.shared.Validator;
import com.ut.eld.view.sendLogs.SendLogsContract;
import com.ut.eld.view.sendLogs.data.SendLogsInteractor;
import com.ut.eld.view.sendLogs.data.SendLogsUseCase;

public class SendLogsPresenter implements SendLogsContract.Presenter {
    @Nullable
    private SendLogsContract.View view;

    @NonNull
    private SendLogsUseCase sendLogsUseCase;


    public SendLogsPresenter(@NonNull SendLogsContract.View view) {
        this.view = view;
        this.sendLogsUseCase = new SendLogsInteractor();
    }

    /**
     * Checks run in order and only the first failure is reported: no network, then empty email,
     * then bad format. For example, being offline with an empty field shows only the
     * lost-connection message. With no view it returns false and shows nothing.
     */
    private boolean isMailValid(@Nullable String email) {
        if (view != null) {
            if (!App.getInstance().isNetworkAvailable()) {
                view.showLostConnection();
            } else if (!Validator.isStringValid(email)) {
                view.showEmptyEmailError();
            } else if (!Validator.isEmailValid(email)) {
                view.showInvalidEmailError();
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void send(@NonNull String subject) {
        if (view != null && isMailValid(view.getEmail())) {
            view.showProgress();
            // The email is read from the view again here rather than reusing the value just
            // validated.
            sendLogsUseCase.sendLogs(subject, view.getEmail(), new SendLogsUseCase.SendLogsCallback() {
                @Override
                public void onError(@NonNull String error) {
                    if (view == null) {
                        return;
                    }
                    view.hideProgress();
                    view.renderError(error);
                }

                @Override
                public void onSuccess() {
                    if (view == null) {
                        return;
                    }
                    view.hideProgress();
                    view.renderSuccess();
                }
            });
        }
    }

    @Override
    public boolean mailValid(@NonNull String email) {
        return view != null && isMailValid(email);
    }

    @Override
    public void onDestroy() {
        view = null;
    }
}
