package com.ut.eld.services;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ut.eld.rules.HosService;
import com.ut.eld.shared.Logger;

/**
 * Tells the screens about adapter record retrieval and unidentified-driving processing (local
 * broadcasts on the device state action, read by AbsActivity), and asks for HOS recalculation.
 */
public final class ServiceController {
    private static final String TAG = "ServiceController";
    private static final String ACTION_DEVICE_STATE = "com.ut.eld.action.device.state";
    private static final String ARG_RETRIEVAL_STATUS = "com.ut.eld.has.eld.retrieval.status";
    private static final String ARG_RECORDS_PUBLISHED = "ARG_ELD_RECORDS_PUBLISHED";
    private static final String ARG_RECORDS_PROGRESS = "com.ut.eld.eld.records.progress";
    private static final String ARG_RECORDS_PROCESSED = "com.ut.eld.eld.records.processed";

    private ServiceController() {
    }

    private static void send(@NonNull Context context, @NonNull Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private static void sendRetrievalStatus(@NonNull Context context, boolean retrieving) {
        Intent intent = new Intent(ACTION_DEVICE_STATE);
        intent.putExtra(ARG_RETRIEVAL_STATUS, retrieving);
        send(context, intent);
    }

    public static void notifyRecordsRetrievalStarted(@NonNull Context context) {
        Logger.logToFileDriving(TAG, "records retrieval started");
        sendRetrievalStatus(context, true);
    }

    public static void notifyRecordsRetrievalFinished(@NonNull Context context) {
        Logger.logToFileDriving(TAG, "records retrieval finished");
        sendRetrievalStatus(context, false);
    }

    public static void notifyRecordsRetrievalStopped(@NonNull Context context) {
        Logger.logToFileDriving(TAG, "records retrieval stopped");
        sendRetrievalStatus(context, false);
    }

    public static void notifyRecordsProgress(@NonNull Context context, int percents, int processedRecords) {
        Intent intent = new Intent(ACTION_DEVICE_STATE);
        intent.putExtra(ARG_RECORDS_PROGRESS, percents);
        intent.putExtra(ARG_RECORDS_PROCESSED, processedRecords);
        send(context, intent);
    }

    /**
     * The unidentified-driving records of the last batch were handed on.
     */
    public static void onEventsProcessed(@NonNull Context context) {
        Intent intent = new Intent(ACTION_DEVICE_STATE);
        intent.putExtra(ARG_RECORDS_PUBLISHED, true);
        send(context, intent);
    }

    /**
     * The last batch held no unidentified driving: the retrieval dialog is closed.
     */
    public static void onNoEvents(@NonNull Context context) {
        sendRetrievalStatus(context, false);
    }

    /**
     * HOS for today, or for every day when the home-time day has just rolled over.
     */
    public static void refresh(@NonNull Context context, boolean force) {
        HosService.Companion.startForAll(context, force);
    }
}
