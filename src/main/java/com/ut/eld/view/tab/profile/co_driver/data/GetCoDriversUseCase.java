/*
 * Starts a co-driver fetch whose outcome goes to one of three callbacks; the implementation shown
 * skips any that are null.
 */
package com.ut.eld.view.tab.profile.co_driver.data;

import androidx.annotation.Nullable;

import com.ut.eld.OnErrorResponse;
import com.ut.eld.api.model.CoDriverItem;
import com.ut.eld.threading.BackgroundTask;

import java.util.List;

public interface GetCoDriversUseCase {

    void getCoDrivers(
            @Nullable BackgroundTask.Callback<List<CoDriverItem>> success,
            @Nullable OnErrorResponse<Integer> errorInt,
            @Nullable OnErrorResponse<String> errorString);
}
