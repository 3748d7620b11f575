/*
 * Base for background network tasks. A subclass puts its work in run(), and execute() submits it
 * to the network IO executor. isResponseValid turns an HTTP code plus a response Status into true
 * or false. On failure it posts an error message to the bound callback on the main-thread
 * PostExecution and also calls the onError hooks on the current thread. Subclasses set their tags
 * with bindTags and their listener with bindCallback. The class also maps exceptions to message
 * resources and opens and closes Realm instances.
 */
package com.ut.eld.data;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.ut.eld.App;
import com.ut.eld.R;
import com.ut.eld.api.model.Status;
import com.ut.eld.enums.ResponseStatus;
import com.ut.eld.services.LogoutHelper;
import com.ut.eld.shared.Logger;
import com.ut.eld.threading.AppExecutors;
import com.ut.eld.threading.MainThreadPostExecution;
import com.ut.eld.threading.PostExecution;
import com.ut.eld.view.vehicle.view.ConfirmVehicleActivityKt;

import io.realm.Realm;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

public abstract class AbsEldInteractor implements Runnable {
    /**
     * Appended to ACTION_TAG by logE(String) to build its action tag.
     */
    private static final String ERROR_SUFIX = "_ERROR";

    @StringRes
    public static final int TIMEOUT_ERROR = R.string.timeout_error;

    @StringRes
    protected static final int CONNECT_ERROR = R.string.connect_error;

    public static int SERVER_NOT_AVAILABLE = 404;

    @StringRes
    protected static int GENERAL_ERROR = R.string.general_error;

    /**
     * Defaults to this class's simple name until a subclass calls bindTags.
     */
    @NonNull
    protected String TAG;

    @StringRes
    protected int RESPONSE_ERROR = R.string.response_error;

    @StringRes
    protected int SERVER_ERROR = R.string.internal_server_error;


    @NonNull
    protected String ACTION_TAG;

    /**
     * Read only inside the posted runnables, so the callback bound at delivery time receives the
     * error. If it is null, the error is dropped.
     */
    @Nullable
    private EldResponseCallback callback;

    @NonNull
    protected PostExecution postExecution;

    public AbsEldInteractor() {
        this.postExecution = new MainThreadPostExecution();
        this.TAG = AbsEldInteractor.class.getSimpleName();
        this.ACTION_TAG = "";
    }

    @StringRes
    public static int getExceptionMsg(@NonNull Exception e) {
        if (e instanceof TimeoutException || e instanceof SocketTimeoutException) {
            return TIMEOUT_ERROR;
        } else {
            return isNetworkException(e) ? CONNECT_ERROR : GENERAL_ERROR;
        }
    }

    private void handleNoVehicleAssigned(@NonNull Status status) {
        // All five conditions must hold: the network is available, the status is DataAccessDenied,
        // the message is exactly "No vehicle assigned", the next queued status is not driving, and
        // the confirm screen is not already visible. The last check avoids launching the screen
        // twice.
        if(App.getInstance().isNetworkAvailable() && status.getStatus() == ResponseStatus.DataAccessDenied && TextUtils.equals(status.getMessage(), "No vehicle assigned") && UserData.INSTANCE.getNextQueuedStatus().isNotDriving() && !App.getInstance().isConfirmVehicleActivityVisible){
            Logger.logToFileNew(TAG, "Force user to confirm vehicle");
            ConfirmVehicleActivityKt.Companion.launch(App.getInstance());
        }
    }

    protected static boolean isNetworkException(@NonNull Exception e) {
        return e instanceof ConnectException || e instanceof UnknownHostException;
    }

    private void log(@NonNull String TAG, @NonNull String ACTION_TAG, @NonNull String msg) {
    }

    private void logE(@NonNull String TAG, @NonNull String ACTION_TAG, @NonNull String msg) {
    }

    private void notifyError(@StringRes final int msg) {
        // Delivered through postExecution rather than called directly, so listeners run on the
        // thread that MainThreadPostExecution targets.
        postExecution.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(msg);
                }
            }
        });
    }

    private void notifyError(@NonNull final String msg) {
        postExecution.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(msg);
                }
            }
        });
    }

    protected void bindCallback(@Nullable EldResponseCallback callback) {
        this.callback = callback;
    }

    protected void bindTags(@NonNull String tag, @NonNull String action_tag) {
        ACTION_TAG = action_tag;
        TAG = tag;
    }

    /**
     * Accepts null, and skips a Realm that is already closed, so it can be called more than once.
     */
    protected void closeRealm(@Nullable Realm realm) {
        if (null == realm) {
            return;
        }
        if (!realm.isClosed()) {
            realm.close();
        }
    }

    protected void execute() {
        // Submits this object itself, so the subclass's run() executes on the network IO executor.
        AppExecutors.INSTANCE.networkIO().execute(this);
    }

    /**
     * Only code 200 with an OK status returns true. With code 200, a null status gives
     * RESPONSE_ERROR, and a non-OK status gives the server message. Code 500 gives SERVER_ERROR,
     * and any other code, such as 404, gives GENERAL_ERROR. Each failure both posts to the
     * callback and calls onError synchronously.
     */
    protected boolean isResponseValid(int code, @Nullable Status responseStatus) {
        if (code == 200) {
            if (responseStatus == null) {
                notifyError(RESPONSE_ERROR);
                onError(RESPONSE_ERROR);
                logE("response status is null");
                return false;
            } else if (!responseStatus.isOk()) {
                // When LogoutHelper decides the status means logout, it returns false without
                // notifying the callback or calling onError.
                if (!LogoutHelper.shouldLogout(responseStatus)) {
                    handleNoVehicleAssigned(responseStatus);
                    notifyError(responseStatus.getMessage());
                    onError(responseStatus.getMessage());
                    logE("wrong status code, no logout " + responseStatus.toString());
                } else {
                    logE("SENDING LOGOUT Intent MSG");
                }
                return false;
            } else {
                log("RESPONSE SUCCESS, status code " + code + ", status " + responseStatus.getStatus());
                return true;
            }
        }
        logE("wrong response code " + code);
        notifyError(code == 500 ? SERVER_ERROR : GENERAL_ERROR);
        onError(code == 500 ? SERVER_ERROR : GENERAL_ERROR);
        return false;
    }

    protected void log(@NonNull String msg) {
        Log.d(TAG, msg);
    }

    /**
     * Builds the action tag as ACTION_TAG plus "_ERROR" and delegates to the three-argument
     * overload.
     */
    protected void logE(@NonNull String msg) {
        logE(TAG, ACTION_TAG + ERROR_SUFIX, msg);
    }

    /**
     * Empty hooks that subclasses may override. They run on the calling thread, before the posted
     * callback is likely to run.
     */
    protected void onError(@StringRes int error) {

    }

    protected void onError(@NonNull String error) {

    }

    @NonNull
    protected Realm openRealm() {
        return Realm.getDefaultInstance();
    }
}
