/*
 * Blocking screen shown when the device time is judged wrong. launch starts it from the
 * application context unless it is already open, and back presses are ignored. Its button opens
 * the system date settings. On return, if automatic time is on, the screen finishes, first opening
 * ConfigureTimeActivity when TimeChecker still reports a GPS/device time difference. Each resume
 * also finishes it when time is automatic and no difference is reported.
 */
package com.ut.eld;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.ut.eld.shared.Logger;
import com.ut.eld.shared.time.TimeChecker;
import com.ut.eld.view.ConfigureTimeActivity;

public class TimeIsIncorrectActivity extends AppCompatActivity {
    private static final int RC_TIME_CHANGE = 185;
    private static final String TAG = "TimeIsIncorrectActivity";


    /**
     * Static, so launch can read it without an instance; it is set in onCreate and cleared in
     * onDestroy or on the settings return.
     */
    public static boolean isLaunched;

    private void checkTime() {
        if (TimeChecker.Companion.isTimeAutomatic(this) && !TimeChecker.Companion.isGpsTimeAndDeviceTimeDifference()) {
            finish();
        }
    }

    public static void launch() {
        if (!isLaunched) {
            App app = App.getInstance();
            // Also skips the launch when the current activity already has this class's simple
            // name.
            if (!TextUtils.equals(app.activitiesLifecycleListener.getCurrentActivityName(), TimeIsIncorrectActivity.class.getSimpleName())) {
                Intent launchTimeIsIncorrectIntent = new Intent(app, TimeIsIncorrectActivity.class);
                // Starting from the application context needs NEW_TASK, because there is no
                // calling activity task.
                launchTimeIsIncorrectIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                app.startActivity(launchTimeIsIncorrectIntent);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d(TAG, "onActivityResult :: " + resultCode);
        // auto is already
        if (TimeChecker.Companion.isTimeAutomatic(this)) {
            if (TimeChecker.Companion.isGpsTimeAndDeviceTimeDifference()) {
                ConfigureTimeActivity.Companion.launch(this);
            }

            isLaunched = false;
            finish();
        }
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isLaunched = true;
        setContentView(R.layout.activity_time_is_incorrect);

        TextView descriptionTv = findViewById(R.id.tv_description);
        descriptionTv.setText(Html.fromHtml(getString(R.string.time_incorrect_msg, getString(R.string.app_name))));
        View autoDateTimeClick = findViewById(R.id.auto_datetime_click);
        autoDateTimeClick.setOnClickListener(v -> {
            Intent turnOnAutoTimeSettingsIntent = new Intent(Settings.ACTION_DATE_SETTINGS);
            startActivityForResult(turnOnAutoTimeSettingsIntent, RC_TIME_CHANGE);
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isLaunched = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        checkTime();
    }
}
