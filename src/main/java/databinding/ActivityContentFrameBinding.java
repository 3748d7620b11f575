/*
 * View binding for activity_content_frame that keeps only the root view, with no child views to
 * look up.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ut.eld.R;

/**
 * Holds the views of activity_content_frame: the frame the screen's fragments are shown in.
 */
public final class ActivityContentFrameBinding implements ViewBinding {
  @NonNull
  private final View rootView;


  private ActivityContentFrameBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityContentFrameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityContentFrameBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflates with attachToParent false so that parent only supplies layout params; the root is
    // added by hand below.
    View root = inflater.inflate(R.layout.activity_content_frame, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return new ActivityContentFrameBinding(root);
  }
}
