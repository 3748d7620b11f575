/*
 * Gives one event row of the report direct access to its views. inflate creates the status_item
 * tree, adds it to parent when asked, and hands the root to the private constructor. The
 * constructor resolves the twelve views by id once, so callers set the row's number, status,
 * times, vehicle, remark, odometer, engine hours and annotation through fields rather than
 * searching the tree again.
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
 * Holds the views of status_item: one event row of the report.
 */
public final class StatusItemBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull public final TextView rowNumber;
  @NonNull public final TextView statusName;
  @NonNull public final TextView startTime;
  @NonNull public final TextView durationText;
  @NonNull public final View vehicleDivider;
  @NonNull public final TextView tvVehicle;
  @NonNull public final TextView remark;
  @NonNull public final TextView odometer;
  @NonNull public final TextView odometerLabel;
  @NonNull public final TextView engineHours;
  @NonNull public final TextView engineHoursLabel;
  @NonNull public final TextView annotation;

  /**
   * Each lookup starts at rootView and searches its descendants, so every id here must be unique
   * inside the row's layout for the intended view to be found.
   */
  private StatusItemBinding(@NonNull View rootView) {
    this.rootView = rootView;
    rowNumber = rootView.findViewById(R.id.row_number);
    statusName = rootView.findViewById(R.id.status_name);
    startTime = rootView.findViewById(R.id.start_time);
    durationText = rootView.findViewById(R.id.duration_text);
    vehicleDivider = rootView.findViewById(R.id.vehicle_divider);
    tvVehicle = rootView.findViewById(R.id.tv_vehicle);
    remark = rootView.findViewById(R.id.remark);
    odometer = rootView.findViewById(R.id.odometer);
    odometerLabel = rootView.findViewById(R.id.odometer_label);
    engineHours = rootView.findViewById(R.id.engine_hours);
    engineHoursLabel = rootView.findViewById(R.id.engine_hours_label);
    annotation = rootView.findViewById(R.id.annotation);
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static StatusItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing false gives the row parent's layout params without attaching it; attaching is done
    // by addView below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.status_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new StatusItemBinding(root);
  }
}
