/*
 * Binds the settings screen's layout to typed fields. Unlike bind in the other bindings, the
 * constructor here finds each view with findViewById and checks none of the results. A view absent
 * from the inflated tree therefore leaves its field null, and nothing is thrown at binding time.
 * Only inflate creates instances; there is no bind from an existing view and no parent or attach
 * option.
 */
package com.ut.eld.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.ut.eld.R;

/**
 * Holds the views of activity_settings that the settings screen reads.
 */
public final class ActivitySettingsBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  /**
   * Rows are typed as plain View, so without a cast a caller gets only View methods on them, such
   * as click listeners and visibility. Only the switches and status labels have concrete types.
   */
  @NonNull public final Toolbar toolbar;
  @NonNull public final SwitchCompat switchHighlight;
  @NonNull public final SwitchCompat switchSound;
  @NonNull public final SwitchCompat switchTo6pin;
  @NonNull public final View settingContainerOdometerAutodetect;
  @NonNull public final TextView statusAutodetectOdometer;
  @NonNull public final View settingContainerIOSiXDiagnostic;
  @NonNull public final View diagnosticModeIOSiX;
  @NonNull public final TextView statusDiagnosticModeIOSiX;
  @NonNull public final View defDeviceMac;
  @NonNull public final TextView defDeviceMacAddress;
  @NonNull public final View changePassword;
  @NonNull public final View timeMessage;
  @NonNull public final View invalidateAndRestartClick;
  @NonNull public final View showHiddenSettings;
  @NonNull public final View debug;
  @NonNull public final View dividerDebugBottom;

  /**
   * Each findViewById searches the whole tree below rootView and returns the first match. If an id
   * appears twice in the layout, the field gets whichever view is found first.
   */
  private ActivitySettingsBinding(@NonNull View rootView) {
    this.rootView = rootView;
    toolbar = rootView.findViewById(R.id.toolbar);
    switchHighlight = rootView.findViewById(R.id.switch_highlight);
    switchSound = rootView.findViewById(R.id.switch_sound);
    switchTo6pin = rootView.findViewById(R.id.switch_to_6pin);
    settingContainerOdometerAutodetect = rootView.findViewById(R.id.setting_container_odometer_autodetect);
    statusAutodetectOdometer = rootView.findViewById(R.id.status_autodetect_odometer);
    settingContainerIOSiXDiagnostic = rootView.findViewById(R.id.setting_container_IOSiX_diagnostic);
    diagnosticModeIOSiX = rootView.findViewById(R.id.diagnostic_mode_IOSiX);
    statusDiagnosticModeIOSiX = rootView.findViewById(R.id.status_diagnostic_mode_IOSiX);
    defDeviceMac = rootView.findViewById(R.id.def_device_mac);
    defDeviceMacAddress = rootView.findViewById(R.id.def_device_mac_address);
    changePassword = rootView.findViewById(R.id.change_password);
    timeMessage = rootView.findViewById(R.id.time_message);
    invalidateAndRestartClick = rootView.findViewById(R.id.invalidate_and_restart_click);
    showHiddenSettings = rootView.findViewById(R.id.show_hidden_settings);
    debug = rootView.findViewById(R.id.debug);
    dividerDebugBottom = rootView.findViewById(R.id.divider_debug_bottom);
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // The layout is inflated with no parent, so layout_ attributes on the XML root that depend on
    // a parent are not applied.
    return new ActivitySettingsBinding(inflater.inflate(R.layout.activity_settings, null, false));
  }
}
