/*
 * Inflates driver_info and looks up its single RecyclerView once in the constructor. The single
 * inflate method may first add the root to a parent.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.ut.eld.R;

/**
 * Holds the views of driver_info: the list of the report's label-value pairs.
 */
public final class DriverInfoBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull public final RecyclerView recViewDriverInfo;

  private DriverInfoBinding(@NonNull View rootView) {
    this.rootView = rootView;
    // findViewById returns null for an absent id, and the result is stored unchecked.
    recViewDriverInfo = rootView.findViewById(R.id.rec_view_driver_info);
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DriverInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // parent only supplies layout params here. With attachToParent true, a null parent throws
    // NullPointerException in addView.
    View root = inflater.inflate(R.layout.driver_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new DriverInfoBinding(root);
  }
}
