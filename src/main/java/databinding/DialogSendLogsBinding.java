/*
 * Inflates dialog_send_logs and looks up its nine views in the constructor, with a single inflate
 * method that may add the root to a parent first. The fields cover an email input with its layout,
 * a progress bar, a done image and a loading message, and a button row with cancel and send
 * buttons.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.ut.eld.R;

/**
 * Holds the views of dialog_send_logs: the address field, the sending state and the buttons.
 */
public final class DialogSendLogsBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull public final TextView title;
  @NonNull public final TextInputLayout tilEmail;
  @NonNull public final TextInputEditText etEmail;
  @NonNull public final ProgressBar progressBar;
  @NonNull public final ImageView ivDone;
  @NonNull public final TextView tvLoadingMessage;
  @NonNull public final LinearLayout btns;
  @NonNull public final MaterialButton btnCancel;
  @NonNull public final MaterialButton btnSend;

  /**
   * findViewById searches the root and its descendants and returns null for an absent id. The
   * results are stored unchecked, and the fields are final, so they keep these references for the
   * holder's lifetime.
   */
  private DialogSendLogsBinding(@NonNull View rootView) {
    this.rootView = rootView;
    title = rootView.findViewById(R.id.title);
    tilEmail = rootView.findViewById(R.id.til_email);
    etEmail = rootView.findViewById(R.id.et_email);
    progressBar = rootView.findViewById(R.id.progress_bar);
    ivDone = rootView.findViewById(R.id.iv_done);
    tvLoadingMessage = rootView.findViewById(R.id.tv_loading_message);
    btns = rootView.findViewById(R.id.btns);
    btnCancel = rootView.findViewById(R.id.btn_cancel);
    btnSend = rootView.findViewById(R.id.btn_send);
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSendLogsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // parent only lets the inflater build layout params; the root is attached separately below.
    View root = inflater.inflate(R.layout.dialog_send_logs, parent, false);
    // With attachToParent true, parent must be non-null, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // The constructor runs after any attaching, so lookups see the same tree either way.
    return new DialogSendLogsBinding(root);
  }
}
