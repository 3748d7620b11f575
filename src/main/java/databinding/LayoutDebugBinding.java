/*
 * Binds the layout_debug layout, a LinearLayout root with two text views. inflate creates the
 * tree, and bind resolves tvFirstSection and then tvSecondSection, throwing with the name of the
 * first one not found.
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

import com.ut.eld.R;

public final class LayoutDebugBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvFirstSection;

  @NonNull
  public final TextView tvSecondSection;

  /**
   * The parameters firstSection and secondSection are stored in the fields tvFirstSection and
   * tvSecondSection.
   */
  private LayoutDebugBinding(@NonNull LinearLayout rootView, @NonNull TextView firstSection,
      @NonNull TextView secondSection) {
    this.rootView = rootView;
    this.tvFirstSection = firstSection;
    this.tvSecondSection = secondSection;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates detached and without a parent by delegating to the three-argument form with null and
   * false.
   */
  @NonNull
  public static LayoutDebugBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDebugBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here leaves attaching under the control of attachToParent. When it is true,
    // parent must be non-null for addView.
    View root = inflater.inflate(R.layout.layout_debug, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDebugBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing required one can be reported by name.
    int id;
    missingId: {
      // Renaming either id in the layout makes bind throw.
      id = R.id.tvFirstSection;
      TextView firstSection = ViewBindings.findChildViewById(rootView, id);
      if (firstSection == null) {
        break missingId;
      }

      // Reached only after tvFirstSection was found, so a failure here always reports
      // tvSecondSection.
      id = R.id.tvSecondSection;
      TextView secondSection = ViewBindings.findChildViewById(rootView, id);
      if (secondSection == null) {
        break missingId;
      }

      // Casting the root throws ClassCastException if it is not a LinearLayout.
      return new LayoutDebugBinding((LinearLayout) rootView, firstSection, secondSection);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
