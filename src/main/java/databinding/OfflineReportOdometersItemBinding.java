/*
 * Binds the item_offline_report_odometers layout: a ConstraintLayout root with three plain divider
 * views, a header row, a title, a no-records text and a RecyclerView. inflate builds the tree, and
 * bind resolves all seven children by id in a fixed order, throwing with the resource name of the
 * first missing id. The binding is built only when every lookup succeeds.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ut.eld.R;

public final class OfflineReportOdometersItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as a plain View, so callers get only View methods such as visibility control.
   */
  @NonNull
  public final View bottomDiv;

  @NonNull
  public final LinearLayout head;

  @NonNull
  public final View leftDiv;

  /**
   * Both noRecords and recyclerView are required, so bind throws if either one is absent from the
   * layout.
   */
  @NonNull
  public final TextView noRecords;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final View rightDiv;

  @NonNull
  public final TextView title;

  /**
   * The constructor parameters bottomDivider, leftDivider and rightDivider are stored in the
   * fields bottomDiv, leftDiv and rightDiv; callers see only the field names.
   */
  private OfflineReportOdometersItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull View bottomDivider, @NonNull LinearLayout head, @NonNull View leftDivider,
      @NonNull TextView noRecords, @NonNull RecyclerView recyclerView,
      @NonNull View rightDivider, @NonNull TextView title) {
    this.rootView = rootView;
    this.bottomDiv = bottomDivider;
    this.head = head;
    this.leftDiv = leftDivider;
    this.noRecords = noRecords;
    this.recyclerView = recyclerView;
    this.rightDiv = rightDivider;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OfflineReportOdometersItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is given parent only for layout params. Attaching happens below through
    // addView, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_offline_report_odometers, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OfflineReportOdometersItemBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing required one can be reported by name.
    int id;
    missingId: {
      // Order matters for the error. With bottom_div present and head missing, the break leaves id
      // at R.id.head and no later lookups run.
      id = R.id.bottom_div;
      View bottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (bottomDivider == null) {
        break missingId;
      }

      id = R.id.head;
      LinearLayout head = ViewBindings.findChildViewById(rootView, id);
      if (head == null) {
        break missingId;
      }

      id = R.id.left_div;
      View leftDivider = ViewBindings.findChildViewById(rootView, id);
      if (leftDivider == null) {
        break missingId;
      }

      id = R.id.no_records;
      TextView noRecords = ViewBindings.findChildViewById(rootView, id);
      if (noRecords == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.right_div;
      View rightDivider = ViewBindings.findChildViewById(rootView, id);
      if (rightDivider == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, and any other root type throws ClassCastException
      // after all the lookups have passed.
      return new OfflineReportOdometersItemBinding((ConstraintLayout) rootView, bottomDivider, head,
          leftDivider, noRecords, recyclerView, rightDivider, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
