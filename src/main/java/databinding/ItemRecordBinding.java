/*
 * Binds one item_record row. inflate creates the row and passes its root to bind, which finds the
 * single required TextView by id and wraps it together with the root. If the TextView is absent,
 * bind throws a NullPointerException naming the missing id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ut.eld.R;

/**
 * Holds the views of item_record, one row of the device records list.
 */
public final class ItemRecordBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView recordText;

  private ItemRecordBinding(@NonNull FrameLayout rootView,
      @NonNull TextView recordText) {
    this.rootView = rootView;
    this.recordText = recordText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRecordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflated row itself as the return value. Attaching it by hand
    // afterwards needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRecordBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing required one can be reported by name.
    int id;
    // A break out of this labelled block skips the return and lands on the error path below, with
    // id still holding the view that was not found.
    missingId: {
      id = R.id.record_text;
      TextView recordText = ViewBindings.findChildViewById(rootView, id);
      if (recordText == null) {
        break missingId;
      }

      // The cast throws ClassCastException unless the row's root is a FrameLayout.
      return new ItemRecordBinding((FrameLayout) rootView, recordText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
