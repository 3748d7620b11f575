/*
 * Contract for sending logs: sendLogs takes the send method, the target email and a callback told
 * of an error or success.
 */
package com.ut.eld.view.sendLogs.data;

import androidx.annotation.NonNull;

public interface SendLogsUseCase {
    void sendLogs(@NonNull String method, @NonNull String email, @NonNull SendLogsCallback callback);

    interface SendLogsCallback {

        void onError(@NonNull String error);

        void onSuccess();
    }
}
