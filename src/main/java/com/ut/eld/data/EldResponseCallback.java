package com.ut.eld.data;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

/**
 * Error side of an interactor callback. AbsEldInteractor posts both forms to the main thread.
 */
public interface EldResponseCallback {
    /**
     * A failure described by a string resource (timeout, connection, general or server error).
     */
    void onError(@StringRes int msg);

    /**
     * A failure described by the server's own message.
     */
    void onError(@NonNull String msg);
}
