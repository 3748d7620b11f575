/*
 * Requests a log report for an email address. sendLogs stores the method, email and callback, then
 * runs this object on the network-IO executor. On that thread it builds a SendReportBody, sends
 * its encoded body and checksum through the Retrofit API, and posts onSuccess or onError back to
 * the main thread.
 */
package com.ut.eld.view.sendLogs.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ut.eld.api.EncodingUtil;
import com.ut.eld.api.Resource;
import com.ut.eld.api.RetrofitManager;
import com.ut.eld.api.body.BaseEldResponse;
import com.ut.eld.api.body.SendReportBody;
import com.ut.eld.shared.Validator;
import com.ut.eld.threading.AppExecutors;
import com.ut.eld.threading.MainThreadPostExecution;
import com.ut.eld.threading.PostExecution;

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
        // These fields are shared with the worker thread and overwritten by each call, so
        // overlapping calls may send with the latest method, email and callback.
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
            // Any exception here is only printed, so the callback gets neither onSuccess nor
            // onError.
            e.printStackTrace();
        }
    }

    private void sendLogs() {
        SendReportBody body = new SendReportBody(email);
        body.setMethod(method);
        Resource<BaseEldResponse> sent = Resource.fromCall(RetrofitManager.getApi().sendReport(
                EncodingUtil.createPOSTBody(EncodingUtil.encodeString(body.createBodyString())), body.createCheckSum()));
        if (sent.isSuccessfull()) {
            notifySuccess();
        } else {
            // The failure message passes through Validator.getValidString before reaching onError,
            // whose parameter is non-null.
            notifyError(Validator.getValidString(sent.getMessage()));
        }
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
