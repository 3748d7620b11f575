/*
 * View binding for dialog_check_out with a LinearLayout root. bind looks up six required children
 * in order (message, progressBar, tvLoadingMessage, btns, btnCancel, btnCheckOut) and throws
 * NullPointerException naming the first absent one. Both inflate overloads end in bind.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ut.eld.R;

/**
 * Holds the views of dialog_check_out: the question, the progress shown while checking out and the buttons.
 */
public final class DialogCheckOutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView message;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvLoadingMessage;

  @NonNull
  public final LinearLayout btns;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnCheckOut;

  private DialogCheckOutBinding(@NonNull LinearLayout rootView, @NonNull TextView message, @NonNull ProgressBar progressBar, @NonNull TextView tvLoadingMessage, @NonNull LinearLayout btns, @NonNull Button btnCancel, @NonNull Button btnCheckOut) {
    this.rootView = rootView;
    this.message = message;
    this.progressBar = progressBar;
    this.tvLoadingMessage = tvLoadingMessage;
    this.btns = btns;
    this.btnCancel = btnCancel;
    this.btnCheckOut = btnCheckOut;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCheckOutBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attaching, so the root gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCheckOutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is handled below rather than by the inflater; a true value needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.dialog_check_out, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCheckOutBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so the throw after the labeled block can name it.
    int id;
    missingId: {
      id = R.id.message;
      // Each lookup searches below the root only, and a null result breaks out to the error at the
      // end.
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }
      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }
      id = R.id.tvLoadingMessage;
      TextView tvLoadingMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvLoadingMessage == null) {
        break missingId;
      }
      id = R.id.btns;
      // The buttons below are also searched from the root, so they are found whether or not they
      // sit inside btns.
      LinearLayout btns = ViewBindings.findChildViewById(rootView, id);
      if (btns == null) {
        break missingId;
      }
      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }
      id = R.id.btnCheckOut;
      Button btnCheckOut = ViewBindings.findChildViewById(rootView, id);
      if (btnCheckOut == null) {
        break missingId;
      }
      // A root that is not a LinearLayout fails this cast with ClassCastException.
      return new DialogCheckOutBinding((LinearLayout) rootView, message, progressBar, tvLoadingMessage, btns, btnCancel, btnCheckOut);
    }
    // getResourceName yields the package:type/entry form used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
