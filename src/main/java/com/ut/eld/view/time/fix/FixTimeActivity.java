/*
 * Shows a screen that refreshes the stored UTC time reference and then closes itself. With a
 * network it fetches server time on a background task. Without one it runs a location fetch and
 * ignores the result. Both paths end in fixTimeDone. The static isLaunched flag stops launch from
 * opening a second copy until fixTimeDone resets it.
 */
package com.ut.eld.view.time.fix;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.appcompat.app.AppCompatActivity;

import com.ut.eld.App;
import com.ut.eld.R;
import com.ut.eld.api.RetrofitManager;
import com.ut.eld.api.model.TimeResponse;
import com.ut.eld.shared.Pref;
import com.ut.eld.shared.UrlHelper;
import com.ut.eld.threading.LocationFetchTask;
import com.ut.eld.threading.BackgroundTask;

public class FixTimeActivity extends AppCompatActivity {

    /**
     * Process-wide flag, set by launch and cleared only in fixTimeDone.
     */
    public static boolean isLaunched;

    public static void launch() {
        if (!isLaunched) {
            isLaunched = true;
            final Context context = App.getInstance();
            Intent intent = new Intent(context, FixTimeActivity.class);
            // NEW_TASK is required because the start comes from the application context, not an
            // activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // do nothing
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fix_time);
        if (App.getInstance().isNetworkAvailable()) {
            new BackgroundTask<>(this::getTime, ignore -> fixTimeDone());
        } else {
            // The callback returns null and discards the location, so this path only waits for the
            // fetch to finish.
            new LocationFetchTask<>(false, true, ((locEl, ignore) -> null), ignore -> fixTimeDone());
        }
    }

    private void fixTimeDone() {
        finish();
        isLaunched = false;
    }

    @WorkerThread
    private boolean getTime() {
        boolean isSuccess = false;
        try {
            retrofit2.Response<TimeResponse> timeRequestResponse = RetrofitManager.getApi()
                    .getTime(UrlHelper.Companion.getApiUrl().replaceAll("eld/", "info/time"))
                    .execute();
            final TimeResponse response = timeRequestResponse.body();
            // A null body or null time leaves the stored time unchanged; either way the boolean
            // result is ignored and the screen still closes.
            if (response != null && response.time != null) {
                setLocationTime(response.time);
                isSuccess = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    private void setLocationTime(long time) {
        // Stores the server time together with the moment it was retrieved.
        Pref.setKeyUtcLocationTimestamp(time);
        Pref.saveLocationRetrievedAt();
    }

}
