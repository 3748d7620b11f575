/*
 * Requests a password reset for an identity outside AbsEldInteractor. resetPassword stores the
 * identity and callback, then runs this object on the network IO executor. On a 200 response with
 * an OK status, it updates the stored password through DBManager and posts success. Every other
 * outcome posts an error string through its own main-thread PostExecution.
 */
package com.ut.eld.data;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ut.eld.api.RetrofitManager;
import com.ut.eld.api.body.ResetPasswordBody;
import com.ut.eld.api.model.EldResponse;
import com.ut.eld.api.model.Status;
import com.ut.eld.data.db.DBManager;
import com.ut.eld.shared.Logger;
import com.ut.eld.threading.AppExecutors;
import com.ut.eld.threading.MainThreadPostExecution;
import com.ut.eld.threading.PostExecution;

import io.realm.Realm;

import retrofit2.Response;

public class ResetPasswordInteractor implements ResetPasswordUseCase, Runnable {
    private static final String TAG = ResetPasswordInteractor.class.getSimpleName();

    @NonNull
    private final PostExecution postExecution;
    @NonNull
    private String identity;
    /**
     * Overwritten by every resetPassword call. The posted runnables read it at delivery time.
     */
    @Nullable
    private ResetPasswordCallback callback;
    @NonNull
    private Context context;

    public ResetPasswordInteractor(@NonNull Context context) {
        this.postExecution = new MainThreadPostExecution();
        this.context = context;
    }

    private void notifyError(@NonNull final String msg) {
        postExecution.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onPasswordResetError(msg);
                }
            }
        });
    }

    private void notifySuccess() {
        postExecution.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onPasswordResetSuccess();
                }
            }
        });
    }

    private void resetPasswordInternal() {
	    try {
		    ResetPasswordBody body = new ResetPasswordBody(identity);
		    Response<EldResponse> httpResponse = RetrofitManager.getApi()
				    .resetPassword(body.getRequestBody(), body.getCheckSum()).execute();
		    EldResponse responseBody = httpResponse.body();

		    // A missing body and a non-200 code are treated alike, with the generic "Response
		    // error".
		    if (null == responseBody || httpResponse.code() != 200) {
			    notifyError("Response error");
			    Logger.e(TAG, "resetPasswordInternal :: response error");
			    return;
		    }

		    Status respStatus = responseBody.status;

		    if (null == respStatus) {
			    Logger.e(TAG, "resetPasswordInternal :: response status was null");
			    notifyError("Response error");
			    return;
		    }

		    // A non-OK status forwards the server's own message to the callback instead of the
		    // generic text.
		    if (!respStatus.isOk()) {
			    Logger.e(TAG, "resetPasswordInternal :: wrong status code " + respStatus.toString());
			    notifyError(respStatus.getMessage());
			    return;
		    }

            // Try-with-resources closes this Realm instance even if the update throws. That
            // exception then falls through to the outer catch.
            try (Realm realm = Realm.getDefaultInstance()) {
                DBManager.updatePassword(realm, identity);
            }

		    notifySuccess();
	    } catch (Exception e) {
		    Logger.e(TAG, "resetPasswordInternal :: " + e.toString());
		    notifyError("Response error");
	    }
    }

    @Override
    public void resetPassword(@NonNull String identity, @Nullable ResetPasswordCallback callback) {
        // The identity is read only when run() executes, so a second call made before then
        // replaces the one that gets sent.
        this.callback = callback;
        this.identity = identity;

        AppExecutors.INSTANCE.networkIO().execute(this);
    }

    @Override
    public void run() {
        resetPasswordInternal();
    }
}
