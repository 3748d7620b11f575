/*
 * Butter Knife binding for AddVehicleActivity: it looks up the required views in the window's
 * decor view, assigns them to the activity's fields and wires listeners. Text changes in the id
 * field go to vehicleIdTyping, and clicks on the back image go to backClick. unbind reverses every
 * step and then lets the parent binding clean up its own views.
 */
package com.ut.eld.view.tab.profile.add_vehicle.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ut.eld.R;
import com.ut.eld.view.AbsActivity_ViewBinding;

public class AddVehicleActivity_ViewBinding extends AbsActivity_ViewBinding {
  private AddVehicleActivity target;

  private View vehicleIdView;

  private TextWatcher vehicleIdTextWatcher;

  private View imgBackView;

  @UiThread
  public AddVehicleActivity_ViewBinding(AddVehicleActivity target) {
    // Uses the window's decor view as the root for all id lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddVehicleActivity_ViewBinding(final AddVehicleActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView throws if the id is missing, using the description string in the error
    // message.
    view = Utils.findRequiredView(source, R.id.edt_vehicle_id, "field 'vehicleEditText' and method 'vehicleIdTyping'");
    target.vehicleEditText = Utils.castView(view, R.id.edt_vehicle_id, "field 'vehicleEditText'", EditText.class);
    vehicleIdView = view;
    // Only onTextChanged forwards, passing the full current text; the other two callbacks are
    // empty.
    vehicleIdTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.vehicleIdTyping(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(vehicleIdTextWatcher);
    target.vehiclesRecyclerView = Utils.findRequiredViewAsType(source, R.id.rcv_vehicles, "field 'vehiclesRecyclerView'", RecyclerView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.imgBack, "method 'backClick'");
    imgBackView = view;
    // DebouncingOnClickListener collapses rapid repeated clicks into a single backClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backClick();
      }
    });
  }

  @Override
  public void unbind() {
    AddVehicleActivity target = this.target;
    // Calling unbind twice throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vehicleEditText = null;
    target.vehiclesRecyclerView = null;
    target.toolbar = null;

    ((TextView) vehicleIdView).removeTextChangedListener(vehicleIdTextWatcher);
    vehicleIdTextWatcher = null;
    vehicleIdView = null;
    imgBackView.setOnClickListener(null);
    imgBackView = null;

    super.unbind();
  }
}
