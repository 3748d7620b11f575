/*
 * Holds per-driver session state and picks the source for co-driver lists. When the network is up,
 * the list comes from the server through GetCoDriversInteractor; otherwise it comes from the local
 * database. The driver id is read lazily from preferences and cached, and invalidate drops the
 * cached id, driver info and selected day so the next use starts fresh.
 */
package com.ut.eld;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ut.eld.api.model.CoDriverItem;
import com.ut.eld.api.model.DriverInfo;
import com.ut.eld.data.db.DBManager;
import com.ut.eld.shared.Logger;
import com.ut.eld.shared.Pref;
import com.ut.eld.threading.BackgroundTask;
import com.ut.eld.view.tab.profile.co_driver.data.GetCoDriversInteractor;

import java.util.List;

import javax.annotation.Nullable;

import hos.DayHos;

public class DataManager {
    public interface DataCallback<T> { void onDataReady(T data); }

    private static final String TAG = "DataManager";

    @NonNull
    private DBManager dbManager = DBManager.getInstance();
    @NonNull
    private String driverId = "";

    @Nullable
    public DayHos selectedDayHosModel;
    {
        selectedDayHosModel = null;
    }

    @Nullable
    private DriverInfo driverInfo;

    @NonNull
    private String getDriverId() {
        // An empty id means nothing is cached yet, so preferences are read again; once the id is
        // non-empty it is reused until invalidate.
        if (TextUtils.isEmpty(driverId)) {
            driverId = Pref.getDriverId();
        }
        return driverId;
    }

    private boolean isNetworkOn() {
        return App.getInstance().isNetworkAvailable();
    }

    public void getCoDrivers(@NonNull BackgroundTask.Callback<List<CoDriverItem>> getCoDriverItemsCallback,
                             @Nullable OnErrorResponse<Integer> netErrorCallback,
                             @Nullable OnErrorResponse<String> otherErrorCallback) {
        Logger.d(TAG, "[CO_DRIVERS_LIST] :: getCoDrivers :: start");
        if (App.getInstance().isNetworkAvailable()) {
            Logger.d(TAG, "[CO_DRIVERS_LIST] :: getCoDrivers :: network is ok, get from server");
            GetCoDriversInteractor coDriversInteractor = new GetCoDriversInteractor();
            coDriversInteractor.getCoDrivers(getCoDriverItemsCallback, netErrorCallback, otherErrorCallback);
        } else {
            // On the offline branch only the success callback is handed on; neither error callback
            // is used.
            dbManager.getCoDriversForHostingDriverNotManagedAsync(getCoDriverItemsCallback);
        }
    }

    public void invalidate() {
        driverInfo = null;
        // An empty driverId makes the next getDriverId call reload it from preferences.
        driverId = "";
        selectedDayHosModel = null;
    }
}
