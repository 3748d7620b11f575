/*
 * Base activity that gets a device location for subclasses. getLocation checks the system location
 * mode, asks for permission through PermissionHelper and starts a LocationFetchTask. Each result
 * reaches the onLocation hook unless the activity is already destroyed. When location is off,
 * enableLocation asks Play services to check settings and shows the system resolution dialog; its
 * outcome comes back through onActivityResult and either retries getLocation or calls
 * onLocationDisabled. A denied permission or a rationale shows a dialog that can open the app's
 * settings page, and the isAppOpenedSettings flag makes the next onResume retry once fine location
 * is held.
 */
package com.ut.eld;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.ut.eld.api.model.ELDLocation;
import com.ut.eld.shared.PermissionHelper;
import com.ut.eld.threading.LocationFetchTask;

import org.joda.time.DateTime;

import vitaliy.gerasymchuk.base.shared.DialogUtil;
import vitaliy.gerasymchuk.base.shared.Logger;

/**
 * Subclasses override the three empty hooks to react to a fix, to location being refused or off,
 * and to a device without GPS.
 */
public abstract class AbsLocationActivity extends vitaliy.gerasymchuk.base.abs_activities.AbsPermissionActivity {
    /**
     * Request code passed to startResolutionForResult; onActivityResult acts only on this code.
     */
    private static final int RC_LOCATION_SETTINGS = 1000;

    /**
     * Set just before the app details screen is launched, so the next onResume knows the user is
     * coming back from it; onResume clears it after one check.
     */
    private boolean isAppOpenedSettings;

    /**
     * Reset to false on every resume.
     */
    protected boolean isCheckingLocationSettings;

    /**
     * Most recent fetch task, kept so onDestroy can cancel it; each getLocation call that passes
     * the permission step replaces this reference.
     */
    private LocationFetchTask<ELDLocation> locationThread;

    private void openAppSettings() {
        Logger.i("BASE_VG", "[APP_SETTINGS] :: opening app settings...");
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The package URI makes the settings app open the details page for this app.
        intent.setData(Uri.parse("package:" + getPackageName()));
        // NEW_TASK plus NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings screen out of the
        // back stack and out of the recents list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // Set before launching, so the flag is already true when onResume runs on return.
        isAppOpenedSettings = true;
        startActivity(intent);
    }

    private void showLocationPermissionRationaleDialog() {
        Logger.i("BASE_VG", "[LOCATION_PERMISSION_RATIONALE] :: showing location permission rationale dialog...");
        // The positive button sends the user to the app settings page; the negative button treats
        // the refusal like disabled location.
        DialogUtil.showAlertDialog(this,
                R.string.msg_open_settings_for_location_permission,
                (dialog, which) -> openAppSettings(),
                (dialog, which) -> onLocationDisabled());
    }

    /**
     * No-op hook that receives each fix from the fetch started in getLocation; the fix may be
     * null.
     */
    protected void onLocation(@Nullable ELDLocation location) {
    }

    /**
     * No-op hook, called when the settings resolution is not accepted, when the permission request
     * with code 300 fails, and from the rationale dialog's negative button.
     */
    protected void onLocationDisabled() {
    }

    /**
     * No-op hook; both buttons of the no-GPS dialog call it.
     */
    protected void onNoGpsHardware() {
    }

