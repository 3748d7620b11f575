/*
 * Builds the holder for fragment_create_device_records. inflate creates the tree, may add it to a
 * parent, and passes the root to bind, which looks up ten required views in a fixed order and
 * throws, naming the first missing one. The private constructor is reached only from bind, so
 * every holder carries all ten views with the declared types: two buttons, an odometer input with
 * its layout, start date and time texts with their layouts, a record type text and a RecyclerView,
 * all under a LinearLayout root.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import com.ut.eld.R;

/**
 * Holds the views of fragment_create_device_records. All views are required.
 */
public final class FragmentCreateDeviceRecordsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton addRecordButton;

  @NonNull
  public final TextInputEditText odometerInput;

  @NonNull
  public final TextInputLayout odometerLayout;

  @NonNull
  public final TextView recordTypeText;

  @NonNull
  public final RecyclerView recordsList;

  @NonNull
  public final MaterialButton sendRecordsButton;

  @NonNull
  public final TextView startDate;

  @NonNull
  public final TextInputLayout startDateLayout;

  @NonNull
  public final TextView startTime;

  @NonNull
  public final TextInputLayout startTimeLayout;

  /**
   * Only stores views bind has already found and typed. The parameter order matches the lookup
   * order in bind, and several parameters share a type, so swapped arguments would still compile.
   */
  private FragmentCreateDeviceRecordsBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton addRecordButton,
      @NonNull TextInputEditText odometerInput,
      @NonNull TextInputLayout odometerLayout,
      @NonNull TextView recordTypeText,
      @NonNull RecyclerView recordsList,
      @NonNull MaterialButton sendRecordsButton,
      @NonNull TextView startDate,
      @NonNull TextInputLayout startDateLayout,
      @NonNull TextView startTime,
      @NonNull TextInputLayout startTimeLayout) {
    this.rootView = rootView;
    this.addRecordButton = addRecordButton;
    this.odometerInput = odometerInput;
    this.odometerLayout = odometerLayout;
    this.recordTypeText = recordTypeText;
    this.recordsList = recordsList;
    this.sendRecordsButton = sendRecordsButton;
    this.startDate = startDate;
    this.startDateLayout = startDateLayout;
    this.startTime = startTime;
    this.startTimeLayout = startTimeLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCreateDeviceRecordsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching. The inflater then does not apply the layout
    // root's layout_ attributes, and the caller places the tree.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCreateDeviceRecordsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only. attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_create_device_records, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Sharing bind means inflating here and binding an existing tree fail in the same way for a
    // missing view.
    return bind(root);
  }

  @NonNull
  public static FragmentCreateDeviceRecordsBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing required one can be reported by name.
    int id;
    // Each successful lookup falls through to the next. Any null breaks out of the block, skipping
    // the constructor and reaching the throw below with id already set.
    missingId: {
      // Lookups run in the order listed. With both add_record_button and start_time absent, only
      // add_record_button is reported, because the first null ends the search.
      id = R.id.add_record_button;
      // findChildViewById returns null when no view with the id is found. A found view of another
      // type throws ClassCastException at the assignment instead of breaking out.
      MaterialButton addRecordButton = ViewBindings.findChildViewById(rootView, id);
      if (addRecordButton == null) {
        break missingId;
      }

      id = R.id.odometer_input;
      TextInputEditText odometerInput = ViewBindings.findChildViewById(rootView, id);
      if (odometerInput == null) {
        break missingId;
      }

      id = R.id.odometer_layout;
      TextInputLayout odometerLayout = ViewBindings.findChildViewById(rootView, id);
      if (odometerLayout == null) {
        break missingId;
      }

      id = R.id.record_type_text;
      TextView recordTypeText = ViewBindings.findChildViewById(rootView, id);
      if (recordTypeText == null) {
        break missingId;
      }

      id = R.id.records_list;
      // recordsList is typed as RecyclerView, so a plain view under records_list fails the cast
      // rather than the missing-id check.
      RecyclerView recordsList = ViewBindings.findChildViewById(rootView, id);
      if (recordsList == null) {
        break missingId;
      }

      id = R.id.send_records_button;
      MaterialButton sendRecordsButton = ViewBindings.findChildViewById(rootView, id);
      if (sendRecordsButton == null) {
        break missingId;
      }

      id = R.id.start_date;
      TextView startDate = ViewBindings.findChildViewById(rootView, id);
      if (startDate == null) {
        break missingId;
      }

      id = R.id.start_date_layout;
      TextInputLayout startDateLayout = ViewBindings.findChildViewById(rootView, id);
      if (startDateLayout == null) {
        break missingId;
      }

      id = R.id.start_time;
      TextView startTime = ViewBindings.findChildViewById(rootView, id);
      if (startTime == null) {
        break missingId;
      }

      id = R.id.start_time_layout;
      TextInputLayout startTimeLayout = ViewBindings.findChildViewById(rootView, id);
      if (startTimeLayout == null) {
        break missingId;
      }

      // The root itself is cast to LinearLayout. A layout with another root type throws
      // ClassCastException only after all ten lookups succeed.
      return new FragmentCreateDeviceRecordsBinding((LinearLayout) rootView, addRecordButton, odometerInput, odometerLayout, recordTypeText, recordsList, sendRecordsButton, startDate, startDateLayout, startTime, startTimeLayout);
    }
    // getResourceName gives the package:type/name form of the failed id. A missing
    // odometer_layout, for instance, produces Missing required view with ID: followed by its
    // package-qualified id/odometer_layout name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
