/*
 * Contract for fetching reports asynchronously: getReport takes a callback that later receives
 * either an error message or the report list.
 */
package com.ut.eld.view.sendLogs.data;

import androidx.annotation.NonNull;

import com.ut.eld.api.model.Report;

import java.util.List;

public interface GetReportUseCase {
    void getReport(@NonNull GetReportCallback callback);

    interface GetReportCallback {

        void onError(@NonNull String error);

        void onSuccess(@NonNull List<Report> report);
    }
}
