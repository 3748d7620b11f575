/*
 * Presenter for the add-vehicle screen that passes the fetch straight to VehiclesRepo, which
 * reports through the public liveData rather than calling the view. The lifecycle callbacks are
 * empty, so the stored view reference is never cleared here.
 */
package com.ut.eld.view.tab.profile.add_vehicle.presenter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.ut.eld.api.Resource;
import com.ut.eld.data.repository.VehiclesRepo;
import com.ut.eld.view.tab.profile.add_vehicle.CompleteVehicleContract;
import com.ut.eld.view.vehicle.data.model.VehicleToConfirm;

import java.util.List;

public class AddVehiclePresenter implements CompleteVehicleContract.Presenter {

    private static final String TAG = AddVehiclePresenter.class.getSimpleName();
    @Nullable
    private CompleteVehicleContract.View view;

    public AddVehiclePresenter(@NonNull CompleteVehicleContract.View view) {
        this.view = view;
    }

    /**
     * The repository writes results into this object, and AddVehicleActivity observes it. Resource
     * wraps the list with its load state.
     */
    public MutableLiveData<Resource<List<VehicleToConfirm>>> liveData = new MutableLiveData<>();

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void getVehicles() {
        // Each call starts a new fetch into the same liveData, so observers see the latest result.
        VehiclesRepo.INSTANCE.getVehicles(liveData);
    }
}
