/*
 * Drives a screen that creates or edits one DVIR. The constructor either seeds a new report with
 * the selected vehicle and date, or loads an existing one by id and copies its signatures,
 * description, time and status into fields. Radio and button handlers update the status, validate
 * vehicle, location and description, and ask the view for driver or mechanic signatures or a skip
 * dialog. The signature callbacks and skipSign lead back into saveReport or saveAndPostReport,
 * which build a DVIR from the shared fields, save it through EventsManager and report back to the
 * view. Most handlers return early once onDestroy has cleared the view.
 */
package com.ut.eld.view.tab.dvir.presenter;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.ut.eld.App;
import com.ut.eld.EventsManager;
import com.ut.eld.R;
import com.ut.eld.api.model.DVIR;
import com.ut.eld.api.model.DriverSignResponse;
import com.ut.eld.api.model.ELDLocation;
import com.ut.eld.api.model.MechanicSignResponse;
import com.ut.eld.data.db.DBManager;
import vehicle.VehicleStats;
import com.ut.eld.shared.DateTimeUtil;
import com.ut.eld.shared.Logger;
import com.ut.eld.shared.Pref;
import com.ut.eld.view.chat.core.room.EldDatabase;
import com.ut.eld.view.tab.dvir.DvirContract;
import com.ut.eld.view.tab.dvir.data.DvirStatus;
import com.ut.eld.view.tab.dvir.view.CreateUpdateDvirActivty;
import com.ut.eld.view.vehicle.data.model.VehicleToConfirm;

import java.util.regex.Pattern;

