/*
 * Builds the holder for dialog_signature_missing. inflate creates the tree, may add it to a
 * parent, and hands the root to bind, which looks up the cancel and sign buttons and throws,
 * naming the first that is absent.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.ut.eld.R;

/**
 * Holds the views of dialog_signature_missing. Both buttons are required.
 */
public final class DialogSignatureMissingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnCancel;

  @NonNull
  public final MaterialButton btnSign;

  /**
   * Only stores views bind has already found and typed, so no holder can be created with a missing
   * button.
   */
  private DialogSignatureMissingBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnCancel, @NonNull MaterialButton btnSign) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnSign = btnSign;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSignatureMissingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only. attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_signature_missing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Routing through bind means inflating here and binding an existing tree fail in the same way.
    return bind(root);
  }

  @NonNull
  public static DialogSignatureMissingBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing required one can be reported by name.
    int id;
    // A null lookup breaks out of this block, skipping the constructor and reaching the throw
    // below with id still set.
    missingId: {
      id = R.id.btn_cancel;
      // findChildViewById returns null when no view with the id is found. A view of another type
      // under this id throws ClassCastException at the assignment instead of breaking out.
      MaterialButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_sign;
      MaterialButton btnSign = ViewBindings.findChildViewById(rootView, id);
      if (btnSign == null) {
        break missingId;
      }

      // The root itself is cast to LinearLayout, so a layout with any other root type throws
      // ClassCastException.
      return new DialogSignatureMissingBinding((LinearLayout) rootView, btnCancel, btnSign);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // btn_cancel is checked first, so if both buttons are absent, the message names btn_cancel
    // only.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
