/*
 * Builds the holder for fragment_create_unidentified_driving. inflate creates the tree, may add it
 * to a parent, and hands the root to bind, which looks up thirteen required views in a fixed order
 * and throws, naming the first missing one. One of them, progress, is the root of an included
 * layout and is wrapped at once in its own ProgressLayoutBinding. The private constructor is
 * reached only from bind, so every holder has all its views set and a FrameLayout root.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import com.ut.eld.R;

/**
 * Holds the views of fragment_create_unidentified_driving. All views are required; progress is the
 * included progress_layout.
 */
public final class FragmentCreateUnidentifiedDrivingBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final AutoCompleteTextView dateEnd;

  @NonNull
  public final AutoCompleteTextView dateStart;

  @NonNull
  public final AutoCompleteTextView endTime;

  @NonNull
  public final TextInputEditText locationFrom;

  @NonNull
  public final TextInputEditText locationTo;

  @NonNull
  public final ProgressLayoutBinding progress;

  @NonNull
  public final MaterialButton saveTestEvent;

  @NonNull
  public final AutoCompleteTextView startTime;

  @NonNull
  public final TextInputLayout tilEndDate;

  @NonNull
  public final TextInputLayout tilEndTime;

  @NonNull
  public final TextInputLayout tilStartDate;

  @NonNull
  public final TextInputLayout tilStartTime;

  /**
   * Only stores what bind passes in. Four parameters are AutoCompleteTextView and four are
   * TextInputLayout, so a swap at the call site would compile and bind the wrong fields.
   */
  private FragmentCreateUnidentifiedDrivingBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout container,
      @NonNull AutoCompleteTextView dateEnd,
      @NonNull AutoCompleteTextView dateStart,
      @NonNull AutoCompleteTextView endTime,
      @NonNull TextInputEditText locationFrom,
      @NonNull TextInputEditText locationTo,
      @NonNull ProgressLayoutBinding progress,
      @NonNull MaterialButton saveTestEvent,
      @NonNull AutoCompleteTextView startTime,
      @NonNull TextInputLayout tilEndDate,
      @NonNull TextInputLayout tilEndTime,
      @NonNull TextInputLayout tilStartDate,
      @NonNull TextInputLayout tilStartTime) {
    this.rootView = rootView;
    this.container = container;
    this.dateEnd = dateEnd;
    this.dateStart = dateStart;
    this.endTime = endTime;
    this.locationFrom = locationFrom;
    this.locationTo = locationTo;
    this.progress = progress;
    this.saveTestEvent = saveTestEvent;
    this.startTime = startTime;
    this.tilEndDate = tilEndDate;
    this.tilEndTime = tilEndTime;
    this.tilStartDate = tilStartDate;
    this.tilStartTime = tilStartTime;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCreateUnidentifiedDrivingBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching. The inflater then does not apply the layout
    // root's layout_ attributes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCreateUnidentifiedDrivingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only. attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_create_unidentified_driving, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Routing through bind means inflating here and binding an existing tree report a missing view
    // in the same way.
    return bind(root);
  }

  @NonNull
  public static FragmentCreateUnidentifiedDrivingBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing required one can be reported by name.
    int id;
    // Each null lookup breaks out of this block with id naming that view, skipping the constructor
    // and reaching the throw at the end.
    missingId: {
      // Lookups run in the order written, so a layout missing both container and til_start_time
      // reports only container.
      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.date_end;
      // The date and time fields are AutoCompleteTextView. A view under one of these ids that has
      // another type throws ClassCastException at the assignment rather than reaching the
      // missing-id path.
      AutoCompleteTextView dateEnd = ViewBindings.findChildViewById(rootView, id);
      if (dateEnd == null) {
        break missingId;
      }

      id = R.id.date_start;
      AutoCompleteTextView dateStart = ViewBindings.findChildViewById(rootView, id);
      if (dateStart == null) {
        break missingId;
      }

      id = R.id.end_time;
      AutoCompleteTextView endTime = ViewBindings.findChildViewById(rootView, id);
      if (endTime == null) {
        break missingId;
      }

      id = R.id.location_from;
      TextInputEditText locationFrom = ViewBindings.findChildViewById(rootView, id);
      if (locationFrom == null) {
        break missingId;
      }

      id = R.id.location_to;
      TextInputEditText locationTo = ViewBindings.findChildViewById(rootView, id);
      if (locationTo == null) {
        break missingId;
      }

      id = R.id.progress;
      // The include is found as a plain View, and only its presence is checked here; its contents
      // are resolved by the wrapping on the next step.
      View progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }
      // The wrap happens before the remaining lookups. If ProgressLayoutBinding.bind throws, that
      // error surfaces and no later view, from save_test_event onward, is checked.
      ProgressLayoutBinding binding_progress = ProgressLayoutBinding.bind(progress);

      id = R.id.save_test_event;
      MaterialButton saveTestEvent = ViewBindings.findChildViewById(rootView, id);
      if (saveTestEvent == null) {
        break missingId;
      }

      // The same start_time id name also appears in FragmentCreateDeviceRecordsBinding as a
      // TextView, but here it must be an AutoCompleteTextView, since each binding uses only its
      // own layout's tree.
      id = R.id.start_time;
      AutoCompleteTextView startTime = ViewBindings.findChildViewById(rootView, id);
      if (startTime == null) {
        break missingId;
      }

      id = R.id.til_end_date;
      TextInputLayout tilEndDate = ViewBindings.findChildViewById(rootView, id);
      if (tilEndDate == null) {
        break missingId;
      }

      id = R.id.til_end_time;
      TextInputLayout tilEndTime = ViewBindings.findChildViewById(rootView, id);
      if (tilEndTime == null) {
        break missingId;
      }

      id = R.id.til_start_date;
      TextInputLayout tilStartDate = ViewBindings.findChildViewById(rootView, id);
      if (tilStartDate == null) {
        break missingId;
      }

      id = R.id.til_start_time;
      TextInputLayout tilStartTime = ViewBindings.findChildViewById(rootView, id);
      if (tilStartTime == null) {
        break missingId;
      }

      // The root is cast to FrameLayout, so a layout with another root type throws
      // ClassCastException after all thirteen lookups succeed. Arguments must follow the
      // constructor's parameter order.
      return new FragmentCreateUnidentifiedDrivingBinding((FrameLayout) rootView, container, dateEnd, dateStart, endTime, locationFrom, locationTo, binding_progress, saveTestEvent, startTime, tilEndDate, tilEndTime, tilStartDate, tilStartTime);
    }
    // getResourceName gives the package:type/name form of the id held when the block was left, so
    // the message names exactly the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
