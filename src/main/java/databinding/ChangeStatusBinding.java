/*
 * View binding for change_status that requires a LinearLayout root holding duty_status_controls,
 * the form include, toolbar and tv_save, checked in that order. The included layout is bound
 * straight after it is found, so any failure from LayoutDutyStatusFormBinding.bind propagates
 * before toolbar and tv_save are looked at. Only the three-argument inflate exists.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ut.eld.R;
import com.ut.eld.view.dutystatus.DutyStatusControlsView;

/**
 * Holds the views of change_status. form is the binding of the included
 * layout_duty_status_form. All children are required.
 */
public final class ChangeStatusBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final DutyStatusControlsView dutyStatusControls;

  @NonNull
  public final LayoutDutyStatusFormBinding form;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvSave;

  private ChangeStatusBinding(@NonNull LinearLayout rootView,
      @NonNull DutyStatusControlsView dutyStatusControls, @NonNull LayoutDutyStatusFormBinding form,
      @NonNull Toolbar toolbar, @NonNull TextView tvSave) {
    this.rootView = rootView;
    this.dutyStatusControls = dutyStatusControls;
    this.form = form;
    this.toolbar = toolbar;
    this.tvSave = tvSave;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChangeStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent only supplies layout params; the root is added by hand, which needs a non-null parent
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.change_status, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChangeStatusBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing required one can be reported by name.
    int id;
    // Each break skips to the throw after this block, with id still naming the failed lookup.
    missingId: {
      id = R.id.duty_status_controls;
      // findChildViewById searches only below the root, never the root view itself.
      DutyStatusControlsView dutyStatusControls = ViewBindings.findChildViewById(rootView, id);
      if (dutyStatusControls == null) {
        break missingId;
      }

      // The include carries the id; its root is bound by the form's own binding.
      id = R.id.form;
      View form = ViewBindings.findChildViewById(rootView, id);
      if (form == null) {
        break missingId;
      }
      LayoutDutyStatusFormBinding binding_form = LayoutDutyStatusFormBinding.bind(form);

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_save;
      TextView tvSave = ViewBindings.findChildViewById(rootView, id);
      if (tvSave == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a LinearLayout.
      return new ChangeStatusBinding((LinearLayout) rootView, dutyStatusControls, binding_form,
          toolbar, tvSave);
    }
    // getResourceName turns the failed id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
