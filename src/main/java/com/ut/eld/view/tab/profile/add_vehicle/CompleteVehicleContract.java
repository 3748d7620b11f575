/*
 * Contract between the add-vehicle screen and its presenter: the presenter is asked to fetch
 * vehicles, and the view renders the list of candidate vehicles it gets back.
 */
package com.ut.eld.view.tab.profile.add_vehicle;

import androidx.annotation.NonNull;

import com.ut.eld.view.BasePresenter;
import com.ut.eld.view.vehicle.data.model.VehicleToConfirm;

import java.util.List;

public interface CompleteVehicleContract {

    interface View {

        void renderVehicles(@NonNull List<VehicleToConfirm> list);
    }

    interface Presenter extends BasePresenter {

        void getVehicles();
    }
}
