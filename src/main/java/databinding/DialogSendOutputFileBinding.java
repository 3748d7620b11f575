/*
 * Inflates dialog_send_output_file and looks up its eleven views in the constructor; the single
 * inflate method may add the root to a parent before the holder is built. The fields give access
 * to a comment input with its layout, a send-via container and RadioGroup, a progress bar, a done
 * image and a loading message, and a button row with cancel and send buttons.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.ut.eld.R;

/**
 * Holds the views of dialog_send_output_file: the comment, the send-via choice, the sending state and the buttons.
 */
public final class DialogSendOutputFileBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull public final TextView title;
  @NonNull public final TextInputLayout tilComment;
  @NonNull public final TextInputEditText tedComment;
  @NonNull public final LinearLayout sendViaContainer;
  @NonNull public final RadioGroup sendViaGroup;
  @NonNull public final ProgressBar progressBar;
  @NonNull public final ImageView ivDone;
  @NonNull public final TextView tvLoadingMessage;
  @NonNull public final LinearLayout btns;
  @NonNull public final MaterialButton btnCancel;
  @NonNull public final MaterialButton btnSend;

  /**
   * Lookups run once, in this order, through findViewById, which returns null for an absent id.
   * The fields are final, so a view swapped into the tree later is not reflected here.
   */
  private DialogSendOutputFileBinding(@NonNull View rootView) {
    this.rootView = rootView;
    title = rootView.findViewById(R.id.title);
    tilComment = rootView.findViewById(R.id.til_comment);
    tedComment = rootView.findViewById(R.id.ted_comment);
    sendViaContainer = rootView.findViewById(R.id.send_via_container);
    sendViaGroup = rootView.findViewById(R.id.send_via_group);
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
  public static DialogSendOutputFileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // parent only lets the inflater build layout params from it; the root is attached separately
    // below.
    View root = inflater.inflate(R.layout.dialog_send_output_file, parent, false);
    // attachToParent true with a null parent makes addView throw NullPointerException, so pass a
    // parent whenever attaching.
    if (attachToParent) {
      parent.addView(root);
    }
    // The holder is built from the same root whether or not it was attached.
    return new DialogSendOutputFileBinding(root);
  }
}
