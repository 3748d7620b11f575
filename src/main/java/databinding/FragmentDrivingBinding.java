/*
 * Binds the driving screen's eleven required child views to typed fields. inflate builds
 * R.layout.fragment_driving without attaching it, adds it to parent by hand when asked, and passes
 * the root to bind. bind looks the children up by id in a fixed order and either builds the
 * binding or throws, naming the first child that is missing. The constructor is private and only
 * stores what bind found, so bind is the way every instance is made and each public field is set
 * once.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ut.eld.R;
import com.ut.eld.shared.view.EldAdapterConnectionStateView;
import com.ut.eld.view.driving.view.DrivingButton;
import com.ut.eld.view.driving.view.HosDayView;

/**
 * Holds the views of fragment_driving, the driving screen.
 */
public final class FragmentDrivingBinding implements ViewBinding {
  /**
   * The inflated layout's root, which bind casts to LinearLayout; getRoot hands it out as the view
   * to display.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final DrivingButton btnDriving;

  @NonNull
  public final ImageView btnNightMode;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final EldAdapterConnectionStateView connectionStateView;

  @NonNull
  public final HosDayView hosDayView;

  @NonNull
  public final ImageView ivMd;

  @NonNull
  public final ImageView ivMotionState;

  @NonNull
  public final RecyclerView rvWarnings;

  @NonNull
  public final TextView tvClock;

  @NonNull
  public final TextView tvMotionState;

  @NonNull
  public final TextView tvVehicle;

  /**
   * Private and called only from bind, after every lookup has returned a view; it assigns the
   * arguments as given.
   */
  private FragmentDrivingBinding(@NonNull LinearLayout rootView,
      @NonNull DrivingButton btnDriving,
      @NonNull ImageView btnNightMode,
      @NonNull CardView cardView,
      @NonNull EldAdapterConnectionStateView connectionStateView,
      @NonNull HosDayView hosDayView,
      @NonNull ImageView ivMd,
      @NonNull ImageView ivMotionState,
      @NonNull RecyclerView rvWarnings,
      @NonNull TextView tvClock,
      @NonNull TextView tvMotionState,
      @NonNull TextView tvVehicle) {
    this.rootView = rootView;
    this.btnDriving = btnDriving;
    this.btnNightMode = btnNightMode;
    this.cardView = cardView;
    this.connectionStateView = connectionStateView;
    this.hosDayView = hosDayView;
    this.ivMd = ivMd;
    this.ivMotionState = ivMotionState;
    this.rvWarnings = rvWarnings;
    this.tvClock = tvClock;
    this.tvMotionState = tvMotionState;
    this.tvVehicle = tvVehicle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDrivingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only. attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_driving, parent, false);
    // Attaching here with addView, rather than through the inflater, keeps root pointing at the
    // layout's own root; with true passed to the inflater it would return parent, and bind would
    // search the wrong view.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * ViewBindings.findChildViewById searches only below rootView, so the argument must be the
   * layout root itself, not a view above or inside it.
   */
  @NonNull
  public static FragmentDrivingBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing required one can be reported by name.
    int id;
    // Labeled block: each failed lookup jumps past the return with id still set to the view that
    // was not found, so checking stops at the first missing child. Example: if btnDriving is found
    // but btnNightMode is not, id is R.id.btnNightMode on leaving the block and the nine views
    // after it are never looked up.
    missingId: {
      id = R.id.btnDriving;
      DrivingButton btnDriving = ViewBindings.findChildViewById(rootView, id);
      if (btnDriving == null) {
        break missingId;
      }

      id = R.id.btnNightMode;
      ImageView btnNightMode = ViewBindings.findChildViewById(rootView, id);
      if (btnNightMode == null) {
        break missingId;
      }

      id = R.id.cardView;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.connectionStateView;
      EldAdapterConnectionStateView connectionStateView = ViewBindings.findChildViewById(rootView, id);
      if (connectionStateView == null) {
        break missingId;
      }

      id = R.id.hosDayView;
      HosDayView hosDayView = ViewBindings.findChildViewById(rootView, id);
      if (hosDayView == null) {
        break missingId;
      }

      id = R.id.ivMd;
      ImageView ivMd = ViewBindings.findChildViewById(rootView, id);
      if (ivMd == null) {
        break missingId;
      }

      id = R.id.ivMotionState;
      ImageView ivMotionState = ViewBindings.findChildViewById(rootView, id);
      if (ivMotionState == null) {
        break missingId;
      }

      id = R.id.rvWarnings;
      RecyclerView rvWarnings = ViewBindings.findChildViewById(rootView, id);
      if (rvWarnings == null) {
        break missingId;
      }

      id = R.id.tvClock;
      TextView tvClock = ViewBindings.findChildViewById(rootView, id);
      if (tvClock == null) {
        break missingId;
      }

      id = R.id.tvMotionState;
      TextView tvMotionState = ViewBindings.findChildViewById(rootView, id);
      if (tvMotionState == null) {
        break missingId;
      }

      id = R.id.tvVehicle;
      TextView tvVehicle = ViewBindings.findChildViewById(rootView, id);
      if (tvVehicle == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeed; the cast throws ClassCastException if
      // rootView is not a LinearLayout.
      return new FragmentDrivingBinding((LinearLayout) rootView, btnDriving, btnNightMode, cardView, connectionStateView, hosDayView, ivMd, ivMotionState, rvWarnings, tvClock, tvMotionState, tvVehicle);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message; it
    // throws Resources.NotFoundException if the id is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, so a layout lacking a required child fails here, when bind
    // is called, rather than later when a field is first used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
