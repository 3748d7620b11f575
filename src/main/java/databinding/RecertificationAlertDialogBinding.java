/*
 * Binds the dialog_recertification_alert layout. inflate builds the tree, and bind resolves two
 * buttons, a button row, a message and a title by id, building the binding only when all five
 * exist. A missing view makes bind throw a NullPointerException that carries that view's resource
 * name.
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

import com.google.android.material.button.MaterialButton;
import com.ut.eld.R;

public final class RecertificationAlertDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton notReadyButton;

  @NonNull
  public final MaterialButton signButton;

  @NonNull
  public final LinearLayout secondaryButtons;

  @NonNull
  public final TextView message;

  @NonNull
  public final TextView title;

  /**
   * Private, so the only way to get an instance is through bind, which has already checked every
   * argument.
   */
  private RecertificationAlertDialogBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton notReadyButton, @NonNull MaterialButton signButton,
      @NonNull LinearLayout secondaryButtons, @NonNull TextView message,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.notReadyButton = notReadyButton;
    this.signButton = signButton;
    this.secondaryButtons = secondaryButtons;
    this.message = message;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecertificationAlertDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater uses parent only for layout params. Attaching is left to addView below, which
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_recertification_alert, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecertificationAlertDialogBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing required one can be reported by name.
    int id;
    missingId: {
      // Lookups run in the order btn_not_ready, btn_sign, btns_secondary, message, title. For
      // example, if only message and title are missing, the exception names message.
      id = R.id.btn_not_ready;
      MaterialButton notReadyButton = ViewBindings.findChildViewById(rootView, id);
      if (notReadyButton == null) {
        break missingId;
      }

      id = R.id.btn_sign;
      MaterialButton signButton = ViewBindings.findChildViewById(rootView, id);
      if (signButton == null) {
        break missingId;
      }

      id = R.id.btns_secondary;
      LinearLayout secondaryButtons = ViewBindings.findChildViewById(rootView, id);
      if (secondaryButtons == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout root is not a LinearLayout.
      return new RecertificationAlertDialogBinding((LinearLayout) rootView, notReadyButton,
          signButton, secondaryButtons, message, title);
    }
    // Reached only through a break, so at this point id holds the id of the first missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
