/*
 * Binds the log screen's eight required child views, found under a NestedScrollView root, to typed
 * fields. inflate builds R.layout.fragment_log without attaching it, adds it to parent by hand
 * when asked, and passes the root to bind. bind looks the children up by id in declaration order
 * and builds the binding only when all are found; otherwise it throws, naming the first missing
 * id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.ut.eld.R;
import com.ut.eld.chart.TimeChart;
import com.ut.eld.shared.view.HosLayout;
import com.ut.eld.view.dutystatus.DutyStatusControlsView;
import com.ut.eld.view.tab.log.view.EditRequestsView;

/**
 * Holds the views of fragment_log. All children are required.
 */
public final class FragmentLogBinding implements ViewBinding {
  /**
   * The scroll container that getRoot returns; bind requires the layout root to be a
   * NestedScrollView.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextView actionView;

  @NonNull
  public final MaterialButton adverseDriving;

  @NonNull
  public final DutyStatusControlsView dutyStatusControls;

  /**
   * One of two RecyclerViews in this layout; it is told apart from violationsView only by its id,
   * R.id.duty_statuses_view.
   */
  @NonNull
  public final RecyclerView dutyStatusesView;

  @NonNull
  public final EditRequestsView editRequestsView;

  @NonNull
  public final HosLayout hosLayout;

  @NonNull
  public final TimeChart timeChart;

  @NonNull
  public final RecyclerView violationsView;

  /**
   * Called only from bind, once every lookup has returned a view; it stores them as given.
   */
  private FragmentLogBinding(@NonNull NestedScrollView rootView, @NonNull TextView actionView,
      @NonNull MaterialButton adverseDriving, @NonNull DutyStatusControlsView dutyStatusControls,
      @NonNull RecyclerView dutyStatusesView, @NonNull EditRequestsView editRequestsView,
      @NonNull HosLayout hosLayout, @NonNull TimeChart timeChart,
      @NonNull RecyclerView violationsView) {
    this.rootView = rootView;
    this.actionView = actionView;
    this.adverseDriving = adverseDriving;
    this.dutyStatusControls = dutyStatusControls;
    this.dutyStatusesView = dutyStatusesView;
    this.editRequestsView = editRequestsView;
    this.hosLayout = hosLayout;
    this.timeChart = timeChart;
    this.violationsView = violationsView;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout root rather than parent, so bind
    // receives the NestedScrollView; parent, if given, still supplies layout params.
    View root = inflater.inflate(R.layout.fragment_log, parent, false);
    if (attachToParent) {
      // addView needs a non-null parent, so attachToParent true with a null parent throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * findChildViewById looks only among rootView's descendants, so the view passed here must be the
   * layout root itself.
   */
  @NonNull
  public static FragmentLogBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing required one can be reported by name.
    int id;
    // Each failed lookup breaks out of this block with id left on the missing view. Example: with
    // action_view and adverse_driving present but duty_status_controls absent, the block exits at
    // the third check and the later five ids are not looked up.
    missingId: {
      id = R.id.action_view;
      TextView actionView = ViewBindings.findChildViewById(rootView, id);
      if (actionView == null) {
        break missingId;
      }

      id = R.id.adverse_driving;
      MaterialButton adverseDriving = ViewBindings.findChildViewById(rootView, id);
      if (adverseDriving == null) {
        break missingId;
      }

      id = R.id.duty_status_controls;
      DutyStatusControlsView dutyStatusControls = ViewBindings.findChildViewById(rootView, id);
      if (dutyStatusControls == null) {
        break missingId;
      }

      id = R.id.duty_statuses_view;
      RecyclerView dutyStatusesView = ViewBindings.findChildViewById(rootView, id);
      if (dutyStatusesView == null) {
        break missingId;
      }

      id = R.id.edit_requests_view;
      EditRequestsView editRequestsView = ViewBindings.findChildViewById(rootView, id);
      if (editRequestsView == null) {
        break missingId;
      }

      id = R.id.hos_layout;
      HosLayout hosLayout = ViewBindings.findChildViewById(rootView, id);
      if (hosLayout == null) {
        break missingId;
      }

      id = R.id.time_chart;
      TimeChart timeChart = ViewBindings.findChildViewById(rootView, id);
      if (timeChart == null) {
        break missingId;
      }

      id = R.id.violations_view;
      RecyclerView violationsView = ViewBindings.findChildViewById(rootView, id);
      if (violationsView == null) {
        break missingId;
      }

      // Reached only when all eight views were found; the cast throws ClassCastException if
      // rootView is not a NestedScrollView.
      return new FragmentLogBinding((NestedScrollView) rootView, actionView, adverseDriving,
          dutyStatusControls, dutyStatusesView, editRequestsView, hosLayout, timeChart,
          violationsView);
    }
    // Resolves the id to its package:type/entry name so the error reads as a resource name rather
    // than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
