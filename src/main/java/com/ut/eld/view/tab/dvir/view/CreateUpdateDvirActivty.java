/*
 * Provides the screen for creating a new DVIR or updating an existing one, acting as the passive
 * view for DvirPresenter. launch always sends a date and sends a record id only when editing, and
 * onCreateActivity builds the presenter in update or create mode depending on whether that id is
 * present. Button, radio, signature, vehicle, location and skip-signature events from
 * AbsDvirActivity are forwarded to the presenter, most of them together with the app database. The
 * presenter calls back through the DvirContract.View methods to set labels, visibility, time and
 * location. The dvirTime field is shared by the time picker, renderDvirTime and getDvirTime, and
 * the presenter also follows the activity's resume and destroy.
 */
package com.ut.eld.view.tab.dvir.view;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.ut.eld.R;
import com.ut.eld.api.model.ELDLocation;
import com.ut.eld.shared.DateTimeUtil;
import com.ut.eld.shared.Logger;
import com.ut.eld.view.tab.dvir.DvirContract;
import com.ut.eld.view.tab.dvir.data.DvirStatus;
import com.ut.eld.view.tab.dvir.presenter.DvirPresenter;
import com.ut.eld.view.vehicle.data.model.VehicleToConfirm;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.IllegalFieldValueException;

public class CreateUpdateDvirActivty extends AbsDvirActivity implements DvirContract.View {

  /**
   * Log tag prefixed with "DVIR:" so that every DVIR screen logs under a common prefix.
   */
  private static final String TAG = "DVIR:" + CreateUpdateDvirActivty.class.getSimpleName();

  /**
   * Request code for startActivityForResult; onDvirReported returns RESULT_OK under this code when
   * a report is saved.
   */
  public static final int RC_DVIR = 501;
  private static final String ARG_DATE = "arg_date";
  private static final String ARG_DVIR_ID = "arg_dvir_id";

  /**
   * String resource ids also serve as action type codes: they are shown as button and radio
   * labels, and the same ids come back as the type argument of the click and check callbacks.
   */
  @StringRes public static final int WORK_ON_IT = R.string.work_on_it;
  @StringRes public static final int FIXED = R.string.fixed;
  @StringRes public static final int ADD_SIGN = R.string.add_signature;
  @StringRes public static final int CANCEL = R.string.cancel;
  @StringRes public static final int DEFECTS_CORRECTED = R.string.defect_corrected;
  @StringRes public static final int DEFECTS_NOT_FIXED = R.string.defect_needs_not_be_corrected;
  @StringRes public static final int DEFECTS_DETECTED = R.string.defect_detected;
  @StringRes public static final int DEFECTS_NOT_DETECTED = R.string.defect_not_detected;
  @StringRes public static final int DRIVER_SIGNATURE = R.string.driver_signature;
  @StringRes public static final int MECHANIC_SIGNATURE = R.string.mechanics_signature;

  /**
   * Home terminal zone captured when the activity is constructed; the picker shows and edits times
   * in this zone and converts the chosen time back to UTC.
   */
  @NonNull private DateTimeZone zone = DateTimeUtil.getHomeTerminalTimeZone();
  /**
   * Stays null until onCreateActivity runs, and every forwarding method checks for null, so
   * callbacks that arrive before then are ignored.
   */
  @Nullable private DvirContract.Presenter presenter;
  /**
   * Last time chosen in the picker or rendered by the presenter; the presenter reads it through
   * getDvirTime, and it is null until one of those happens.
   */
  @Nullable private DateTime dvirTime;

  public static void launch(@NonNull Activity activity, @NonNull DateTime date,
      @Nullable String dvirId) {
    final Intent i = new Intent(activity, CreateUpdateDvirActivty.class);
    i.putExtra(ARG_DATE, date);
    // The id is added only when editing, because onCreateActivity uses its presence alone to
    // choose update mode.
    if (dvirId != null) i.putExtra(ARG_DVIR_ID, dvirId);
    activity.startActivityForResult(i, RC_DVIR);
  }

  /**
   * Returns a readable name for one of the action type ids above, for example R.string.fixed gives
   * "FIXED", and returns "empty" for any other id.
   */
  public static String toStringTag(@StringRes final int type) {
    switch (type) {
      case R.string.fixed:
        return "FIXED";
      case R.string.work_on_it:
        return "WORK_ON_IT";
      case R.string.defect_corrected:
        return "DEFECTS_CORRECTED";
      case R.string.defect_needs_not_be_corrected:
        return "DEFECTS_NOT_FIXED";
      case R.string.defect_not_detected:
        return "DEFECTS_NOT_DETECTED";
      case R.string.defect_detected:
        return "DEFECTS_DETECTED";
      case R.string.driver_signature:
        return "DRIVER_SIGNATURE";
      case R.string.mechanics_signature:
        return "MECHANIC_SIGNATURE";
      case R.string.add_signature:
        return "ADD_SIGN";
      case R.string.cancel:
        return "CANCEL";
      default:
        return "empty";
    }
  }

