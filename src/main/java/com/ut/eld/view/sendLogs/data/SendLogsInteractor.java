package com.ut.eld.view.sendLogs.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ut.eld.threading.AppExecutors;
import com.ut.eld.threading.MainThreadPostExecution;
import com.ut.eld.threading.PostExecution;

/**
 * Sends logs on the network executor and posts the outcome to the main thread.
 */
public class SendLogsInteractor implements SendLogsUseCase, Runnable {

    @NonNull
    private String method;

    @NonNull
    private String email;

    @NonNull
    private final PostExecution postExecution;

    @Nullable
    private SendLogsCallback callback;

    public SendLogsInteractor() {
        postExecution = new MainThreadPostExecution();
    }

    @Override
    public void sendLogs(@NonNull String method, @NonNull String email, @NonNull SendLogsCallback callback) {
        // These fields are overwritten on every call and read later on the worker thread.
        // Overlapping calls therefore share the latest method, email and callback.
        this.method = method;
        this.email = email;
        this.callback = callback;
        AppExecutors.INSTANCE.networkIO().execute(this);
    }


    @Override
    public void run() {
        try {
            sendLogs();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendLogs() {
    }

    private void notifySuccess() {
        postExecution.execute(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    private void notifyError(@NonNull final String errorMessage) {
        postExecution.execute(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(errorMessage);
                }
            }
        });
    }
}
