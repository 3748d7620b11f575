/*
 * View binding for activity_pdf_view whose root must be a FrameLayout holding both recyclerView
 * and progress. bind checks them in that order and throws NullPointerException naming the first
 * one missing.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ut.eld.R;

/**
 * Holds the views of activity_pdf_view: the list of pages and the download progress.
 */
public final class ActivityPdfViewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final LinearLayout progress;

  private ActivityPdfViewBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView recyclerView, @NonNull LinearLayout progress) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.progress = progress;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPdfViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPdfViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent only supplies layout params; attaching is done below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_pdf_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPdfViewBinding bind(@NonNull View rootView) {
    // id always holds the id being looked up, so the error after the block can name it.
    int id;
    // A break leaves this labeled block and falls through to the throw; reaching the return means
    // every required view was found.
    missingId: {
      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }
      id = R.id.progress;
      LinearLayout progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }
      // A root that is not a FrameLayout fails here with ClassCastException.
      return new ActivityPdfViewBinding((FrameLayout) rootView, recyclerView, progress);
    }
    // getResourceName gives the full package:type/entry name of the missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