  @Override protected void onCreateActivity() {
    super.onCreateActivity();
    // Moves focus to the header so that the vehicle field is not focused when the screen opens.
    headerTitle.requestFocus();
    tvVehicle.clearFocus();
    Logger.d(TAG, "onCreateActivity");
    final int title;
    // Update mode hands the presenter the stored id; create mode passes null. The header title
    // follows the same choice.
    if (getIntent().hasExtra(ARG_DVIR_ID)) {
      String dvirId = getIntent().getStringExtra(ARG_DVIR_ID);
      presenter = new DvirPresenter(this, dvirId);
      title = R.string.head_update_dvir;
    } else {
      presenter = new DvirPresenter(this, null);
      title = R.string.head_create_new_dvir;
    }
    setHeaderTitle(title);
  }

  @Override protected void onLeftButtonClicked(@StringRes int type) {
    // The type is whichever id setButtonsText last put on the left button. The left button and
    // both radios pass the database, while the right button does not.
    if (presenter != null) presenter.leftButtonClicked(type, getApp().database);
  }

  @Override protected void onRightButtonClicked(@StringRes int type) {
    if (presenter != null) presenter.rightButtonClicked(type);
  }

  @Override protected void onLeftRadioChecked(@StringRes int type) {
    if (presenter != null) presenter.leftRadioChecked(type, getApp().database);
  }

  @Override protected void onRightRadioChecked(@StringRes int type) {
    if (presenter != null) presenter.rightRadioChecked(type, getApp().database);
  }

  @Override protected void onTimeEditClicked() {
    if (presenter != null) presenter.onTimeEditClicked();
  }

  @Override protected void onDriverSignatureDone(@NonNull String signature,
      @NonNull DvirStatus status) {
    if (presenter != null) presenter.driverSign(signature, status, getApp().database);
  }

  @Override protected void onMechanicSignatureDone(@NonNull String signature,
      @NonNull DvirStatus status) {
    if (presenter != null) presenter.mechanicSign(signature, status, getApp().database);
  }

  /**
   * With no defects recorded, the radios ask whether defects were detected and the right button
   * adds a signature. For WorkOnIt, Fixed and NotFixed they ask whether defects were corrected,
   * and the right button requests the driver signature. Any other status leaves the labels
   * unchanged.
   */
  @Override public void showDvir(@NonNull DvirStatus status) {
    switch (status) {
      case None:
        setRadiosText(DEFECTS_NOT_DETECTED, DEFECTS_DETECTED);
        setButtonsText(CANCEL, ADD_SIGN);
        break;
      case WorkOnIt:
      case Fixed:
      case NotFixed:
        setRadiosText(DEFECTS_CORRECTED, DEFECTS_NOT_FIXED);
        setButtonsText(CANCEL, DRIVER_SIGNATURE);
        break;
      default:
        break;
    }
  }

  @Override protected void onVehicleObtained(VehicleToConfirm vehicleToConfirm) {
    if (presenter != null) presenter.setVehicle(vehicleToConfirm);
  }

  @Override public void showToast(@StringRes final int resId) {
    // Resource messages are shown for a long duration, while plain string messages are shown for a
    // short one.
    Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
  }

