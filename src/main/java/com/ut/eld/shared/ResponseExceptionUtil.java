/*
 * Maps an exception to the string resource id of an error message: timeout, connection failure or
 * a general fallback.
 */
package com.ut.eld.shared;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.ut.eld.R;

import java.net.ConnectException;
import java.util.concurrent.TimeoutException;

public final class ResponseExceptionUtil {

    @StringRes
    private static final int TIMEOUT_ERROR = R.string.timeout_error;
    @StringRes
    private static final int CONNECT_ERROR = R.string.connect_error;
    @StringRes
    private static final int GENERAL_ERROR = R.string.general_error;

    @StringRes
    public static int getExceptionMsg(@NonNull Exception exp) {
        int msg;
        // The instanceof checks also match subclasses, and any other exception type gets the
        // general message.
        if (exp instanceof TimeoutException) {
            msg = TIMEOUT_ERROR;
        } else if (exp instanceof ConnectException) {
            msg = CONNECT_ERROR;
        } else {
            msg = GENERAL_ERROR;
        }
        return msg;
    }
}
