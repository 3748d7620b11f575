/*
 * Binds the time picker dialog layout: hour, minute, second and am/pm number pickers, ok and
 * cancel buttons and a result text under a LinearLayout root. inflate creates the tree and
 * attaches it when asked, then hands it to bind, which can also wrap a tree inflated elsewhere.
 * bind looks the children up one by one. The first missing one stops the search and is reported by
 * resource name in a NullPointerException, so a binding exists only when every lookup succeeded.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ut.eld.R;

/**
 * Holds the views of time_picker_dialog. All seven children are required.
 */
public final class TimePickerDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final NumberPicker amPm;

  @NonNull
  public final Button cancel;

  @NonNull
  public final NumberPicker hour;

  @NonNull
  public final NumberPicker minute;

  @NonNull
  public final Button ok;

  @NonNull
  public final TextView result;

  @NonNull
  public final NumberPicker second;

  private TimePickerDialogBinding(@NonNull LinearLayout rootView, @NonNull NumberPicker amPm,
      @NonNull Button cancel, @NonNull NumberPicker hour, @NonNull NumberPicker minute,
      @NonNull Button ok, @NonNull TextView result, @NonNull NumberPicker second) {
    this.rootView = rootView;
    this.amPm = amPm;
    this.cancel = cancel;
    this.hour = hour;
    this.minute = minute;
    this.ok = ok;
    this.result = result;
    this.second = second;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TimePickerDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.time_picker_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be this layout's LinearLayout, because the constructor call below casts it. The
   * lookups run in alphabetical order of field name, which decides the id reported when several
   * views are absent.
   */
  @NonNull
  public static TimePickerDialogBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing required one can be reported by name.
    int id;
    // break leaves the labeled block on the first null and falls through to the throw; the success
    // path returns from inside the block.
    missingId: {
      id = R.id.am_pm;
      NumberPicker amPm = ViewBindings.findChildViewById(rootView, id);
      if (amPm == null) {
        break missingId;
      }

      id = R.id.cancel;
      Button cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.hour;
      NumberPicker hour = ViewBindings.findChildViewById(rootView, id);
      if (hour == null) {
        break missingId;
      }

      id = R.id.minute;
      NumberPicker minute = ViewBindings.findChildViewById(rootView, id);
      if (minute == null) {
        break missingId;
      }

      id = R.id.ok;
      Button ok = ViewBindings.findChildViewById(rootView, id);
      if (ok == null) {
        break missingId;
      }

      id = R.id.result;
      TextView result = ViewBindings.findChildViewById(rootView, id);
      if (result == null) {
        break missingId;
      }

      id = R.id.second;
      NumberPicker second = ViewBindings.findChildViewById(rootView, id);
      if (second == null) {
        break missingId;
      }

      return new TimePickerDialogBinding((LinearLayout) rootView, amPm, cancel, hour, minute, ok,
          result, second);
    }
    // getResourceName turns the id held in id into its package:type/name form, e.g.
    // com.ut.eld:id/minute when the minute picker is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
