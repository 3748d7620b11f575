/*
 * Holds one vehicle row with a radio button and a name label. A tap on the row's root view checks
 * the radio button and reports the holder's adapter position to the callback given at
 * construction.
 */
package com.ut.eld.view.vehicle.view;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ut.eld.R;

public class VehicleViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.rdb_selected_vehicle)
    RadioButton selectedVehicle;
    @BindView(R.id.tv_vehicle_name)
    TextView vehicleNameTextView;
    @NonNull
    private SelectVehicleCallback callback;

    public VehicleViewHolder(View itemView, @NonNull SelectVehicleCallback callback) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        this.callback = callback;
    }

    /**
     * The position comes from getAdapterPosition, which is RecyclerView.NO_POSITION when the row
     * is no longer bound.
     */
    @OnClick(R.id.root)
    void itemClick() {
        selectedVehicle.setChecked(true);
        callback.onVehicleSelected(this.getAdapterPosition());
    }

    interface SelectVehicleCallback {
        void onVehicleSelected(int position);
    }

}
