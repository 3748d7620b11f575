/*
 * Builds the holder for fragment_claim_driving_event by inflating the layout and passing its root
 * to bind. bind looks up all eighteen ids from the IDS table in one loop and throws on the first
 * that is missing. The first seventeen results are cast into typed fields by position, and the
 * last, the included progress layout, is wrapped by ProgressLayoutBinding.bind. The IDS order and
 * the constructor's indexes must stay in step: inserting an id shifts every later index.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import com.ut.eld.R;

/**
 * Holds the views of fragment_claim_driving_event. All views are required; progress is the
 * included progress_layout.
 */
public final class FragmentClaimDrivingEventBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;
  @NonNull
  public final AutoCompleteTextView actvEldEventType;
  @NonNull
  public final MaterialButton btnAccept;
  @NonNull
  public final MaterialButton btnReject;
  @NonNull
  public final LinearLayout contentContainer;
  @NonNull
  public final TextView eldEventType;
  @NonNull
  public final ProgressLayoutBinding progress;
  @NonNull
  public final TextInputEditText tedComment;
  @NonNull
  public final TextInputEditText tedDistance;
  @NonNull
  public final TextInputEditText tedDuration;
  @NonNull
  public final TextInputEditText tedLocationFrom;
  @NonNull
  public final TextInputEditText tedLocationTo;
  @NonNull
  public final TextInputLayout tilComment;
  @NonNull
  public final TextInputLayout tilEldEventType;
  @NonNull
  public final TextInputLayout tilLocationFrom;
  @NonNull
  public final TextInputLayout tilLocationTo;
  @NonNull
  public final Toolbar toolbar;
  @NonNull
  public final TextView tvClaimMessage;
  @NonNull
  public final TextView tvStartTime;

  /**
   * views must be the array filled by bind, indexed exactly as IDS.
   */
  private FragmentClaimDrivingEventBinding(@NonNull FrameLayout rootView, @NonNull View[] views,
      @NonNull ProgressLayoutBinding progress) {
    this.rootView = rootView;
    // For example, views[0] is actv_eld_event_type and views[16] is tv_start_time. views[17], the
    // progress include, is not read here. A view of another type at an index throws
    // ClassCastException at its cast.
    this.actvEldEventType = (AutoCompleteTextView) views[0];
    this.btnAccept = (MaterialButton) views[1];
    this.btnReject = (MaterialButton) views[2];
    this.contentContainer = (LinearLayout) views[3];
    this.eldEventType = (TextView) views[4];
    this.tedComment = (TextInputEditText) views[5];
    this.tedDistance = (TextInputEditText) views[6];
    this.tedDuration = (TextInputEditText) views[7];
    this.tedLocationFrom = (TextInputEditText) views[8];
    this.tedLocationTo = (TextInputEditText) views[9];
    this.tilComment = (TextInputLayout) views[10];
    this.tilEldEventType = (TextInputLayout) views[11];
    this.tilLocationFrom = (TextInputLayout) views[12];
    this.tilLocationTo = (TextInputLayout) views[13];
    this.toolbar = (Toolbar) views[14];
    this.tvClaimMessage = (TextView) views[15];
    this.tvStartTime = (TextView) views[16];
    // progress arrives already wrapped, so callers reach the included layout's views through it
    // rather than through a raw View.
    this.progress = progress;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentClaimDrivingEventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only. attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_claim_driving_event, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind does every lookup, so a missing view fails the same way whether the tree was inflated
    // here or supplied directly.
    return bind(root);
  }

  /** The ids in the order of the constructor's views. */
  private static final int[] IDS = {R.id.actv_eld_event_type, R.id.btn_accept, R.id.btn_reject,
      R.id.content_container, R.id.eld_event_type, R.id.ted_comment, R.id.ted_distance,
      R.id.ted_duration, R.id.ted_location_from, R.id.ted_location_to, R.id.til_comment,
      R.id.til_eld_event_type, R.id.til_location_from, R.id.til_location_to, R.id.toolbar,
      R.id.tv_claim_message, R.id.tv_start_time, R.id.progress};

  @NonNull
  public static FragmentClaimDrivingEventBinding bind(@NonNull View rootView) {
    // One slot per id, 18 here, with the progress include in the last slot.
    View[] views = new View[IDS.length];
    for (int i = 0; i < IDS.length; i++) {
      // Lookups follow IDS order, so the first missing id is the one reported. For example, if
      // btn_reject is absent, the loop throws at i = 2 before any later id is searched.
      views[i] = ViewBindings.findChildViewById(rootView, IDS[i]);
      if (views[i] == null) {
        // getResourceName gives the package:type/name form of the failed id for the message.
        String missingId = rootView.getResources().getResourceName(IDS[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    // IDS.length - 1 is index 17, R.id.progress, whose view is handed to
    // ProgressLayoutBinding.bind. The root must be a FrameLayout, or the cast throws
    // ClassCastException.
    return new FragmentClaimDrivingEventBinding((FrameLayout) rootView, views,
        ProgressLayoutBinding.bind(views[IDS.length - 1]));
  }
}
