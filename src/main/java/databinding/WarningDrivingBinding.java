/*
 * Binds the item_warning_driving layout, which has a ConstraintLayout root. line, lineLeft,
 * lineRight and llTextContainer are looked up without a null check, so the binding is built
 * whether or not they exist, and their fields may be null. bind throws, naming the first missing
 * required view among fab, img_exclamation, tv_description and tv_violation.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textview.MaterialTextView;
import com.ut.eld.R;

public final class WarningDrivingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final FrameLayout imgExclamation;

  /**
   * Holds null when the inflated layout has no view with this id, so callers must check it before
   * use. The same holds for lineLeft, lineRight and llTextContainer.
   */
  @Nullable
  public final FrameLayout line;

  @Nullable
  public final FrameLayout lineLeft;

  @Nullable
  public final FrameLayout lineRight;

  @Nullable
  public final LinearLayout llTextContainer;

  @NonNull
  public final MaterialTextView tvDescription;

  @NonNull
  public final MaterialTextView tvViolation;

  private WarningDrivingBinding(@NonNull ConstraintLayout rootView,
      @NonNull FloatingActionButton fab, @NonNull FrameLayout imgExclamation,
      @Nullable FrameLayout line, @Nullable FrameLayout lineLeft, @Nullable FrameLayout lineRight,
      @Nullable LinearLayout llTextContainer, @NonNull MaterialTextView tvDescription,
      @NonNull MaterialTextView tvViolation) {
    this.rootView = rootView;
    this.fab = fab;
    this.imgExclamation = imgExclamation;
    this.line = line;
    this.lineLeft = lineLeft;
    this.lineRight = lineRight;
    this.llTextContainer = llTextContainer;
    this.tvDescription = tvDescription;
    this.tvViolation = tvViolation;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WarningDrivingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is passed only for layout params. When attachToParent is true, addView below needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.item_warning_driving, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WarningDrivingBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing required one can be reported by name.
    int id;
    missingId: {
      id = R.id.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.img_exclamation;
      FrameLayout imgExclamation = ViewBindings.findChildViewById(rootView, id);
      if (imgExclamation == null) {
        break missingId;
      }

      // id is still reassigned for the optional lookups, but none of them breaks. So the id that
      // reaches the error path is always the required view that was null.
      id = R.id.line;
      FrameLayout line = ViewBindings.findChildViewById(rootView, id);

      id = R.id.line_left;
      FrameLayout lineLeft = ViewBindings.findChildViewById(rootView, id);

      id = R.id.line_right;
      FrameLayout lineRight = ViewBindings.findChildViewById(rootView, id);

      id = R.id.ll_text_container;
      LinearLayout llTextContainer = ViewBindings.findChildViewById(rootView, id);

      // Example: with fab and img_exclamation present, the line views absent and tv_description
      // absent, the optional nulls pass through and the break reports tv_description.
      id = R.id.tv_description;
      MaterialTextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tv_violation;
      MaterialTextView tvViolation = ViewBindings.findChildViewById(rootView, id);
      if (tvViolation == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout root is not a ConstraintLayout.
      return new WarningDrivingBinding((ConstraintLayout) rootView, fab, imgExclamation, line,
          lineLeft, lineRight, llTextContainer, tvDescription, tvViolation);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
