/*
 * Binds the inspection module screen's toolbar and its four action cards to fields. inflate builds
 * R.layout.fragment_inspection_module, optionally adds it to parent, and passes the root to the
 * private constructor, which fills each field with a findViewById lookup by id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.ut.eld.R;

/**
 * Holds the views of fragment_inspection_module: its toolbar and the cards of the inspection actions.
 */
public final class FragmentInspectionModuleBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull public final MaterialToolbar toolbar;
  @NonNull public final MaterialCardView cardInspection7Days;
  @NonNull public final MaterialCardView cardAction2;
  @NonNull public final MaterialCardView cardAction3;
  @NonNull public final MaterialCardView cardSendOutputFile;

  /**
   * findViewById matches rootView itself as well as its descendants and returns the first view
   * with the given id, or null.
   */
  private FragmentInspectionModuleBinding(@NonNull View rootView) {
    this.rootView = rootView;
    toolbar = rootView.findViewById(R.id.toolbar);
    cardInspection7Days = rootView.findViewById(R.id.card_inspection_7_days);
    cardAction2 = rootView.findViewById(R.id.card_action2);
    cardAction3 = rootView.findViewById(R.id.card_action3);
    cardSendOutputFile = rootView.findViewById(R.id.card_send_output_file);
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInspectionModuleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // false makes the inflater return the layout's own root, which the constructor needs; with
    // attachToParent true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.fragment_inspection_module, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new FragmentInspectionModuleBinding(root);
  }
}
