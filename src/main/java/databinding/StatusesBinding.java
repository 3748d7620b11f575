/*
 * Binds the report's events section: the recycler listing the day's events and the header texts
 * above it for time zone, vehicle, odometer and engine hours. inflate creates the statuses tree
 * and attaches it to parent when asked. It then passes the root to the private constructor, which
 * resolves the eight views by id once.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.ut.eld.R;

/**
 * Holds the views of statuses: the column heads and the list of the day's events.
 */
public final class StatusesBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull public final RecyclerView statusesRecycler;
  @NonNull public final TextView timeZoneText;
  @NonNull public final View vehicleDividerMain;
  @NonNull public final TextView vehicleMain;
  @NonNull public final TextView odometerHeader;
  @NonNull public final TextView odometerLabel;
  @NonNull public final TextView engineHoursHeader;
  @NonNull public final TextView engineHoursLabel;

  /**
   * odometer_label and engine_hours_label are ids that status_item uses too; these lookups are
   * made on this root right after inflation.
   */
  private StatusesBinding(@NonNull View rootView) {
    this.rootView = rootView;
    statusesRecycler = rootView.findViewById(R.id.statuses_recycler);
    timeZoneText = rootView.findViewById(R.id.time_zone_text);
    vehicleDividerMain = rootView.findViewById(R.id.vehicle_divider_main);
    vehicleMain = rootView.findViewById(R.id.vehicle_main);
    odometerHeader = rootView.findViewById(R.id.odometer_header);
    odometerLabel = rootView.findViewById(R.id.odometer_label);
    engineHoursHeader = rootView.findViewById(R.id.engine_hours_header);
    engineHoursLabel = rootView.findViewById(R.id.engine_hours_label);
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static StatusesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated without attaching so parent only supplies layout params.
    View root = inflater.inflate(R.layout.statuses, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new StatusesBinding(root);
  }
}
