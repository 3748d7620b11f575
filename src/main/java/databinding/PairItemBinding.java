/*
 * Binds a two-text row, tvKey and tvValue. inflate builds R.layout.pair_item, adds it to parent if
 * asked, and the constructor finds both views by id under the new root.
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
 * Holds the views of pair_item: a label and its value.
 */
public final class PairItemBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull public final TextView tvKey;
  @NonNull public final TextView tvValue;

  private PairItemBinding(@NonNull View rootView) {
    this.rootView = rootView;
    tvKey = rootView.findViewById(R.id.tv_key);
    tvValue = rootView.findViewById(R.id.tv_value);
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static PairItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // false keeps the returned view the row root rather than parent; attaching is then done with
    // addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.pair_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new PairItemBinding(root);
  }
}
