/*
 * Runs getReport on the network-IO executor and hands its outcome to a GetReportCallback on the
 * main thread through MainThreadPostExecution. The callback is kept in a field shared between the
 * calling thread and the worker.
 */
package com.ut.eld.view.sendLogs.data;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ut.eld.api.model.Report;
import com.ut.eld.threading.AppExecutors;
import com.ut.eld.threading.MainThreadPostExecution;
import com.ut.eld.threading.PostExecution;

import java.io.IOException;
import java.util.List;

public class GetReportInteractor implements GetReportUseCase, Runnable {

    @NonNull
    private Context context;

    @NonNull
    private final PostExecution postExecution;

    @Nullable
    private GetReportCallback callback;

    public GetReportInteractor(@NonNull Context context) {
        this.context = context;
        this.postExecution = new MainThreadPostExecution();
    }

    @Override
    public void getReport(@NonNull GetReportCallback callback) {
        // Each call replaces the stored callback, so an earlier pending run reports to the newest
        // one.
        this.callback = callback;
        AppExecutors.INSTANCE.networkIO().execute(this);
    }

    @Override
    public void run() {
        try {
            getReport();
        } catch (IOException e) {
            // An IOException becomes an onError call; the exception's own message is not passed
            // on.
            notifyError("");
        }
    }

    private void getReport() throws IOException {
    }

    private void notifyError(@NonNull final String errorMessage) {
        // The callback field is read when the posted task runs on the main thread, not when it is
        // queued.
        postExecution.execute(() -> {
            if (callback != null) {
                callback.onError(errorMessage);
            }
        });
    }

    private void notifySuccess(@NonNull List<Report> list) {
        postExecution.execute(() -> {
            if (callback != null) {
                callback.onSuccess(list);
            }
        });
    }
}