  @Override public void showToast(@NonNull String message) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
  }

  /**
   * Opens a 12-hour picker at the hour and minute of log in the home zone. The chosen hour and
   * minute are applied to log's date in that zone and the result is converted to UTC. For example,
   * if log is 08:15 home time and the user picks 14:30, the result is 14:30 home time on the same
   * date, stored as a UTC instant.
   */
  @Override public void showTimePiker(DateTime log) {
    DateTime homeTime = log.withZone(zone);
    TimePickerDialog timePickerDialog =
        new TimePickerDialog(this, TimePickerDialog.THEME_HOLO_LIGHT,
            (timePicker, hourOfDay, minuteOfHour) -> {
              DateTime dateTime;
              try {
                dateTime =
                    log.withZone(zone).withHourOfDay(hourOfDay).withMinuteOfHour(minuteOfHour)
                        .withZone(DateTimeZone.UTC);
              } catch (IllegalFieldValueException e) {
                Toast.makeText(this,
                    "Cannot insert due to time zone offset " + "transition (daylight savings time "
                        + "'gap')", Toast.LENGTH_SHORT).show();
                Logger.e(TAG, "createNormalizedTime :: exception " + e.toString());
                return;
              }
              if (presenter != null) {
                // Compares epoch milliseconds, so the zones of the two values do not matter. If it
                // is 12:00 now and 14:30 was picked, the time is replaced with the current time.
                if (dateTime.getMillis() > DateTimeUtil.homeTimeNow().getMillis()) {
                  Toast.makeText(CreateUpdateDvirActivty.this,
                      "Incorrect time! You cannot build"
                          + " report in the future.",  Toast.LENGTH_SHORT)
                      .show();

                  dvirTime = DateTimeUtil.homeTimeNow();
                  presenter.onTimeEdited(dvirTime);
                  tvTimeEdit.setText(DateTimeUtil.homeTimeNow().withZone(zone)
                      .toString("hh:mm a z"));
                } else {
                  // The stored field is set before the presenter is notified, so a presenter that
                  // calls getDvirTime sees the new value.
                  dvirTime = dateTime;
                  presenter.onTimeEdited(dateTime);
                  tvTimeEdit.setText(
                      dateTime.withZone(zone).toString("hh:mm a z"));
                }
              }
            }, homeTime.getHourOfDay(), homeTime.getMinuteOfHour(), false);
    timePickerDialog.show();
  }

  private void setRadiosText(@StringRes int left, @StringRes int right) {
    setLeftRadioText(left);
    setRightRadioText(right);
  }

  /**
   * Sets the left button to the cancel code and the right button to the signature or action code;
   * these ids return as the type in the button click callbacks.
   */
  @Override public void setButtonsText(@StringRes int cancel, @StringRes int driverSig) {
    setLeftButtonText(cancel);
    setRightButtonText(driverSig);
  }

  @Override @Nullable public String getDvirLocation() {
    return getLocationDvir();
  }

  @Override @Nullable public DateTime getDvirTime() {
    return dvirTime;
  }

  @Override public void showVehicle(@Nullable String vehicleId) {
    displayVehicle(vehicleId);
  }

  @Override public void setProgressVisible(boolean visible) {
    if (visible) {
      showProgressDialog();
    } else {
      hideProgressDialog();
    }
  }

  @Override public void renderDvirLocation(String location) {
    setDvirLocation(location);
  }

  @Override public void renderDvirTime(DateTime convertedTime) {
    // Storing the time means getDvirTime returns it even if the user never opens the picker.
    dvirTime = convertedTime;
    setDvirTime(convertedTime);
  }

  @Override public void onDvirReported(boolean isNew) {
    showToast(isNew ? R.string.report_created : R.string.report_updated);
    // RESULT_OK before finish tells the launching activity that a report was created or updated.
    setResult(RESULT_OK);
    finish();
  }

  @Override public void onCancelClick() {
    finish();
  }

  @Override public void findLocation() {
    Logger.d(TAG, "findLocation");
    // The location result arrives later through onLocation, which passes it to the presenter.
    getLocation(true);
  }

  @Override public boolean hasRadioSelected() {
    // -1 is what RadioGroup reports when no button is checked.
    return rgQuestions.getCheckedRadioButtonId() != -1;
  }

  @Override @Nullable public String getDescription() {
    return getDesc();
  }

  @Override public boolean isDescriptionVisible() {
    return isDescVisible();
  }

  @Override public void setDescriptionContainerVisible(boolean visible) {
    descriptionContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  @Override public void setSigVisible(boolean visible) {
    setSigContainerVisible(visible);
  }

  @Override public void setRadioChecked(int id) {
    setCurrentSelection(id);
  }

  @Override public void onButtonDriverSignDisable() {
    dissableButtonDriverSign();
  }

  @Override public void invalidateViews() {
    // Clears both signature values and hides the driver signature image.
    setMechSig("");
    setDriverSig("");
    ivDriverSign.setVisibility(View.GONE);
    ivDriverSign.setVisibility(View.GONE);
  }

  @Override public void getDriverSign(@NonNull DvirStatus status) {
    showDriverSignatureDialog(status);
  }

  @Override public void getMechSign(@NonNull DvirStatus status) {
    showMechanicSignatureDialog(status);
  }

  @Override protected void onLocation(@NonNull ELDLocation location) {
    // The base class handles the location first, and only then does the presenter receive it.
    super.onLocation(location);
    Logger.d(TAG, "onLocation");
    if (presenter != null) presenter.onLocation(location);
  }

  @Override public void showSkipMechanicSignDialog(DvirStatus status, String defects) {
    showDialogSkipMechanicSignature(status, defects);
  }

  @Override protected void onSkipSignature(DvirStatus status, String defects, boolean skip) {
    // Returns the user's choice from the skip-mechanic-signature dialog, along with the status and
    // defect text that were shown in it.
    if (presenter != null) presenter.skipSign(status, defects, skip, getApp().database);
  }

  @Override protected void onResume() {
    super.onResume();
    Logger.d(TAG, "onResume");
    // Called on every resume, not only the first, so the presenter can refresh its state against
    // this view each time.
    if (presenter != null) presenter.onResume(this);
  }

  @Override protected void onStart() {
    super.onStart();
    Logger.d(TAG, "onStart");
  }

  @Override protected void onStop() {
    super.onStop();
    Logger.d(TAG, "onStop");
  }

  @Override public void onDestroy() {
    super.onDestroy();
    Logger.d(TAG, "onDestroy");
    // Lets the presenter release its work when the screen is destroyed.
    if (presenter != null) presenter.onDestroy();
  }
}
