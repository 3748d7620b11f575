/*
 * An IntentService that uploads scanned paperwork and order files from two local directories, one
 * intent at a time on its worker thread. Each start command first posts a foreground notification
 * and sets the running flag. In regular mode the named file is tried first. After that, both modes
 * sync whole directories: paperwork first, and orders only when every paperwork file went up. Each
 * file is sent through TrackerApi with progress shown in the notification. A file the server
 * accepts is deleted. Outcomes are toasted on the main thread, and most server rejections are
 * stored as the last error. Within a directory, the first failed file stops the rest.
 */
package com.ut.eld.gpstab.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.ut.eld.R;
import com.ut.eld.shared.EldFileManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Date;
import java.util.Locale;

import api.XmlHttpClient.XmlStatus;
import api.TrackerApi;
import api.TrackerApi.IdResponse;
import api.ApiModels.ApiResult;
import api.ApiModels.ApiStatus;
import api.ApiModels.ProgressListener;

import app.log.TtLogger;
import app.notification.ForegroundServiceNotifications;
import app.util.PreferenceStore;

public class UploadingService extends IntentService {

    /**
     * Mode values read from the ARG_MODE extra; any other value, including a missing extra read as
     * 0, ends handling without a sync.
     */
    public static final int MODE_REGULAR = 1;
    public static final int MODE_FORCE_SYNC = 2;
    public static final String ARG_MODE = "arg_mode";
    public static final String ARG_IS_PAPER_SCAN = "arg_is_paper_scan";
    public static final String ARG_FILE_NAME = "arg_file_name";
    /**
     * One id is shared by the foreground notification and every progress and completion update, so
     * each update replaces the previous one.
     */
    private static final int NOTIFICATION_ID = 234;
    /**
     * Set true by each start command and false in onDestroy; isRunning exposes it to other code.
     */
    private static volatile boolean running = false;

    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    public UploadingService() {
        super(UploadingService.class.getSimpleName());
    }

    /**
     * A null result is counted as zero files by countFiles and is skipped by syncDirectory.
     */
    private File getDirectoryByType(DocumentType type) {
        switch (type) {
            case Paperwork:
                return EldFileManager.INSTANCE.getDocumentsDir();
            case Order:
                return EldFileManager.INSTANCE.getOrdersDir();
            default:
                TtLogger.error(String.format("getDirectoryByDocumentType :: no directory for type '%s'", type));
                return null;
        }
    }

    private static int countFiles(File directory) {
        if (directory == null) {
            return 0;
        }
        // listFiles returns null when the path is not a readable directory, which counts as 0;
        // every entry is counted, including subdirectories.
        File[] files = directory.listFiles();
        return files == null ? 0 : files.length;
    }

    /**
     * True when either directory holds at least one entry, so the caller can decide whether a sync
     * is worth starting.
     */
    public static boolean hasPendingFiles() {
        EldFileManager fileManager = EldFileManager.INSTANCE;

        return countFiles(fileManager.getDocumentsDir()) > 0 || countFiles(fileManager.getOrdersDir()) > 0;
    }

    public static boolean isRunning() {
        return running;
    }

    private void cancelNotificationAndStop() {
        notificationManager.cancel(NOTIFICATION_ID);
        this.stopSelf();
    }

