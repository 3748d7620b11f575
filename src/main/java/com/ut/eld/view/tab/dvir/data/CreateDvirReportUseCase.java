/*
 * Creates a DVIR report and tells a callback the outcome, with a non-null message on error.
 */
package com.ut.eld.view.tab.dvir.data;

import androidx.annotation.NonNull;

public interface CreateDvirReportUseCase {

    void createDvir(@NonNull CreateDvirReportCallback callback);


    interface CreateDvirReportCallback {
        void onSuccess();
        void onError(@NonNull String errorMessage);
    }
}
