/*
 * Binds a header layout's two text views, usaProperty and headerText. inflate builds
 * R.layout.offline_report_header, optionally adds it to parent, and the constructor looks both up
 * by id on the inflated root.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ut.eld.R;

/**
 * Holds the views of offline_report_header: the report's title and its day.
 */
public final class OfflineReportHeaderBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull public final TextView usaProperty;
  @NonNull public final TextView headerText;

  /**
   * findViewById checks rootView and everything under it and returns the first view with the id,
   * or null.
   */
  private OfflineReportHeaderBinding(@NonNull View rootView) {
    this.rootView = rootView;
    usaProperty = rootView.findViewById(R.id.usa_property);
    headerText = rootView.findViewById(R.id.header_text);
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static OfflineReportHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.offline_report_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new OfflineReportHeaderBinding(root);
  }
}
