/*
 * View binding for activity_debug that is built eagerly. The constructor looks up every child with
 * findViewById and stores it in a public field, without the missing-view checks that bind-style
 * bindings make. Only the single-argument inflate exists, so the layout is never attached to a
 * parent here.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.ut.eld.R;

/**
 * Holds the views of activity_debug that the debug screen reads.
 */
public final class ActivityDebugBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  /**
   * Fields are filled once in the constructor and never reassigned.
   */
  @NonNull public final Toolbar toolbar;
  /**
   * Buttons are typed as View, so a view of any class with that id fits.
   */
  @NonNull public final View btnLogEnginePowerOff;
  /**
   * findViewById is generic, so each assignment casts; a view of another class under a switch id
   * throws ClassCastException while the binding is built.
   */
  @NonNull public final SwitchCompat switchDisableTimeValidation;
  @NonNull public final SwitchCompat switchDisablePowerUps;
  @NonNull public final SwitchCompat switchDisablePowerDowns;
  @NonNull public final View btnSwitchServer;
  @NonNull public final View btnHosCalculator;
  @NonNull public final View btnResetTime;
  @NonNull public final SwitchCompat switchDeviceStats;
  @NonNull public final SwitchCompat switchTelematicsStats;
  @NonNull public final SwitchCompat switchCycleCalculations;
  @NonNull public final View btnCreateUnidentifiedDriving;
  @NonNull public final View btnCreateUnidentifiedDeviceRecord;
  @NonNull public final View btnDiagnosticActiveMultiple;
  @NonNull public final View btnDiagnosticInactive;
  @NonNull public final View btnDiagnosticActiveSpn1;
  @NonNull public final View btnDiagnosticInactiveSpn21;
  @NonNull public final View btnDiagnosticActiveSpn3D;
  @NonNull public final RadioGroup rgIntermediateStep;
  @NonNull public final RadioGroup rgStorageCapacity;
  @NonNull public final RadioGroup rgIdleMinutes;

  private ActivityDebugBinding(@NonNull View rootView) {
    this.rootView = rootView;
    // findViewById searches the whole tree under the root, so views nested in inner layouts are
    // found too.
    toolbar = rootView.findViewById(R.id.toolbar);
    btnLogEnginePowerOff = rootView.findViewById(R.id.btn_log_engine_power_off);
    switchDisableTimeValidation = rootView.findViewById(R.id.switch_disable_time_validation);
    switchDisablePowerUps = rootView.findViewById(R.id.switch_disable_power_ups);
    switchDisablePowerDowns = rootView.findViewById(R.id.switch_disable_power_downs);
    btnSwitchServer = rootView.findViewById(R.id.btn_switch_server);
    btnHosCalculator = rootView.findViewById(R.id.btn_hos_calculator);
    btnResetTime = rootView.findViewById(R.id.btn_reset_time);
    switchDeviceStats = rootView.findViewById(R.id.switch_device_stats);
    switchTelematicsStats = rootView.findViewById(R.id.switch_telematics_stats);
    switchCycleCalculations = rootView.findViewById(R.id.switch_cycle_calculations);
    btnCreateUnidentifiedDriving = rootView.findViewById(R.id.btn_create_unidentified_driving);
    btnCreateUnidentifiedDeviceRecord = rootView.findViewById(R.id.btn_create_unidentified_device_record);
    btnDiagnosticActiveMultiple = rootView.findViewById(R.id.btn_diagnostic_active_multiple);
    btnDiagnosticInactive = rootView.findViewById(R.id.btn_diagnostic_inactive);
    btnDiagnosticActiveSpn1 = rootView.findViewById(R.id.btn_diagnostic_active_spn_1);
    btnDiagnosticInactiveSpn21 = rootView.findViewById(R.id.btn_diagnostic_inactive_spn_21);
    btnDiagnosticActiveSpn3D = rootView.findViewById(R.id.btn_diagnostic_active_spn_3D);
    rgIntermediateStep = rootView.findViewById(R.id.rg_intermediate_step);
    rgStorageCapacity = rootView.findViewById(R.id.rg_storage_capacity);
    rgIdleMinutes = rootView.findViewById(R.id.rg_idle_minutes);
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDebugBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the layout params declared on the root element are not generated for it.
    return new ActivityDebugBinding(inflater.inflate(R.layout.activity_debug, null, false));
  }
}
