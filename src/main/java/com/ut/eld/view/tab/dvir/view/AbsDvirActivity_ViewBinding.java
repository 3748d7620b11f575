/*
 * Connects AbsDvirActivity's view fields and click handlers to a layout. Each field is looked up
 * by id in the source view, and each clickable view gets a DebouncingOnClickListener that forwards
 * to the matching handler. Views that carry a listener are also kept in private fields so unbind
 * can detach them. unbind may run only once. It nulls the activity's view fields, removes the
 * listeners, and then lets the base binding release its own views.
 */
package com.ut.eld.view.tab.dvir.view;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ut.eld.R;
import com.ut.eld.view.AbsActivity_ViewBinding;

public class AbsDvirActivity_ViewBinding extends AbsActivity_ViewBinding {
  /**
   * Cleared in unbind. A null target marks the binding as already released.
   */
  private AbsDvirActivity target;

  private View viewRadio1;

  private View viewRadio2;

  private View viewBtnLeft;

  private View viewBtnRight;

  private View viewTimeEdit;

  private View viewLocationEdit;

  private View viewImgBack;

  private View viewSelectVehicle;

  @UiThread
  public AbsDvirActivity_ViewBinding(AbsDvirActivity target) {
    // With no explicit root, views are looked up in the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AbsDvirActivity_ViewBinding(final AbsDvirActivity target, View source) {
    // The base binding fills AbsActivity's own fields before the fields below are bound.
    super(target, source);

    this.target = target;

    View view;
    // Each required lookup throws if the id is absent from source, with the field named in the
    // message, so the layout must contain every view listed here.
    target.headerTitle = Utils.findRequiredViewAsType(source, R.id.title_bar_dvir, "field 'headerTitle'", TextView.class);
    target.descriptionContainer = Utils.findRequiredView(source, R.id.description_container, "field 'descriptionContainer'");
    target.rgQuestions = Utils.findRequiredViewAsType(source, R.id.rg_dvir, "field 'rgQuestions'", RadioGroup.class);
    view = Utils.findRequiredView(source, R.id.radio1, "field 'rb1' and method 'rgCheckChange'");
    target.rb1 = Utils.castView(view, R.id.radio1, "field 'rb1'", RadioButton.class);
    viewRadio1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam turns the clicked View into the RadioButton that rgCheckChange expects. The
        // same handler serves both radios.
        target.rgCheckChange(Utils.castParam(p0, "doClick", 0, "rgCheckChange", 0, RadioButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.radio2, "field 'rb2' and method 'rgCheckChange'");
    target.rb2 = Utils.castView(view, R.id.radio2, "field 'rb2'", RadioButton.class);
    viewRadio2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rgCheckChange(Utils.castParam(p0, "doClick", 0, "rgCheckChange", 0, RadioButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'leftClick'");
    target.btnLeft = Utils.castView(view, R.id.btn_left, "field 'btnLeft'", Button.class);
    viewBtnLeft = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.leftClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_right, "field 'btnRight' and method 'rightClick'");
    target.btnRight = Utils.castView(view, R.id.btn_right, "field 'btnRight'", Button.class);
    viewBtnRight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rightClick(p0);
      }
    });
    target.edtDescription = Utils.findRequiredViewAsType(source, R.id.edt_description, "field 'edtDescription'", EditText.class);
    target.ivMechSign = Utils.findRequiredViewAsType(source, R.id.iv_mech_sig, "field 'ivMechSign'", ImageView.class);
    target.ivDriverSign = Utils.findRequiredViewAsType(source, R.id.iv_driver_sig, "field 'ivDriverSign'", ImageView.class);
    target.sigContainer = Utils.findRequiredView(source, R.id.sig_container, "field 'sigContainer'");
    view = Utils.findRequiredView(source, R.id.tv_dvir_time_edit, "field 'tvTimeEdit', method 'editTimeClick', and method 'time'");
    target.tvTimeEdit = Utils.castView(view, R.id.tv_dvir_time_edit, "field 'tvTimeEdit'", TextView.class);
    viewTimeEdit = view;
    // One listener drives two handlers on this view: editTimeClick runs first, then time.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.editTimeClick();
        target.time();
      }
    });
    view = Utils.findRequiredView(source, R.id.et_dvir_location_edit, "field 'edtLocationEdit' and method 'location'");
    target.edtLocationEdit = Utils.castView(view, R.id.et_dvir_location_edit, "field 'edtLocationEdit'", EditText.class);
    viewLocationEdit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.location();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_select_vehicle, "field 'tvVehicle' and method 'selectVehicleClick'");
    target.tvVehicle = Utils.castView(view, R.id.tv_select_vehicle, "field 'tvVehicle'", TextView.class);
    viewSelectVehicle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectVehicleClick();
      }
    });
    // imgBack has no field, only a click handler, so only the view is kept for unbinding.
    viewImgBack = Utils.findRequiredView(source, R.id.imgBack, "method 'backClick'");
    viewImgBack.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backClick();
      }
    });
  }

  @Override
  public void unbind() {
    AbsDvirActivity target = this.target;
    // A second unbind fails here instead of touching views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so the binding counts as released from this point
    // on.
    this.target = null;

    target.headerTitle = null;
    target.descriptionContainer = null;
    target.rgQuestions = null;
    target.rb1 = null;
    target.rb2 = null;
    target.btnLeft = null;
    target.btnRight = null;
    target.edtDescription = null;
    target.ivMechSign = null;
    target.ivDriverSign = null;
    target.sigContainer = null;
    target.tvTimeEdit = null;
    target.edtLocationEdit = null;
    target.tvVehicle = null;

    // Listeners are removed so the released views no longer call back into the activity.
    viewRadio1.setOnClickListener(null);
    viewRadio1 = null;
    viewRadio2.setOnClickListener(null);
    viewRadio2 = null;
    viewBtnLeft.setOnClickListener(null);
    viewBtnLeft = null;
    viewBtnRight.setOnClickListener(null);
    viewBtnRight = null;
    viewTimeEdit.setOnClickListener(null);
    viewTimeEdit = null;
    viewLocationEdit.setOnClickListener(null);
    viewLocationEdit = null;
    viewSelectVehicle.setOnClickListener(null);
    viewSelectVehicle = null;
    viewImgBack.setOnClickListener(null);
    viewImgBack = null;

    // The base class's fields are released last, after this class's own.
    super.unbind();
  }
}
