/*
 * Binds a list layout holding a RecyclerView and an embedded progress layout. inflate builds
 * R.layout.layout_list, and the constructor looks up the list, then wraps the view with id p in
 * its own LayoutProgressBinding so its progress bar is reached through p.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.ut.eld.R;

/**
 * Holds the views of layout_list: a list and its progress indicator (p).
 */
public final class LayoutListBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull public final RecyclerView recyclerView;
  @NonNull public final LayoutProgressBinding p;

  private LayoutListBinding(@NonNull View rootView) {
    this.rootView = rootView;
    recyclerView = rootView.findViewById(R.id.recycler_view);
    // The view found under R.id.p becomes the root of the nested binding, whose progressBar is
    // then searched for inside it.
    p = LayoutProgressBinding.bind(rootView.findViewById(R.id.p));
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new LayoutListBinding(root);
  }
}
