/*
 * Wires a VehicleViewHolder to its layout. The constructor looks up the radio button and name
 * label by id and puts a debouncing click listener on the root view that calls itemClick. unbind
 * clears those references and the listener, and a second call to it fails.
 */
package com.ut.eld.view.vehicle.view;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ut.eld.R;

public class VehicleViewHolder_ViewBinding implements Unbinder {
  private VehicleViewHolder target;

  private View rootView;

  @UiThread
  public VehicleViewHolder_ViewBinding(VehicleViewHolder target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view is of another type, and puts
    // the quoted description in the error message.
    target.selectedVehicle = Utils.findRequiredViewAsType(source, R.id.rdb_selected_vehicle, "field 'selectedVehicle'", RadioButton.class);
    target.vehicleNameTextView = Utils.findRequiredViewAsType(source, R.id.tv_vehicle_name, "field 'vehicleNameTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.root, "method 'itemClick'");
    rootView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.itemClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VehicleViewHolder target = this.target;
    // A second unbind lands here because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.selectedVehicle = null;
    target.vehicleNameTextView = null;

    rootView.setOnClickListener(null);
    rootView = null;
  }
}
