/*
 * Builds the holder for dialog_device_unavailable in two steps. inflate creates the tree and may
 * add it to a parent, then bind looks up both buttons and throws if either is absent. The private
 * constructor is called only from bind, so every holder has both buttons and a LinearLayout root.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ut.eld.R;

/**
 * Holds the views of dialog_device_unavailable: its two answers.
 */
public final class DialogDeviceUnavailableBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnFindNewDevice;

  @NonNull
  public final Button btnContinueSearch;

  private DialogDeviceUnavailableBinding(@NonNull LinearLayout rootView, @NonNull Button btnFindNewDevice, @NonNull Button btnContinueSearch) {
    this.rootView = rootView;
    this.btnFindNewDevice = btnFindNewDevice;
    this.btnContinueSearch = btnContinueSearch;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDeviceUnavailableBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the caller decides where the root goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDeviceUnavailableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the inflater can build layout params from it. Attaching happens
    // separately below, and attachToParent true with a null parent throws NullPointerException in
    // addView.
    View root = inflater.inflate(R.layout.dialog_device_unavailable, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDeviceUnavailableBinding bind(@NonNull View rootView) {
    int id;
    // Any failed lookup breaks out of this labeled block past the return, with id still holding
    // the view that was not found.
    missingId: {
      id = R.id.btnFindNewDevice;
      Button btnFindNewDevice = ViewBindings.findChildViewById(rootView, id);
      if (btnFindNewDevice == null) {
        break missingId;
      }
      id = R.id.btnContinueSearch;
      Button btnContinueSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnContinueSearch == null) {
        break missingId;
      }
      // The cast assumes the layout's root is a LinearLayout; any other root throws
      // ClassCastException.
      return new DialogDeviceUnavailableBinding((LinearLayout) rootView, btnFindNewDevice, btnContinueSearch);
    }
    // getResourceName turns the failed id into its package:type/name form, so the message names
    // the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
