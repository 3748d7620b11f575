/*
 * Inflates the signature layout and keeps its root and signature image for callers. inflate builds
 * the tree and may add it to parent, then the private constructor looks the image up by id once,
 * so a binding only comes from inflate.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ut.eld.R;

/**
 * Holds the views of signature: the driver's signature of the day.
 */
public final class SignatureBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull public final ImageView ivSign;

  private SignatureBinding(@NonNull View rootView) {
    this.rootView = rootView;
    ivSign = rootView.findViewById(R.id.iv_sign);
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static SignatureBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // parent only lends layout params here; attaching happens in the step below.
    View root = inflater.inflate(R.layout.signature, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new SignatureBinding(root);
  }
}
