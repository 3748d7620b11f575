/*
 * Binds the dialog_add_odometer layout. inflate creates the view tree and passes its root to bind,
 * which resolves nine required children by id in a fixed order and builds the binding only when
 * every one is found. The two text inputs, their TextInputLayout wrappers, the sum text, the title
 * and the two buttons are exposed as final public fields for the dialog code to read and wire up.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.ut.eld.R;

public final class AddOdometerDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton addButton;

  @NonNull
  public final MaterialButton cancelButton;

  @NonNull
  public final LinearLayout secondaryButtons;

  @NonNull
  public final TextInputEditText endOdometer;

  @NonNull
  public final TextInputEditText startOdometer;

  @NonNull
  public final TextView sumOdometer;

  @NonNull
  public final TextInputLayout endOdometerLayout;

  @NonNull
  public final TextInputLayout startOdometerLayout;

  @NonNull
  public final TextView title;

  /**
   * Private, so instances come only from bind, which has already found each argument in the root
   * view.
   */
  private AddOdometerDialogBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton addButton,
      @NonNull MaterialButton cancelButton, @NonNull LinearLayout secondaryButtons,
      @NonNull TextInputEditText endOdometer, @NonNull TextInputEditText startOdometer,
      @NonNull TextView sumOdometer, @NonNull TextInputLayout endOdometerLayout,
      @NonNull TextInputLayout startOdometerLayout, @NonNull TextView title) {
    this.rootView = rootView;
    this.addButton = addButton;
    this.cancelButton = cancelButton;
    this.secondaryButtons = secondaryButtons;
    this.endOdometer = endOdometer;
    this.startOdometer = startOdometer;
    this.sumOdometer = sumOdometer;
    this.endOdometerLayout = endOdometerLayout;
    this.startOdometerLayout = startOdometerLayout;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddOdometerDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated with parent only for its layout params and is never attached by the
    // inflater. When attachToParent is true, addView attaches it below, which needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.dialog_add_odometer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddOdometerDialogBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing required one can be reported by name.
    int id;
    missingId: {
      // Each lookup assigns id first and breaks straight after a null, so the id left behind is
      // always the one that failed. For example, if btn_add and btn_cancel exist but
      // btns_secondary does not, the exception names btns_secondary and the later lookups never
      // run.
      id = R.id.btn_add;
      MaterialButton addButton = ViewBindings.findChildViewById(rootView, id);
      if (addButton == null) {
        break missingId;
      }

      id = R.id.btn_cancel;
      MaterialButton cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.btns_secondary;
      LinearLayout secondaryButtons = ViewBindings.findChildViewById(rootView, id);
      if (secondaryButtons == null) {
        break missingId;
      }

      id = R.id.end_odometer;
      TextInputEditText endOdometer = ViewBindings.findChildViewById(rootView, id);
      if (endOdometer == null) {
        break missingId;
      }

      id = R.id.start_odometer;
      TextInputEditText startOdometer = ViewBindings.findChildViewById(rootView, id);
      if (startOdometer == null) {
        break missingId;
      }

      id = R.id.sum_odometer;
      TextView sumOdometer = ViewBindings.findChildViewById(rootView, id);
      if (sumOdometer == null) {
        break missingId;
      }

      id = R.id.til_end_odometer;
      TextInputLayout endOdometerLayout = ViewBindings.findChildViewById(rootView, id);
      if (endOdometerLayout == null) {
        break missingId;
      }

      id = R.id.til_start_odometer;
      TextInputLayout startOdometerLayout = ViewBindings.findChildViewById(rootView, id);
      if (startOdometerLayout == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Only the root is cast, to LinearLayout. A root of any other type throws ClassCastException
      // here even though all nine children were found.
      return new AddOdometerDialogBinding((LinearLayout) rootView, addButton, cancelButton,
          secondaryButtons, endOdometer, startOdometer, sumOdometer, endOdometerLayout,
          startOdometerLayout, title);
    }
    // getResourceName turns the numeric id back into its package:type/entry form for the message.
    // This line is reached only through a break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
