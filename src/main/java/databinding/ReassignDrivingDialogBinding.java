/*
 * Binds the dialog_reassign_driving layout, whose root FrameLayout is the only exposed view,
 * serving as both root and content.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ut.eld.R;

public final class ReassignDrivingDialogBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout content;

  private ReassignDrivingDialogBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout content) {
    this.rootView = rootView;
    this.content = content;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReassignDrivingDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_reassign_driving, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReassignDrivingDialogBinding bind(@NonNull View rootView) {
    // Explicit null guard. There are no child lookups, so this check and the cast below are the
    // only ways bind can fail.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // content is the root itself, so the cast throws ClassCastException if the layout root is not
    // a FrameLayout.
    FrameLayout content = (FrameLayout) rootView;

    return new ReassignDrivingDialogBinding((FrameLayout) rootView, content);
  }
}
