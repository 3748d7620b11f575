/*
 * Binds a layout holding one RecyclerView. inflate builds R.layout.offline_report_dvirs, attaches
 * it to parent on request, and the constructor finds the list by id on the new root.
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
 * Holds the views of offline_report_dvirs: the list of the day's DVIRs.
 */
public final class OfflineReportDvirsBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull public final RecyclerView recyclerView;

  private OfflineReportDvirsBinding(@NonNull View rootView) {
    this.rootView = rootView;
    recyclerView = rootView.findViewById(R.id.recycler_view);
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static OfflineReportDvirsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot false returns the inflated root, which the constructor searches; attachToParent
    // true needs a non-null parent.
    View root = inflater.inflate(R.layout.offline_report_dvirs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new OfflineReportDvirsBinding(root);
  }
}
