/*
 * Builds the holder for dialog_update_firmware by inflating the layout, optionally adding it to a
 * parent, and passing the root to bind. bind looks up seven child views in a fixed order and
 * throws, naming the first missing one. The private constructor is reached only from bind after
 * every lookup succeeds, so each holder has two status texts, a LinearProgressIndicator, a button
 * row and three buttons, all non-null, under a LinearLayout root.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.ut.eld.R;

/**
 * Holds the views of dialog_update_firmware: the status texts, the progress and the buttons.
 */
public final class DialogUpdateFirmwareBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView updateStatusHeader;

  @NonNull
  public final TextView updateStatusMsg;

  @NonNull
  public final LinearProgressIndicator progressBar;

  @NonNull
  public final LinearLayout btns;

  @NonNull
  public final Button btnDismissUpdateFirmware;

  @NonNull
  public final Button btnUpdateFirmware;

  @NonNull
  public final Button btnOkClose;

  /**
   * Only stores the views bind passes in; the parameter order matches the lookup order in bind.
   */
  private DialogUpdateFirmwareBinding(@NonNull LinearLayout rootView, @NonNull TextView updateStatusHeader, @NonNull TextView updateStatusMsg, @NonNull LinearProgressIndicator progressBar, @NonNull LinearLayout btns, @NonNull Button btnDismissUpdateFirmware, @NonNull Button btnUpdateFirmware, @NonNull Button btnOkClose) {
    this.rootView = rootView;
    this.updateStatusHeader = updateStatusHeader;
    this.updateStatusMsg = updateStatusMsg;
    this.progressBar = progressBar;
    this.btns = btns;
    this.btnDismissUpdateFirmware = btnDismissUpdateFirmware;
    this.btnUpdateFirmware = btnUpdateFirmware;
    this.btnOkClose = btnOkClose;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUpdateFirmwareBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching. The inflater then does not apply the layout
    // root's layout_ attributes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUpdateFirmwareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params to the inflater. Attaching happens below, and
    // attachToParent true with a null parent throws NullPointerException in addView.
    View root = inflater.inflate(R.layout.dialog_update_firmware, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind does all the lookups, so both inflate overloads and a direct bind on an existing tree
    // share one failure path.
    return bind(root);
  }

  @NonNull
  public static DialogUpdateFirmwareBinding bind(@NonNull View rootView) {
    int id;
    // Each null lookup breaks out of this block with id naming that view, skipping the return.
    // Lookups run in the order written, so if both updateStatusMsg and btnOkClose are absent, only
    // updateStatusMsg is reported.
    missingId: {
      id = R.id.updateStatusHeader;
      TextView updateStatusHeader = ViewBindings.findChildViewById(rootView, id);
      if (updateStatusHeader == null) {
        break missingId;
      }
      id = R.id.updateStatusMsg;
      TextView updateStatusMsg = ViewBindings.findChildViewById(rootView, id);
      if (updateStatusMsg == null) {
        break missingId;
      }
      id = R.id.progressBar;
      // The progress view must be a LinearProgressIndicator. A view of another type with this id
      // throws ClassCastException at the assignment rather than reaching the missing-id message.
      LinearProgressIndicator progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }
      id = R.id.btns;
      // btns is required as a LinearLayout in its own right, separately from the buttons looked up
      // after it.
      LinearLayout btns = ViewBindings.findChildViewById(rootView, id);
      if (btns == null) {
        break missingId;
      }
      id = R.id.btnDismissUpdateFirmware;
      Button btnDismissUpdateFirmware = ViewBindings.findChildViewById(rootView, id);
      if (btnDismissUpdateFirmware == null) {
        break missingId;
      }
      id = R.id.btnUpdateFirmware;
      Button btnUpdateFirmware = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdateFirmware == null) {
        break missingId;
      }
      id = R.id.btnOkClose;
      Button btnOkClose = ViewBindings.findChildViewById(rootView, id);
      if (btnOkClose == null) {
        break missingId;
      }
      // The root is cast to LinearLayout, so a layout whose root is another type throws
      // ClassCastException after all seven lookups succeed.
      return new DialogUpdateFirmwareBinding((LinearLayout) rootView, updateStatusHeader, updateStatusMsg, progressBar, btns, btnDismissUpdateFirmware, btnUpdateFirmware, btnOkClose);
    }
    // getResourceName gives the package:type/name form of the failed id, so the message reads
    // Missing required view with ID: followed by that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
