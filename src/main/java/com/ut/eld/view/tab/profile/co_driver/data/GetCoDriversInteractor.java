/*
 * Fetches the co-driver list from the API, saves it to Realm and posts it to the caller's success
 * callback through postExecution. getCoDrivers stores the three callbacks in fields and calls the
 * inherited execute(). run() and getCoDriversSync both do the same fetch, and getCoDriversSync
 * does it on the calling thread, reporting to whatever callbacks were last stored. When the
 * exception is a network exception, the co-drivers stored locally are posted instead. Other
 * failures go to the error callbacks, which are also posted.
 */
package com.ut.eld.view.tab.profile.co_driver.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.ut.eld.OnErrorResponse;
import com.ut.eld.api.RetrofitManager;
import com.ut.eld.api.model.CoDriverItem;
import com.ut.eld.api.model.CoDriversResponse;
import com.ut.eld.data.AbsEldInteractor;
import com.ut.eld.data.db.DBManager;
import com.ut.eld.threading.BackgroundTask;

import io.realm.Realm;

import java.util.List;

import retrofit2.Response;

public class GetCoDriversInteractor extends AbsEldInteractor implements GetCoDriversUseCase{

    /**
     * These three callbacks are replaced on every getCoDrivers call; a null callback means that
     * outcome is simply not reported.
     */
    @Nullable
    private OnErrorResponse<Integer> errorInt;
    @Nullable
    private OnErrorResponse<String> errorString;
    @Nullable
    private BackgroundTask.Callback<List<CoDriverItem>> success;

    private void getCoDriversInternal() {
        try {
            Response<CoDriversResponse> response = RetrofitManager
                    .getApi()
                    .getCoDrivers()
                    .execute();
            CoDriversResponse coDriversResponse = response.body();
            if (coDriversResponse == null) {
                logE("getCoDriversInternal :: responseBody is null ");
                // A missing body is reported as RESPONSE_ERROR through onError(int); unlike a
                // network failure, it does not fall back to the database.
                onError(RESPONSE_ERROR);
                return;
            }
            // When this check fails, this method posts neither a result nor an error itself.
            if (isResponseValid(response.code(), coDriversResponse.status)) {
                // The list is saved before notifySuccess, so the database already holds it when
                // the caller is told. Try-with-resources closes the Realm on this same thread.
                try (Realm realm = Realm.getDefaultInstance()) {
                    DBManager.getInstance().saveCoDriversListForDriver(realm, coDriversResponse.coDriverList);
                }
                notifySuccess(coDriversResponse.coDriverList);
            }
        } catch (Exception e) {
            if (isNetworkException(e)) {
                // Offline: fall back to the co-drivers stored in the local database
                try (Realm realm = Realm.getDefaultInstance()) {
                    notifySuccess(DBManager.getInstance().getCoDriversForHostingDriverNotManaged(realm));
                }
            } else {
                onError(getExceptionMsg(e));
            }
            // Logging happens after either branch has run, so offline fallbacks are logged as
            // exceptions too.
            logE("getCoDriversInternal :: exception " + e.toString());
        }
    }

    private void notifySuccess(@NonNull List<CoDriverItem> coDrivers) {
        // postExecution moves delivery off the worker thread; with no success callback the list is
        // dropped.
        if (success != null) postExecution.post(() -> success.onPostExecute(coDrivers));
    }

    @Override
    public void getCoDrivers(@Nullable BackgroundTask.Callback<List<CoDriverItem>> success,
                             @Nullable OnErrorResponse<Integer> errorInt,
                             @Nullable OnErrorResponse<String> errorString) {
        bindTags(TAG, "CO_DRIVERS_LIST");
        this.success = success;
        this.errorInt = errorInt;
        this.errorString = errorString;
        // The fields are assigned before execute() so that the background run() reports to this
        // call's callbacks.
        execute();
    }

    @WorkerThread
    public void getCoDriversSync() {
        // The network call blocks, so this must not be called on the main thread.
        getCoDriversInternal();
    }

    @Override
    protected void onError(int error) {
        // The base class handling runs first; the caller's callback is then posted, not called
        // directly.
        super.onError(error);
        if (errorInt == null) return;
        postExecution.post(() -> errorInt.onError(error));
    }

    @Override
    protected void onError(@NonNull String error) {
        super.onError(error);
        if (errorString == null) return;
        postExecution.post(() -> errorString.onError(error));
    }

    @Override
    public void run() {
        getCoDriversInternal();
    }
}
