package app.sync;

import android.content.Context;
import android.content.Intent;

import com.ut.eld.gpstab.service.UploadingService;

public class UploadingServiceLauncher {

    public static void startUpload(final Context context) {
        final Intent intent = new Intent(context, UploadingService.class);
        // Mode 2 is the plain upload and mode 1 is the paper-scan upload. Both values must match
        // what UploadingService reads.
        intent.putExtra("arg_mode", 2);
        context.startService(intent);
    }

    public static boolean isUploadActive() {
        return UploadingService.hasPendingFiles();
    }

    public static boolean isUploadPaused() {
        return UploadingService.isRunning();
    }

    public static void startPaperScanUpload(final Context context, final String filePath, final boolean uploadToServer) {
        final Intent intent = new Intent(context, UploadingService.class);
        intent.putExtra("arg_mode", 1);
        // The uploadToServer flag travels under the arg_is_paper_scan key.
        intent.putExtra("arg_is_paper_scan", uploadToServer);
        intent.putExtra("arg_file_name", filePath);
        context.startService(intent);
    }
}
