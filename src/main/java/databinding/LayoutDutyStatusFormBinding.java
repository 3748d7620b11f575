/*
 * Binds the duty status form's cancel button, its location and remarks inputs with their
 * TextInputLayouts, and the start/end time row. inflate builds R.layout.layout_duty_status_form
 * detached, adds it to parent when asked, and hands the root to bind, which checks each child by
 * id and either builds the binding or throws with the name of the first one missing.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.ut.eld.R;

/**
 * Holds the views of layout_duty_status_form, the form included in change_status. All six
 * children are required.
 */
public final class LayoutDutyStatusFormBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final TextInputEditText etLocation;

  @NonNull
  public final TextInputEditText etRemarks;

  @NonNull
  public final LinearLayout llStartEndTime;

  @NonNull
  public final TextInputLayout tdLocation;

  @NonNull
  public final TextInputLayout tilRemarks;

  /**
   * Private; bind calls it only after all six lookups succeed.
   */
  private LayoutDutyStatusFormBinding(@NonNull LinearLayout rootView, @NonNull Button btnCancel,
      @NonNull TextInputEditText etLocation, @NonNull TextInputEditText etRemarks,
      @NonNull LinearLayout llStartEndTime, @NonNull TextInputLayout tdLocation,
      @NonNull TextInputLayout tilRemarks) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.etLocation = etLocation;
    this.etRemarks = etRemarks;
    this.llStartEndTime = llStartEndTime;
    this.tdLocation = tdLocation;
    this.tilRemarks = tilRemarks;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDutyStatusFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the returned view is the form's own root, which bind
    // casts to LinearLayout; parent only lends layout params.
    View root = inflater.inflate(R.layout.layout_duty_status_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Children are searched below rootView only, so the argument must be the form's own root view.
   */
  @NonNull
  public static LayoutDutyStatusFormBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing required one can be reported by name.
    int id;
    // Each null lookup breaks out with id still naming that view. Example: if btn_cancel and
    // et_location are found but et_remarks is not, id is R.id.et_remarks on exit and the last
    // three ids are never looked up.
    missingId: {
      id = R.id.btn_cancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.et_location;
      TextInputEditText etLocation = ViewBindings.findChildViewById(rootView, id);
      if (etLocation == null) {
        break missingId;
      }

      id = R.id.et_remarks;
      TextInputEditText etRemarks = ViewBindings.findChildViewById(rootView, id);
      if (etRemarks == null) {
        break missingId;
      }

      id = R.id.ll_start_end_time;
      LinearLayout llStartEndTime = ViewBindings.findChildViewById(rootView, id);
      if (llStartEndTime == null) {
        break missingId;
      }

      id = R.id.td_location;
      TextInputLayout tdLocation = ViewBindings.findChildViewById(rootView, id);
      if (tdLocation == null) {
        break missingId;
      }

      id = R.id.til_remarks;
      TextInputLayout tilRemarks = ViewBindings.findChildViewById(rootView, id);
      if (tilRemarks == null) {
        break missingId;
      }

      // Reached only with all six views found; casting a root that is not a LinearLayout throws
      // ClassCastException.
      return new LayoutDutyStatusFormBinding((LinearLayout) rootView, btnCancel, etLocation,
          etRemarks, llStartEndTime, tdLocation, tilRemarks);
    }
    // getResourceName gives the package:type/entry form of the id, so the message names the view
    // rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
