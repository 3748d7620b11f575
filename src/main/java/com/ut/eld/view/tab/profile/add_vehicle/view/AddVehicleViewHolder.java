/*
 * View holder for one vehicle row; it finds its TextView once in the constructor, and bind sets
 * the text to the string the adapter passes, which is the vehicle's display name.
 */
package com.ut.eld.view.tab.profile.add_vehicle.view;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ut.eld.R;

public class AddVehicleViewHolder extends RecyclerView.ViewHolder {
    private final TextView vehicleId;

    AddVehicleViewHolder(View itemView) {
        super(itemView);
        vehicleId = itemView.findViewById(R.id.txt_vehicle_id);
    }

    public void bind(@NonNull String id) {
        vehicleId.setText(id);
    }
}
