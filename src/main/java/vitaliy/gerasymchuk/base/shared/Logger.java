/*
 * Gates android.util.Log output on a static flag that starts false, so nothing is logged until
 * debug(true) is called.
 */
package vitaliy.gerasymchuk.base.shared;

import android.util.Log;

public class Logger {

    private static boolean DEBUG;

    public static void debug(boolean debug) {
        DEBUG = debug;
    }


    public static void d(String tag, String m) {
        if (DEBUG) Log.d(tag, m);
    }

    public static void e(String tag, String msg) {
        e(tag, msg, null);
    }

    /**
     * A null throwable selects the two-argument Log.e, so no stack trace is printed.
     */
    public static <EXC extends Throwable> void e(String tag, String msg, EXC e) {
        if (DEBUG) {
            if (e == null) {
                Log.e(tag, msg);
            } else {
                Log.e(tag, msg, e);
            }
        }
    }

    public static void i(String tag, String m) {
        if (DEBUG) Log.i(tag, m);
    }

    public static void w(String tag, String msg) {
        if (DEBUG) {
            Log.w(tag, msg);
        }
    }
}
