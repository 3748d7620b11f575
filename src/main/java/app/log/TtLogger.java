/*
 * Static logging helpers that prefix each message with the calling thread's id, write it to
 * Android logcat under one shared tag at the chosen priority, and pass the same text to the shared
 * file tracker, which gets no level marker.
 */
package app.log;

import android.util.Log;

import com.ut.eld.shared.Logger;

import java.util.Locale;

public class TtLogger {
    private static final String TAG = "[TT]";
    /**
     * Thread id fills %d and the message fills %s, so thread 42 logging "start" gives "[42]
     * start".
     */
    private static final String FORMAT = "[%d] %s";

    public static void info(String message) {
        message = formatMessage(message);
        Log.i(TAG, message);
        Logger.logToFileTracker(message);
    }

    public static void warn(String message) {
        message = formatMessage(message);
        Log.w(TAG, message);
        Logger.logToFileTracker(message);
    }

    public static void debug(String message) {
        message = formatMessage(message);
        Log.d(TAG, message);
        Logger.logToFileTracker(message);
    }

    public static void error(String message) {
        message = formatMessage(message);
        Log.e(TAG, message);
        Logger.logToFileTracker(message);
    }

    // Prefixes the message with the id of the calling thread.
    private static String formatMessage(String message) {
        // Locale.US keeps the thread id in ASCII digits whatever the device locale.
        return String.format(Locale.US, FORMAT, Thread.currentThread().getId(), message);
    }

    public static void logStackTrace(Exception e) {
        StringBuilder builder = new StringBuilder();
        StackTraceElement[] traces = e.getStackTrace();
        if (traces == null) {
            return;
        }

        // Each frame becomes a "\tat frame" line; the exception's own type and message are not
        // added.
        for (StackTraceElement trace : traces) {
            builder.append("\tat ");
            builder.append(trace.toString());
            builder.append("\n");
        }

        // The thread prefix is applied once to the whole block, so only the first frame line
        // carries it.
        String message = formatMessage(builder.toString());
        Log.e(TAG, message);
        Logger.logToFileTracker(message);
    }
}
