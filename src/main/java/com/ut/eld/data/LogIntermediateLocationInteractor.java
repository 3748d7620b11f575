/*
 * Intermediate location interactor tagged "INTERMEDIATE_LOCATION". logLocation and sync share the
 * isWorking flag: the first call sets it and schedules run(), and any later call is logged and
 * skipped while the flag stays true. The private notify helpers send a result to the sync callback
 * and the location callback, posting the sync notification first.
 */
package com.ut.eld.data;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.ut.eld.App;
import com.ut.eld.enums.SyncItem;
import com.ut.eld.shared.Logger;

public class LogIntermediateLocationInteractor extends AbsEldInteractor implements LogIntermediateLocationUseCase {
	private static final String TAG = LogIntermediateLocationInteractor.class.getSimpleName();

	/**
	 * Guards against a second execution. Nothing in this class sets it back to false.
	 */
	private boolean isWorking;
	@Nullable
	private LogIntermediateLocationUseCase.LogLocationCallback callback;
	@Nullable
	private SyncCallback syncCallback;

	private void logFile(String msg) {
		if (App.getInstance().isNetworkAvailable()) {
			Logger.logToFileNew(TAG, "[INTERMEDIATE_LOCATION] :: " + msg);
		}
	}

	private void notifyError(@StringRes final int error) {
		notifySyncError();
		postExecution.post(() -> {
			if (callback != null) {
				callback.onError(error);
			}
		});
	}

	private void notifySuccess() {
		notifySyncSuccess();
		postExecution.post(() -> {
			if (callback != null) {
				callback.onSuccess();
			}
		});
	}

	private void notifySyncError() {
		postExecution.post(() -> {
			if (syncCallback != null) {
				syncCallback.onError(SyncItem.IntermediateLocation);
			}
		});
	}

	private void notifySyncSuccess() {
		postExecution.post(() -> {
			if (syncCallback != null) {
				syncCallback.onSuccess(SyncItem.IntermediateLocation);
			}
		});
	}

	@Override
	public void logLocation(@Nullable LogIntermediateLocationUseCase.LogLocationCallback callback) {
		// The base callback and tags are rebound even when the call is skipped. The local callback
		// field is replaced only when a new run starts.
		bindCallback(callback);
		bindTags(TAG, "INTERMEDIATE_LOCATION");
		if (!isWorking) {
			isWorking = true;
			this.callback = callback;
			execute();
		} else {
			Logger.d(TAG, "logLocation :: interactor is working... skip");
		}

	}

	@Override
	public void run() {

	}

	@Override
	public void sync(@Nullable SyncCallback syncCallback) {
		// Shares the isWorking guard with logLocation, so a pending logLocation makes this call a
		// no-op, and the reverse is also true.
		if (!isWorking) {
			isWorking = true;
			this.syncCallback = syncCallback;
			execute();
		} else {
			Logger.d(TAG, "logLocation :: interactor is working... skip");
		}
	}
}
