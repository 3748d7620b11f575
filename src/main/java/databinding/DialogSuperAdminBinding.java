/*
 * Inflates dialog_super_admin without a parent and looks up its password field and two buttons
 * once in the constructor, exposing them as public fields alongside the root returned by getRoot.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.ut.eld.R;

/**
 * Holds the views of dialog_super_admin: the key field and the dialog's buttons.
 */
public final class DialogSuperAdminBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull public final EditText etPassword;
  @NonNull public final View btnCancel;
  @NonNull public final View btnConfirm;

  /**
   * findViewById returns null for an absent id, and the results are stored unchecked.
   */
  private DialogSuperAdminBinding(@NonNull View rootView) {
    this.rootView = rootView;
    etPassword = rootView.findViewById(R.id.et_password);
    btnCancel = rootView.findViewById(R.id.btn_cancel);
    btnConfirm = rootView.findViewById(R.id.btn_confirm);
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSuperAdminBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the layout root's layout_ attributes are not applied, and the caller
    // attaches the tree.
    return new DialogSuperAdminBinding(inflater.inflate(R.layout.dialog_super_admin, null, false));
  }
}
