/*
 * View binding for chart that holds the root and the TimeChart found by id in the constructor,
 * with no missing-view check; only the three-argument inflate exists.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ut.eld.R;
import com.ut.eld.chart.TimeChart;

/**
 * Holds the views of chart: the day's duty-status chart.
 */
public final class ChartBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull public final TimeChart chart;

  private ChartBinding(@NonNull View rootView) {
    this.rootView = rootView;
    // The generic lookup casts, so a view under this id that is not a TimeChart throws
    // ClassCastException.
    chart = rootView.findViewById(R.id.chart);
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ChartBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.chart, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new ChartBinding(root);
  }
}
