/*
 * Connects a DVIR list row's views and click handlers to a DvirAdapter.DvirHolder, and later
 * disconnects them. The constructor finds each required id in the row view, checks its type, and
 * assigns it to the holder's fields. It also attaches click listeners to the description, edit and
 * delete views, and these listeners call the holder's handlers. It keeps those three views so that
 * unbind can detach their listeners. unbind works once; a second call throws
 * IllegalStateException.
 */
package com.ut.eld.view.tab.dvir.view;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ut.eld.R;

public class DvirAdapter$DvirHolder_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which also marks the bindings as cleared.
   */
  private DvirAdapter.DvirHolder target;

  /**
   * The clickable views are kept only so that unbind can remove their listeners.
   */
  private View descriptionView;

  private View btnEditView;

  private View deleteDvirView;

  @UiThread public DvirAdapter$DvirHolder_ViewBinding(final DvirAdapter.DvirHolder target,
      View source) {
    this.target = target;

    View view;
    // Throws if the id is missing from the row or has a different view type; the quoted text names
    // the field in that error.
    target.vehicleId = Utils.findRequiredViewAsType(source, R.id.tv_vehicle_id, "field 'vehicleId'", TextView.class);
    target.status = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'status'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'time'", TextView.class);
    target.location = Utils.findRequiredViewAsType(source, R.id.tv_location, "field 'location'", TextView.class);
    // The description is both a field and a click target, so it is looked up once as a plain View,
    // then cast for the field and reused for the listener.
    view = Utils.findRequiredView(source, R.id.tv_description, "field 'description' and method 'descriptionClick'");
    target.description = Utils.castView(view, R.id.tv_description, "field 'description'", TextView.class);
    descriptionView = view;
    // The debouncing listener drops rapid repeat clicks, so one tap triggers the handler only
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.descriptionClick();
      }
    });
    target.ivDriverSignStatus = Utils.findRequiredViewAsType(source, R.id.iv_driver_sign_status,
        "field 'ivDriverSignStatus'", AppCompatImageView.class);
    target.ivMechSignStatus = Utils.findRequiredViewAsType(source, R.id.iv_mech_sign_status, "field 'ivMechSignStatus'",
        AppCompatImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_edit, "field 'btnEdit' and method 'onEditDvirClick'");
    target.btnEdit = view;
    btnEditView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onEditDvirClick();
      }
    });
    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
    // The delete view is bound only for its click; the holder has no field for it.
    view = Utils.findRequiredView(source, R.id.delete_dvir_entry, "method 'deleteDvir'");
    deleteDvirView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.deleteDvir();
      }
    });
  }

  @Override @CallSuper public void unbind() {
    DvirAdapter.DvirHolder target = this.target;
    // Reading and clearing target first is what makes a second unbind call fail instead of nulling
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vehicleId = null;
    target.status = null;
    target.time = null;
    target.location = null;
    target.description = null;
    target.ivDriverSignStatus = null;
    target.ivMechSignStatus = null;
    target.btnEdit = null;
    target.divider = null;

    // Removing the listeners drops their references to the holder, so an unbound row no longer
    // calls back into it.
    descriptionView.setOnClickListener(null);
    descriptionView = null;
    btnEditView.setOnClickListener(null);
    btnEditView = null;
    deleteDvirView.setOnClickListener(null);
    deleteDvirView = null;
  }
}
