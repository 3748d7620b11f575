/*
 * Binds one odometer list row: a vehicle name, start and end readings, a distance and a divider
 * view. inflate builds R.layout.item_odometer and the constructor fills each field with
 * findViewById on the new root.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ut.eld.R;

/**
 * Holds the views of item_odometer: one vehicle's odometer readings.
 */
public final class ItemOdometerBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull public final TextView vehicleName;
  @NonNull public final TextView start;
  @NonNull public final TextView end;
  @NonNull public final TextView distance;
  /**
   * Typed as a plain View, unlike the four TextViews above; it carries no text.
   */
  @NonNull public final View divider;

  private ItemOdometerBinding(@NonNull View rootView) {
    this.rootView = rootView;
    vehicleName = rootView.findViewById(R.id.vehicle_name);
    start = rootView.findViewById(R.id.start);
    end = rootView.findViewById(R.id.end);
    distance = rootView.findViewById(R.id.distance);
    divider = rootView.findViewById(R.id.divider);
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOdometerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // false keeps the return value the row's own root for the constructor; with attachToParent
    // true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.item_odometer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new ItemOdometerBinding(root);
  }
}
