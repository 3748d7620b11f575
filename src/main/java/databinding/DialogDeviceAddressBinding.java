/*
 * Inflates dialog_device_address without a parent and looks up its five child views once, in the
 * constructor. Callers then use the public fields instead of searching the tree again, and getRoot
 * returns the inflated tree so the caller can place it.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.ut.eld.R;

/**
 * Holds the views of dialog_device_address: the stored address, a field for a new one and the
 * dialog's buttons.
 */
public final class DialogDeviceAddressBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull public final TextView tvMacAddress;
  @NonNull public final EditText etMacAddress;
  @NonNull public final View btnCancel;
  @NonNull public final View btnReset;
  @NonNull public final View btnSave;

  /**
   * Each findViewById searches the root and its descendants and returns null when no view has the
   * id. No result is checked here.
   */
  private DialogDeviceAddressBinding(@NonNull View rootView) {
    this.rootView = rootView;
    tvMacAddress = rootView.findViewById(R.id.tv_mac_address);
    etMacAddress = rootView.findViewById(R.id.et_mac_address);
    btnCancel = rootView.findViewById(R.id.btn_cancel);
    btnReset = rootView.findViewById(R.id.btn_reset);
    btnSave = rootView.findViewById(R.id.btn_save);
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDeviceAddressBinding inflate(@NonNull LayoutInflater inflater) {
    // Because the parent is null, the inflater does not apply the layout root's layout_
    // attributes. The caller attaches the returned tree itself.
    return new DialogDeviceAddressBinding(inflater.inflate(R.layout.dialog_device_address, null, false));
  }
}
