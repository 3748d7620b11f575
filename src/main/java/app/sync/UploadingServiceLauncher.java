/*
 * Thin wrappers that start UploadingService with intent extras selecting its mode, and that pass
 * status queries on to its static methods.
 */
package app.sync;

import android.content.Context;
import android.content.Intent;

import com.ut.eld.gpstab.service.UploadingService;

public class UploadingServiceLauncher {

    /**
     * Sends an intent that carries only the mode; if the service is already running, Android
     * delivers the new intent to that instance instead of starting a second one.
     */
    public static void startUpload(final Context context) {
        final Intent intent = new Intent(context, UploadingService.class);
        // MODE_FORCE_SYNC is the plain upload and MODE_REGULAR is the paper-scan upload.
        intent.putExtra(UploadingService.ARG_MODE, UploadingService.MODE_FORCE_SYNC);
        context.startService(intent);
    }

    public static boolean hasPendingUploads() {
        return UploadingService.hasPendingFiles();
    }

    public static boolean isUploadRunning() {
        return UploadingService.isRunning();
    }

    /**
     * Passes the file path under ARG_FILE_NAME together with the regular mode.
     */
    public static void startPaperScanUpload(final Context context, final String filePath, final boolean uploadToServer) {
        final Intent intent = new Intent(context, UploadingService.class);
        intent.putExtra(UploadingService.ARG_MODE, UploadingService.MODE_REGULAR);
        // The uploadToServer flag travels under the ARG_IS_PAPER_SCAN key.
        intent.putExtra(UploadingService.ARG_IS_PAPER_SCAN, uploadToServer);
        intent.putExtra(UploadingService.ARG_FILE_NAME, filePath);
        context.startService(intent);
    }
}