import javax.annotation.Nonnull;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class DvirPresenter implements DvirContract.Presenter {

    private static final String TAG = "DVIR:" + DvirPresenter.class.getSimpleName();

    @Nullable
    private DvirContract.View view;
    @NonNull
    private DvirStatus status = DvirStatus.None;
    @Nullable
    private DateTime dateTime;

    /**
     * Last fix from onLocation; its coordinates take priority over those of a loaded report.
     */
    @Nullable
    private ELDLocation eldlocation;
    /**
     * Base64 signature strings; the constructor sets both to empty, and TextUtils.isEmpty on them
     * decides whether a signature still has to be collected.
     */
    @Nullable
    private String driverSign = null;
    @Nullable
    private String mechanicSign = null;

    /**
     * Starts as the literal "None", the same value the button handlers treat as a description not
     * yet filled in.
     */
    @Nonnull
    private String description = "None";

    /**
     * Both stay null until a vehicle is set; leftButtonClicked (apart from cancel) and
     * rightButtonClicked stop with a toast while either is null.
     */
    private String vehicleName = null;
    private String vehicleId = null;
    private String dvirId;
    /**
     * Location rule of 2 to 50 characters drawn from letters, digits, underscore, dot, comma,
     * apostrophe, space and hyphen; for example "Exit 12, I-80" matches, while "Depot #3" fails on
     * the hash.
     */
    Pattern validation = Pattern.compile("^[A-Za-z0-9_.,' \\-]{2,50}$");

    /**
     * Report loaded by id; when it is set, createVehicleReport copies its unique id, offline id,
     * created time and signatures into the report being saved.
     */
    @Nullable
    private DVIR todayReport;
    /**
     * Passed to the view's onDvirReported after a save; only the creation path sets it to true.
     */
    private boolean isNewDvir;

    public DvirPresenter(@NonNull DvirContract.View view,
                         String dvirId) {
        Logger.d(TAG, "constructor :: status " + status);
        this.view = view;
        this.dvirId = dvirId;
        driverSign = "";
        mechanicSign = "";
        view.invalidateViews();
        // The signatures were just reset to empty, so a loaded report's signatures replace them
        // only when non-empty. A null id starts a new report with the vehicle stored in Pref;
        // otherwise the report is fetched asynchronously.
        if(dvirId==null) {
            setVehicleIdAndName(Pref.getSelectedVehicleId(), Pref.getVehicleName());
            createNewDvir();
        } else {
            updateDvir(dvirId);
        }
    }


    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {
        Logger.d(TAG, "onResume :: status " + status);
        this.view = null;
    }

    @Override
    public void onResume(DvirContract.View view) {

    }

    @Override
    public void onLocation(ELDLocation eldlocation) {
        if(view==null) return;
        // A null location is ignored, so the last good fix is kept.
        if(eldlocation!=null) {
            view.renderDvirLocation(eldlocation.getGeoCodedName());
            this.eldlocation = eldlocation;
        }
    }

    @Override
    public void leftRadioChecked(@StringRes int radioButtonId, EldDatabase eldDatabase) {

        Logger.d(TAG, "leftRadioChecked:: " + CreateUpdateDvirActivty.toStringTag(radioButtonId));
        if(view==null) return;
        // With no defect, the description is hidden, the status becomes None, and the report is
        // saved with a null description once a driver signature exists.
        if (radioButtonId == R.string.defect_not_detected) {
            view.setDescriptionContainerVisible(false);
            status = DvirStatus.None;
            view.showDvir(status);
            if(TextUtils.isEmpty(driverSign)) {
                view.showToast(R.string.no_driver_sign);
                return;
            }
            saveReport(status,null, eldDatabase);
        } else if (radioButtonId == R.string.defect_corrected) {
            // The status changes even when a missing driver signature stops the save, so a later
            // driverSign callback sees Fixed. With a driver signature, the report is saved
            // directly if the mechanic has signed, or the skip dialog is offered if not.
            status = DvirStatus.Fixed;
            if(TextUtils.isEmpty(driverSign)) {
                view.showToast(R.string.no_driver_sign);
                return;
            }

            if(TextUtils.isEmpty(mechanicSign)) {
                view.showSkipMechanicSignDialog(status,description);
            } else {
                saveReport(status, description, eldDatabase);
            }
        }
    }

    @Override
    public void rightRadioChecked(@StringRes int radioButtonId, EldDatabase eldDatabase) {
        Logger.d(TAG, "rightRadioChecked:: " + CreateUpdateDvirActivty.toStringTag(radioButtonId));
        if(view==null) return;
        // A detected defect only reveals the description field and relabels the buttons to Work on
        // it and Fixed; nothing is saved until one of them is pressed.
        if (radioButtonId == R.string.defect_detected) {
            view.setDescriptionContainerVisible(true);
            view.setButtonsText(R.string.work_on_it, R.string.fixed);
        } else if (radioButtonId == R.string.defect_needs_not_be_corrected) {
            // Saves at once with the stored description; saveAndPostReport then rejects it if the
            // built report has no driver signature.
            status = DvirStatus.NotFixed;
            saveReport(status, description, eldDatabase);
        }
    }

    @Override
    public void leftButtonClicked(@StringRes int stringRes, EldDatabase eldDatabase) {
        Logger.d(TAG, "leftButtonClicked:: " + CreateUpdateDvirActivty.toStringTag(stringRes));
        if(view==null) return;
        // Cancel is handled before the vehicle check, so the screen can be left without a vehicle.
        if(stringRes == R.string.cancel) {
            view.onCancelClick();
            return;
        }
        if(vehicleId==null || vehicleName==null) {
            view.showToast(R.string.please_select_vehicle);
            return;
        }
        if (stringRes == R.string.work_on_it) {
            status = DvirStatus.WorkOnIt;
            // A visible description that still reads "None" counts as unfilled; a null description
            // passes this check and is then rejected by saveReport's empty check.
            if (view.isDescriptionVisible() && view.getDescription()!=null && view.getDescription().equals("None")) {
                view.showToast(R.string.make_description);
                return;
            } else {
                saveReport(status, view.getDescription(),eldDatabase);
            }
        } else if (stringRes == R.string.mechanics_signature) {
            Logger.d(TAG, "onLeftButtonClicked :: status " + status);
            // The mechanic is asked to sign only after a status other than None has been chosen.
            if(status != DvirStatus.None) {
                view.getMechSign(status);
            } else {
                view.showToast(R.string.make_your_choice);
            }
        }
    }

    @Override
    public void rightButtonClicked(@StringRes int stringRes) {
        Logger.d(TAG, "rightButtonClicked:: " + CreateUpdateDvirActivty.toStringTag(stringRes));
        if(view==null) return;
        if(vehicleId==null || vehicleName==null) {
            view.showToast(R.string.please_select_vehicle);
            return;
        }
        // Location is validated before either branch, so an invalid location blocks both the Fixed
        // path and the signature path.
        if(!isValidLocation(view.getDvirLocation())) return;
        if (stringRes == R.string.fixed) {
            status = DvirStatus.Fixed;
            if (view.isDescriptionVisible() && view.getDescription()!=null && view.getDescription().equals("None")) {
                view.showToast(R.string.make_description);
                return;
            }
            // Only a non-empty view description overwrites the stored one; driverSign and the skip
            // dialog later use the stored value.
            if (!TextUtils.isEmpty(view.getDescription())) {
                description = view.getDescription();
            }
            view.getDriverSign(status);
        } else if (stringRes == R.string.driver_signature || stringRes == R.string.add_signature) {
            if(!view.hasRadioSelected()) {
                view.showToast(R.string.make_your_choice);
                return;
            }
            // The current status goes out with the request and comes back as the status argument
            // of driverSign.
            view.getDriverSign(status);
            Logger.d(TAG, "onRightButtonClicked :: status " + status);
        }
    }

    @Override
    public void onTimeEditClicked() {
        if(view!=null) {
            view.showTimePiker(dateTime);
        }
    }

    @Override
    public void onTimeEdited(DateTime dateTime) {
        this.dateTime = dateTime;
    }

    @Override
    public void driverSign(@NonNull String base64sign, @NonNull DvirStatus status, EldDatabase eldDatabase) {
        Logger.d(TAG, "driverSign :: status " + status);
        this.status = status;
        if(view==null) return;
        driverSign = base64sign;
        // Fixed and NotFixed need a mechanic signature or an explicit skip before saving, and None
        // saves immediately. Any other status, such as WorkOnIt, only stores the signature.
        switch (status) {
            case Fixed: {
                if(TextUtils.isEmpty(mechanicSign)) {
                    view.showSkipMechanicSignDialog(status,description);
                } else {
                    saveAndPostReport(description, eldDatabase);
                }
                break;
            }
            case NotFixed: {
                if(TextUtils.isEmpty(mechanicSign)) {
                    view.showSkipMechanicSignDialog(status,description);
                } else {
                    saveAndPostReport(description, eldDatabase);
                }
                break;
            }
            case None: {
                saveAndPostReport(description, eldDatabase);
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void mechanicSign(@NonNull String base64sign, @NonNull DvirStatus status, EldDatabase eldDatabase) {

        Logger.d(TAG, "mechanicSign :: status " + status);
        this.mechanicSign = base64sign;
        if(view==null) return;
        // Saving waits for a driver signature. The mechanic signature is already kept in the
        // field, so a later driverSign call with Fixed or NotFixed saves with both.
        if(TextUtils.isEmpty(driverSign)) {
            view.showToast(R.string.no_driver_sign);
            view.showToast(R.string.no_driver_sign);
        } else {
            saveAndPostReport(description, eldDatabase);
        }
    }

    @Override
    public void skipSign(DvirStatus status, String description,boolean isSkip, EldDatabase eldDatabase) {
        Logger.d(TAG, "skipSign:: " + status + "| description: " + description + "| isSkip: " + isSkip);
        if(view==null) return;
        // When skipping, a non-null description goes through saveReport's checks (location, radio
        // selection, the WorkOnIt description), while a null one saves the stored description
        // directly. Declining the skip requests the mechanic signature instead.
        if(isSkip) {
            if(description!=null)
                saveReport(status,description,eldDatabase);
            else saveAndPostReport(this.description, eldDatabase);
        } else {
            view.getMechSign(status);
        }
    }

    @Override
    public void saveReport(@NonNull DvirStatus status, @Nullable String description, EldDatabase eldDatabase) {
        Logger.d(TAG, "saveReport :: status " + status + "| descriptions: " + description);
        this.status = status;
        if(view==null) return;
        // The status field was already updated above, even if one of these location or radio
        // checks stops the save.
        if(!isValidLocation(view.getDvirLocation())) return;
        if(!view.hasRadioSelected()) {
            view.showToast(R.string.make_your_choice);
            return;
        }
        switch (status) {
            case WorkOnIt:
                // WorkOnIt requires a non-empty description and stores it in the field. Every
                // other status saves whatever description was passed, including null.
                if(TextUtils.isEmpty(description)) {
                    view.showToast(R.string.empty_description);
                    return;
                }
                this.description = description;
                saveAndPostReport(description, eldDatabase);
                return;
            default:
                saveAndPostReport(description, eldDatabase);
        }
    }
    @Override
    public void setVehicle(@Nullable VehicleToConfirm vehicleToConfirm) {
        if(vehicleToConfirm!=null) {
            setVehicleIdAndName(vehicleToConfirm.getVehicleId(), vehicleToConfirm.getDisplayVehicleId());
        }
    }

    /**
     * Shows a time in the home terminal zone as 12-hour clock, AM/PM and short zone name; for
     * example, 19:05 UTC in a UTC-5 zone becomes 02:05 PM followed by that zone's name.
     */
    @NonNull
    public static String format(@NonNull DateTime time) {
        return time.withZone(DateTimeUtil.getHomeTerminalTimeZone()).toString("hh:mm a z");
    }


    @NonNull
    private DVIR createVehicleReport(@Nullable  String description) {
        DVIR dvir = new DVIR();
        dvir.setDescription(description);
        dvir.setStatus(status.toString());

        // A live fix wins over the loaded report for coordinates, and the view's location text
        // wins over the loaded report's trimmed location.
        if(eldlocation!=null) {
            dvir.setCoordinates(eldlocation.getEldFormattedCoordinates());
        } else if(todayReport!= null) {
            dvir.setCoordinates(todayReport.getCoordinates());
        }

        if(view!=null) {
            dvir.setLocation(view.getDvirLocation());
        } else if(todayReport!= null) {
            dvir.setLocation(todayReport.getLocation().trim());
        }

        dvir.setNeedsSync(true);

        // Engine hours and odometer are read from VehicleStats at build time, not taken from the
        // loaded report.
        dvir.setEngineHours(String.valueOf(VehicleStats.engineHours));
        dvir.setOdometer(VehicleStats.odometer);
        dvir.setTime((dateTime==null?DateTimeUtil.homeTimeNow():dateTime).withZone(DateTimeZone.UTC));
        Logger.d(TAG, "createVehicleReport :: dateTime  is " + dateTime);
        Logger.d(TAG, "createVehicleReport :: report time is " + dvir.getTime());
        Logger.d(TAG, "createVehicleReport :: report location is " + dvir.getCoordinates());

        // The display name goes into vehicleId and the internal id into vehicleInternalId,
        // matching how updateDvir reads them back through setVehicleIdAndName.
        dvir.setVehicleId(vehicleName);
        dvir.setVehicleInternalId(vehicleId);



        long createdTime;
        // An edited report keeps its ids, created time and signatures. A new one gets an offline
        // id from the current home time string and a created time in UTC milliseconds.
        if(todayReport!=null) {
            Logger.d(TAG, "createVehicleReport :: updating today report " + todayReport.getUniqueId());
            dvir.setUniqueId(todayReport.getUniqueId());
            dvir.setOfflineId(todayReport.getOfflineId());
            dvir.setDriverSign(todayReport.getDriverSign());
            dvir.setMechanicSign(todayReport.getMechanicSign());
            createdTime = todayReport.getCreatedTime();
        } else {
            dvir.setOfflineId(DateTimeUtil.homeTimeNow().toString());
            createdTime = DateTimeUtil.utcNow().getMillis();
        }
        dvir.setCreatedTime(createdTime);
        // Signatures captured in this session replace the loaded ones only when non-empty.
        if(!TextUtils.isEmpty(driverSign)) {
            DriverSignResponse driverSignResponse = new DriverSignResponse();
            driverSignResponse.setSign(driverSign);
            dvir.setDriverSign(driverSignResponse);
        }
        if(!TextUtils.isEmpty(mechanicSign)) {
            MechanicSignResponse mechanicSignResponse = new MechanicSignResponse();
            mechanicSignResponse.setSign(mechanicSign);
            dvir.setMechanicSign(mechanicSignResponse);
        }
        Logger.d(TAG, "createVehicleReport :: " + dvir.toString());
        return dvir;
    }

    private boolean isValidLocation(String currentLocation) {
        if(view==null) return false;
        String locationLength = currentLocation;
        int msg = 0;
        // The checks run in order: blank, shorter than 2, longer than 50, then the character
        // pattern, and the first one that fails picks the toast. For example, "A" gives the
        // less-than-2 message. A msg of 0 means no error, because Android resource ids are
        // non-zero.
        if(view.getDvirLocation() == null || TextUtils.isEmpty(view.getDvirLocation().trim()))
            msg = R.string.make_location;
        else if(locationLength.length() < 2)
            msg = R.string.enter_location_validation_less_2;
        else if(locationLength.length() > 50)
            msg = R.string.enter_location_validation_than_50;
        else if(!validation.matcher(locationLength).matches())
            msg = R.string.enter_location_validation_symbol;
        if(msg != 0) {
            view.showToast(msg);
            return false;
        }
        return true;

    }

    private void showVehicleName(@NonNull String vehicleName) {
        if(view!=null) {
            view.showVehicle(vehicleName);
        }
    }

    private void setVehicleIdAndName(@NonNull String vid, @NonNull String vName) {
        vehicleId = vid;
        vehicleName = vName;
        showVehicleName(vName);
    }

    private void updateDvir(@NonNull String dvirId) {
        Logger.d(TAG, "getDvirForId :: dvirId "  + dvirId + " start");
        if(view==null) return;
        isNewDvir = false;
        // The fetch is asynchronous, so the callback checks the view again before adopting the
        // report's vehicle, rendering it and hiding progress. A null result still renders, as an
        // empty form.
        DBManager.getInstance().getDvirById(dvirId, dvir -> {
            if(view == null) return;
            todayReport = dvir;
            if(todayReport!=null) {
                setVehicleIdAndName(todayReport.getVehicleInternalId(), todayReport.getVehicleId());
            }
            renderDvir(todayReport);
            view.setProgressVisible(false);
            Logger.d(TAG, "getNotFinishedOrCreateNew :: done -> " + todayReport);
        });
    }

    private void renderDvir(@Nullable DVIR dvir) {
        if(view==null) return;
        // Radio and status are reset first, so a missing report leaves a cleared form.
        view.setRadioChecked(0);
        view.showDvir(DvirStatus.None);
        if(dvir != null) {
            Logger.d(TAG, "renderDvir :: Dvir is detected " + dvir.toString());
            Logger.d(TAG, "renderDvir :: Dvir description " + dvir.getDescription());
            Logger.d(TAG, "renderDvir :: sign " + dvir.getDriverSign().getSign());
            if(!TextUtils.isEmpty(dvir.getDriverSign().getSign())) {
                driverSign = dvir.getDriverSign().getSign();
            }
            if(!TextUtils.isEmpty(dvir.getDescription())) {
                description = dvir.getDescription();
            }
            view.renderDvirLocation(dvir.getLocation());
            // The stored time is UTC; it is shown and kept in the home terminal zone, and a later
            // save converts it back to UTC.
            view.renderDvirTime(dvir.getTime().withZone(DateTimeUtil.getHomeTerminalTimeZone()));
            dateTime = dvir.getTime().withZone(DateTimeUtil.getHomeTerminalTimeZone());
            Logger.d(TAG, "renderDvir :: report time is " + dateTime);
            if(!TextUtils.isEmpty(dvir.getMechanicSign().getSign())) {
                mechanicSign = dvir.getMechanicSign().getSign();
            }
            DvirStatus dvirStatus = dvir.getStatus();
            view.showDvir(dvirStatus);
            // None and Fixed map to radio value 1 and NotFixed to -1, while WorkOnIt keeps the
            // reset value 0.
            if (dvirStatus == DvirStatus.None || dvirStatus == DvirStatus.Fixed) {
                view.setRadioChecked(1);
            } else if (dvirStatus == DvirStatus.NotFixed) {
                view.setRadioChecked(-1);
                // A NotFixed report that the driver has already signed gets its driver-sign button
                // disabled.
                if(!TextUtils.isEmpty(dvir.getDriverSign().getSign())) {
                    view.onButtonDriverSignDisable();
                }
            }
        } else {
            view.showDvir(DvirStatus.None);
            // With no report, today's date uses the current home time, and any other selected date
            // is used as it is.
            dateTime = TextUtils.equals(App.getSelectedDate().toString("yyyy-MM-dd"),
                    DateTimeUtil.homeTimeNow().toString("yyyy-MM-dd")) ?
                    DateTimeUtil.homeTimeNow() : App.getSelectedDate();
        }
    }

    private void createNewDvir() {
        Logger.d(TAG, "CreateNew :: start");
        if(view==null) return;
        isNewDvir = true;
        view.showDvir(DvirStatus.None);

        // Location is looked up only when the selected date is today. Any other date keeps that
        // date with the current home clock time; for example, at 14:05:30 now, the report is timed
        // 14:05:30 on the selected date.
        if(TextUtils.equals(App.getSelectedDate().toString("yyyy-MM-dd"),
                DateTimeUtil.homeTimeNow().toString("yyyy-MM-dd"))) {
            view.findLocation();
            dateTime = DateTimeUtil.homeTimeNow();
        } else {
            dateTime = App.getSelectedDate()
                    .withHourOfDay(DateTimeUtil.homeTimeNow().getHourOfDay())
                    .withMinuteOfHour(DateTimeUtil.homeTimeNow().getMinuteOfHour())
                    .withSecondOfMinute(DateTimeUtil.homeTimeNow().getSecondOfMinute());

        }
        view.renderDvirTime(dateTime);
    }

    private void saveAndPostReport(@Nullable String description, EldDatabase eldDatabase) {
        Logger.d(TAG, "saveAndPostReport :: status " + status + "| dedescriptionsc: " + description );
        if(view==null) return;
        DVIR dvir = createVehicleReport(description);
        // NotFixed needs a driver signature on the built report, which may come from this session
        // or from the loaded report.
        if(status == DvirStatus.NotFixed) {
            String pcSign = dvir.getDriverSign().getSign();
            if(TextUtils.isEmpty(pcSign)) {
                view.showToast(R.string.no_driver_sign);
                return;
            }
        }
        view.setProgressVisible(true);
        // Progress stays visible until the save callback, and the view is checked again there
        // because it may have been destroyed in the meantime.
        EventsManager.saveDvir(dvir, eldDatabase, saved -> {
            if(view != null) {
                view.setProgressVisible(false);
                view.onDvirReported(isNewDvir);
            }
        });
    }
}