    private void showToast(int textResourceId) {
        String message = getResources().getString(textResourceId);
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    private void updateProgress(int current, int total) {
        // Integer percent: 3 of 8 gives 300 / 8 = 37; a total of 0 gives 0 rather than dividing by
        // zero.
        int currentPercents = total > 0 ? (current * 100 / total) : 0;
        updateNotificationProgress(currentPercents);
        TtLogger.debug("progress :: currentPercents "+currentPercents);
    }

    private void showCompletion(int textResourceId) {
        String message = getResources().getString(textResourceId);
        notificationBuilder.setContentText(message);
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
        // The completion text stays for 3000 ms before the notification is cancelled. The service
        // stops itself once its intent queue is empty. The delay runs on the main looper.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> notificationManager.cancel(NOTIFICATION_ID), 3000);
    }

    private void updateNotificationProgress(int progress) {
        setNotificationText(R.string.upload_service_message);
        // A determinate bar with a fixed maximum of 100 matches the percent computed in
        // updateProgress.
        notificationBuilder.setProgress(100, progress, false);
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }

    private void showToastOnMainThread(int resourceId) {
        // Toasts need a looper thread, and onHandleIntent runs on the worker thread, so the toast
        // is posted to the main looper.
        new Handler(Looper.getMainLooper()).post(() -> showToast(resourceId));
    }

    private void setNotificationText(int textId) {
        String message = getResources().getString(textId);
        notificationBuilder.setContentText(message);
    }

    enum DocumentType {
        Paperwork, Order
    }

    /**
     * It should be called only internally from other non-main thread
     */
    private void syncFiles() {
        TtLogger.debug("syncFiles :: start");
        if (PreferenceStore.hasActivePhoneNumber(getApplicationContext())) {
            // sync paperworks
            boolean paperworkSuccessful = syncDirectory(DocumentType.Paperwork);
            if (paperworkSuccessful) {
                syncDirectory(DocumentType.Order);
            }
        } else {
            TtLogger.warn("syncFiles :: SKIP! No valid phone number");
        }

    }

    private boolean syncDirectory(DocumentType type) {
        // Starts as true, so a missing directory or one with no files counts as success and lets
        // the orders sync run.
        boolean success=true;
        final File directory = getDirectoryByType(type);
        if (directory != null) {
            String directoryName = directory.getAbsolutePath();
            int files = countFiles(directory);
            if (files > 0) {
                TtLogger.debug(String.format(Locale.US,
                    "syncFiles :: '%s' contains %d files to sync", directoryName, files));
                success = uploadDirectory(directory, type);
            } else {
                TtLogger.debug(String.format("syncFiles :: '%s' no files to sync", directoryName));
            }
        }
        return success;
    }

    /**
     * Returns true only when the server answers Ok and the file is deleted. Every other path
     * returns false: a missing file or a failed delete throws inside the try and is only logged,
     * and failed requests and rejected codes fall through to the final return.
     */
    private boolean uploadFile(File file, DocumentType type) {
        final String logTag = "uploadFiles :: ";
        TtLogger.debug(String.format("uploadFiles :: try to upload file %s", file.getAbsolutePath()));
        try {
            if (file.exists()) {
                String phoneNumber = PreferenceStore.getPhoneNumber(getApplicationContext());

                // Upload progress from the API call drives the notification bar through
                // updateProgress.
                ProgressListener listener = this::updateProgress;

                // The file's last modification time is sent as the document date.
                final Date documentDate = new Date(file.lastModified());

                final ApiResult result;

                switch (type) {
                    case Paperwork:
                        result = TrackerApi.putPaperwork(UploadingService.this,
                            phoneNumber,
                            documentDate,
                            file,
                            listener);
                        break;
                    case Order:
                        result = TrackerApi.putOrder(UploadingService.this,
                            phoneNumber,
                            documentDate,
                            file,
                            listener);

                        break;
                    default:
                        throw new IllegalArgumentException("unknown document type");
                }

                if (result.getStatus() == ApiStatus.OK) {
                    // An OK result is treated as an IdResponse so its XML status code can be read.
                    final IdResponse parsedResult = (IdResponse) result;
                    final XmlStatus code = parsedResult.getCode();

                    TtLogger.info(String.format("uploadFiles :: code: %s", code.toString()));

                    if (code == XmlStatus.Ok) {
                        TtLogger.info(String.format("uploadFiles :: success: %s", file.getAbsolutePath()));
                        switch (type) {
                            case Paperwork:
                                showToastOnMainThread(R.string.scan_upload_success);
                                break;
                            case Order:
                                showToastOnMainThread(R.string.order_upload_success);
                                break;
                        }
                        showCompletion(R.string.upload_service_completed);
                        // The file is removed only after the server accepts it, so the next
                        // directory sync does not send it again.
                        boolean deleted = file.delete();
                        if(!deleted)
                        {
                            throw new RuntimeException("cannot delete file: "+file.getAbsolutePath());
                        }
                        else
                        {
                            return true;
                        }
                    } else if (code != XmlStatus.WrongParameters) {
                        TtLogger.info(String.format("uploadFiles :: FAILED!!! : %s", file.getAbsolutePath()));
                        String message;
                        switch (code) {
                            case UserNotFound:
                                message = getResources().getString(R.string.phone_number_user_not_found_text);
                                break;
                            case UserNotActivated:
                                message = getResources().getString(R.string.phone_number_user_not_activated_text);
                                break;
                            case UnitDisabled:
                                message = getResources().getString(R.string.phone_number_unit_disabled_text);
                                break;
                            case UserDisabled:
                                message = getResources().getString(R.string.phone_number_user_disabled_text);
                                break;
                            default:
                                message = getResources().getString(R.string.upload_service_error);
                        }
                        TtLogger.info("[WRITER_WARNING] Set last error: " + message);
                        // The mapped message is kept in PreferenceStore so it outlives this
                        // service run.
                        PreferenceStore.saveLastError(getApplicationContext(), message);
                    } else {
                        TtLogger.warn(logTag + "Wrong parameters error");
                    }
                } else {
                    TtLogger.warn(logTag + "Request error: " + result.getMessage());
                }
            } else {
                throw new FileNotFoundException(String.format("file is not found: %s", file.getAbsolutePath()));
            }
        } catch (Exception e) {
            TtLogger.error(logTag + "FATAL ERROR: " + e);
        }
        return false;
    }

    private boolean uploadDirectory(File directory, UploadingService.DocumentType type) {
        TtLogger.debug(String.format("uploadFiles :: start... %s", type.toString()));

        // Files go up in whatever order listFiles returns them, and the first failure leaves the
        // remaining files for a later sync.
        final File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                Log.d("UploadingService", "uploadFiles: file "+file.getName()+" size "+file.length());
                if (!uploadFile(file, type))
                    return false;
            }
        }
        return true;
    }

    public void initNotification() {
        this.notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Called on every start command; the builder kept here is reused by all later progress and
        // completion updates.
        this.notificationBuilder = ForegroundServiceNotifications.startForegroundNotification(this,
            R.string.upload_service_title, NOTIFICATION_ID);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        running = false;
        TtLogger.debug("onDestroy :: destroyed");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        TtLogger.debug("onHandleIntent :: start");
        if (intent != null) {
            // getInt returns 0 when the mode is absent, which reaches the default branch and
            // returns without syncing.
            int mode = intent.getExtras().getInt(ARG_MODE);
            switch (mode) {
                case MODE_FORCE_SYNC:
                    TtLogger.debug("onHandleIntent :: launching MODE_FORCE_SYNC");
                    break;
                case MODE_REGULAR:
                    TtLogger.debug("onHandleIntent :: launching MODE_REGULAR");
                    String fileName = intent.getStringExtra(ARG_FILE_NAME);
                    final DocumentType type;
                    // A missing flag defaults to true, so the file is treated as paperwork.
                    boolean isPaperScan = intent.getBooleanExtra(ARG_IS_PAPER_SCAN, true);
                    if (isPaperScan) {
                        type = DocumentType.Paperwork;
                    } else {
                        type = DocumentType.Order;
                    }
                    // The named file is looked up inside the directory for its document type.
                    final File file = new File(getDirectoryByType(type), fileName);
                    if (PreferenceStore.hasActivePhoneNumber(getApplicationContext())) {

                        // try to upload exact file on start
                        // sync whole folders regardless on result of the file-specify upload
                        uploadFile(file, type);
                    } else {
                        TtLogger.warn("uploadFile :: SKIP! No valid phone number");
                    }
                    break;
                default:
                    return;
            }

            // Reached in both modes; in force-sync mode it is the only upload step.
            syncFiles();

        } else {
            TtLogger.warn("onHandleIntent :: no intent!");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        TtLogger.debug("onStartCommand :: starting UploadingService");
        // onStartCommand runs on the main thread before the intent is queued, so the notification
        // and builder exist before onHandleIntent updates them.
        initNotification();
        running = true;
        return super.onStartCommand(intent, flags, startId);
    }
}
