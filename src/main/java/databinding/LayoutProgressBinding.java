/*
 * Wraps an existing view that holds a progress bar; it inflates nothing, so bind takes a root
 * already in a view tree, as LayoutListBinding passes its p view, and the constructor finds
 * progressBar beneath it.
 */
package databinding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.ut.eld.R;

/**
 * Holds the views of layout_progress, a progress indicator over a list.
 */
public final class LayoutProgressBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull public final ProgressBar progressBar;

  private LayoutProgressBinding(@NonNull View rootView) {
    this.rootView = rootView;
    progressBar = rootView.findViewById(R.id.progress_bar);
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutProgressBinding bind(@NonNull View rootView) {
    return new LayoutProgressBinding(rootView);
  }
}
