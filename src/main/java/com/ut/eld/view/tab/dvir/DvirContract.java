/*
 * Defines how the DVIR screen and its presenter talk to each other. The View side renders
 * progress, vehicle, status, time, location and signature state, and also answers queries about
 * the form, such as whether a radio button is selected and what the description, time and location
 * are. The Presenter side takes user events such as radio, button and time edits, plus signing,
 * saving and skipping. Calls that touch storage take an EldDatabase from the caller.
 * onResume(View) is where the presenter is handed its view.
 */
package com.ut.eld.view.tab.dvir;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.ut.eld.api.model.ELDLocation;
import com.ut.eld.view.BasePresenter;
import com.ut.eld.view.chat.core.room.EldDatabase;
import com.ut.eld.view.tab.dvir.data.DvirStatus;
import com.ut.eld.view.vehicle.data.model.VehicleToConfirm;

import org.joda.time.DateTime;

public interface DvirContract {

    /**
     * The presenter drives the screen through these methods.
     */
    interface View {
        void setProgressVisible(boolean visible);

        void onDvirReported(boolean driverSign);

        void showToast(@NonNull String text);

        void showToast(@StringRes int res);

        void setDescriptionContainerVisible(boolean visibility);

        void showVehicle(@Nullable String number);

        void showDvir(@NonNull DvirStatus status);

        void renderDvirLocation(String description);

        void showTimePiker(DateTime defaultTime);

        void setButtonsText(@StringRes int btnLeft, @StringRes int btnRight);

        void setSigVisible(boolean visible);

        void setRadioChecked(int radioButtonId);

        void getDriverSign(@NonNull DvirStatus status);

        void getMechSign(@NonNull DvirStatus status);

        /**
         * Unlike the render methods above, these return the form's current state to the caller.
         */
        boolean hasRadioSelected();

        boolean isDescriptionVisible();

        @Nullable
        String getDescription();

        void showSkipMechanicSignDialog(DvirStatus status, String description);

        void renderDvirTime(DateTime dvirTime);

        @Nullable
        String getDvirLocation();

        @Nullable
        DateTime getDvirTime();

        void onButtonDriverSignDisable();

        void findLocation();

        void onCancelClick();

        void invalidateViews();
    }

    /**
     * Each storage-related call receives its EldDatabase as an argument from the caller.
     */
    interface Presenter extends BasePresenter {
        void leftRadioChecked(@StringRes int id, EldDatabase mRealm);

        void rightRadioChecked(@StringRes int id, EldDatabase mRealm);

        void setVehicle(@Nullable VehicleToConfirm dvirVehicle);

        void leftButtonClicked(@StringRes int id, EldDatabase mRealm);

        void rightButtonClicked(@StringRes int id);

        void onTimeEditClicked();

        void onTimeEdited(DateTime dvirTime);

        void driverSign(@NonNull String dvirLocation, @NonNull DvirStatus status, EldDatabase mRealm);

        void mechanicSign(@NonNull String dvirLocation, @NonNull DvirStatus status, EldDatabase mRealm);

        void saveReport(@NonNull DvirStatus status, @Nullable String dvirLocation, EldDatabase mRealm);

        void skipSign(DvirStatus status, String description, boolean isDriverMode, EldDatabase realm);

        void onResume(View view);

        void onLocation(ELDLocation eldLocation);
    }
}
