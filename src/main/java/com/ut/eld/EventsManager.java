/*
 * Static helpers that persist driver events and hand them to SyncService. DVIRs and telematics are
 * written to Realm on background threads, and then a sync is started for their item type. logoff
 * chains a location fetch with the logoff itself, app invalidation and clearing of HOS data.
 * bitmapToBase64 turns an image into a single-line Base64 PNG string, and log writes formatted
 * lines tagged with the thread id to the file log.
 */
package com.ut.eld;

import android.graphics.Bitmap;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ut.eld.api.model.DVIR;
import com.ut.eld.api.model.ELDLocation;
import com.ut.eld.api.model.Telematic;
import com.ut.eld.data.UserData;
import com.ut.eld.data.db.DBManager;
import com.ut.eld.data.repository.EldEventsRepo;
import com.ut.eld.data.repository.LogOffRepo;
import com.ut.eld.services.SyncService;
import com.ut.eld.shared.Logger;
import com.ut.eld.shared.time.TimeChecker;
import com.ut.eld.threading.AppExecutors;
import com.ut.eld.threading.BackgroundTask;
import com.ut.eld.threading.LocationFetchTask;
import com.ut.eld.view.chat.core.room.EldDatabase;

import io.realm.Realm;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.joda.time.DateTime;

public class EventsManager {
    private static final String TAG = "EventsManager";

    @NonNull
    public static String bitmapToBase64(@Nullable Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 is ignored by the encoder.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        try {
            byteArrayOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Base64.DEFAULT wraps its output with newlines; removing them yields one continuous
        // string.
        return Base64.encodeToString(byteArray, Base64.DEFAULT).replaceAll("\n", "");
    }

    static void log(@NonNull String text, @Nullable Object... args) {
        // text is a format pattern filled from args; the calling thread's id prefixes each line so
        // that steps on different threads can be told apart.
        Logger.logToFileNew("EventsManager", "[ " + Thread.currentThread().getId() + " ] " + String.format(text, args));
    }

    /**
     * Fetches a location, then in this order: logs and syncs a duty status event (only when a type
     * is given), logs off through LogOffRepo (which sends no note or comment), invalidates app
     * state and clears the HOS table. The fix, possibly null, is passed to onResult.
     */
    public static void logoff(@Nullable EldEventType eldEventType, String note, String comment, App ctx, @NonNull BackgroundTask.Callback<ELDLocation> onResult) {
        log("[LOGOFF] :: start");
        // The lambda runs once the fix is fetched, and what it returns is handed to onResult.
        new LocationFetchTask<>(false, (ELDLocation location, DateTime time) -> {
            log("[LOGOFF] :: got location " + location);
            if (eldEventType != null) {
                EldEventsRepo.INSTANCE.logDutyStatusEvent(ctx, eldEventType, location, "");
                EldEventsRepo.INSTANCE.syncDutyStatusEvents(ctx.database);
            }
            // LogOffRepo sends the logoff with its own fix, odometer and engine hours; this is
            // already a background thread, so it is waited for here.
            try {
                BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                        (scope, continuation) -> LogOffRepo.INSTANCE.logOff(ctx, ctx.getLocationUseCase, continuation));
            } catch (InterruptedException e) {
                log("[LOGOFF] :: interrupted");
            }
            App.getInstance().invalidate();
            // The HOS table is cleared after invalidate, through the App passed in as ctx.
            ctx.database.hosDao().clear();
            log("[LOGOFF] :: invalidated");
            return location;
        }, onResult);
    }

    public static void saveDvir(DVIR dvir, EldDatabase eldDB, BackgroundTask.Callback<Boolean> callback) {
        // When the device time is judged wrong, nothing is saved or synced and the callback is not
        // called.
        if (!TimeChecker.Companion.isTimeOkay()) {
            return;
        }

        AppExecutors.INSTANCE.getDiskIO().execute(() -> {
            Logger.d("DVIR:", "saveDvir :: start");
            // save to DB

            try (Realm realm = Realm.getDefaultInstance()) {
                DBManager.getInstance().saveOrUpdateDvir(realm, dvir);

                // next recalculate for new saved DVIR
                if (UserData.INSTANCE.getSelectedDayHos() != null) {
                    UserData.INSTANCE.getSelectedDayHos().recalculate(eldDB, realm);
                }
            }

            // sync service will do his work
            startSync(SyncService.EldSyncItem.Dvir);
            Logger.d("DVIR:", "saveDvir :: done...");

            // The callback runs on the main thread and gets TRUE whenever this point is reached.
            AppExecutors.INSTANCE.getMainThread().execute(() -> callback.onPostExecute(Boolean.TRUE));
        });
    }

    public static void saveTelematic(Telematic telematic) {
        // The task has no callback, so the caller learns nothing of the outcome.
        new BackgroundTask<>(() -> {
            Realm realm = null;
            try {
                realm = Realm.getDefaultInstance();
                // Insert or update happens in one transaction; the sync starts only if the
                // transaction completes, because an exception skips the rest of the try block.
                realm.executeTransaction(r -> r.copyToRealmOrUpdate(telematic));
                Logger.logToFileTelematics("[" + TAG + "] :: [TELEMATIC_SYNC] :: SAVED :: telematic");
                startSync(SyncService.EldSyncItem.Telematic);
            } finally {
                // realm stays null if getDefaultInstance threw, so there is nothing to close in
                // that case.
                if (realm != null) {
                    realm.close();
                }
            }
            return null;
        }, null);
    }

    // starts syncing the given item
    private static void startSync(@NonNull SyncService.EldSyncItem item) {
        SyncService.start(App.getInstance(), item);
    }
}