    public void enableLocation() {
        GoogleApiClient googleApiClient = App.getInstance().getGoogleApiClient();

        // The client is connected only when it is not connected yet; the settings check below is
        // issued right after in either case.
        if (!googleApiClient.isConnected()) {
            googleApiClient.connect();
        } else {
            Logger.d("BASE_VG", "enableLocation :: GoogleApiClient already connected");
        }

        /** Call third party library to enable the location */
        LocationRequest mLocationRequest = LocationRequest.create();
        // One high-accuracy update at a 5000 ms interval (2000 ms fastest) is what the settings
        // check is measured against; this request is not used to receive fixes here.
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(5000);
        mLocationRequest.setFastestInterval(2000);
        mLocationRequest.setNumUpdates(1);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest).setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());

        result.setResultCallback(locationSettingsResult -> {
            final Status status = locationSettingsResult.getStatus();

            // Only RESOLUTION_REQUIRED is acted on; any other status falls to default and nothing
            // further happens, so no fix is fetched from this path.
            switch (status.getStatusCode()) {
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    try {
                        // A device without GPS gets a notice instead of a resolution, and both of
                        // its buttons end in onNoGpsHardware.
                        if (!locationSettingsResult.getLocationSettingsStates().isGpsPresent()) {

                            DialogUtil.showAlertDialog(this,
                                    R.string.settings_no_gps_hardware,
                                    (dialog, which) -> onNoGpsHardware(),
                                    (dialog, which) -> onNoGpsHardware());
                        } else {
                            // Shows the system dialog; the user's choice returns in
                            // onActivityResult under RC_LOCATION_SETTINGS.
                            status.startResolutionForResult(AbsLocationActivity.this, RC_LOCATION_SETTINGS);
                        }

                    } catch (IntentSender.SendIntentException e) {
                        // Ignore the error.
                    }
                    break;
                default:
                    break;
            }
        });
    }

    public void getLocation() {
        // Continuous fetch: passes singleUpdate false.
        getLocation(false);
    }

    @SuppressLint("MissingPermission")
    public void getLocation(boolean singleUpdate) {
        // With location mode off, the permission step is skipped and the settings flow runs
        // instead; a fetch is tried again once the resolution returns RESULT_OK.
        if (isLocationEnabled()) {
            PermissionHelper.Companion.doWithPermissions(this, () -> {
                // passThroughLocation keeps each fix unchanged; the callback drops fixes that
                // arrive after the activity is destroyed, so hooks don't run on a dead activity.
                locationThread = new LocationFetchTask<>(singleUpdate, AbsLocationActivity::passThroughLocation, location2add -> {
                    if (isDestroyed()) {
                        return;
                    }

                    onLocation(location2add);
                });
                // The lambda's function type needs a return value, and null is that value.
                return null;
            });
        } else {
            enableLocation();
        }
    }

    public boolean isLocationEnabled() {
        try {
            // Any mode other than off counts as enabled: for example, LOCATION_MODE_BATTERY_SAVING
            // returns true even though GPS is not used in that mode.
            int locationMode = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE);
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            // A missing setting reads as disabled, which sends getLocation into enableLocation.
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the settings resolution is handled here.
        switch (requestCode) {
            case RC_LOCATION_SETTINGS:
                switch (resultCode) {
                    // RESULT_OK means the user turned location on, so the fetch restarts in
                    // continuous mode; any other code, such as a cancel, is reported as disabled.
                    case RESULT_OK:
                        getLocation();
                        break;
                    default:
                        onLocationDisabled();
                        break;
                }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Null when no fetch was ever started, for example when location was off.
        if (locationThread != null) {
            locationThread.cancel();
        }

        // Dismisses the dialogs DialogUtil shows, so none is left on a finished activity.
        DialogUtil.hideDialogs();
    }

    @Override
    protected void onPermissionRationale(String permission, int requestCode) {
        Logger.i("BASE_VG", "[PERMISSION] :: rationale for " + permission + " and request code " + requestCode);

        // Whatever permission is named, the same location dialog is shown.
        showLocationPermissionRationaleDialog();
    }

    @Override
    protected void onPermissionsDenied(int requestCode) {
        Logger.e("BASE_VG", "[PERMISSION] :: denied for request code " + requestCode);

        // A denial reuses the rationale dialog, which offers the app settings page as the way to
        // grant.
        showLocationPermissionRationaleDialog();
    }


    @Override
    protected void onPermissionsGranted(int requestCode) {
        // Only logs; no fetch starts from here.
        Logger.i("BASE_VG", "[PERMISSION] :: granted ");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 300:
                // The fetch runs only on exactly one granted result: [0] fetches, while an empty
                // array or [-1] takes the else branch, which reports disabled location and also
                // shows the settings dialog.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getLocation();
                } else {
                    onLocationDisabled();
                    showLocationPermissionRationaleDialog();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isCheckingLocationSettings = false;

        // Only a return from the app settings page triggers the retry; the flag is cleared whether
        // or not the permission was granted there, so a later resume won't retry again.
        if (isAppOpenedSettings) {
            if (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {

                // granted already!!
                getLocation();
            }

            isAppOpenedSettings = false;
        }
    }

    /**
     * Mapper given to LocationFetchTask in getLocation: it returns the fix unchanged and ignores
     * the time.
     */
    static ELDLocation passThroughLocation(ELDLocation loc, DateTime time) {
        return loc;
    }
}
