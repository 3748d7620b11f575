package com.ut.eld.data;

import androidx.annotation.Nullable;

/**
 * Entry points to log a location directly or as part of a sync.
 */
public interface LogIntermediateLocationUseCase {
	void logLocation(@Nullable LogLocationCallback callback);

	void sync(@Nullable SyncCallback syncCallback);

	interface LogLocationCallback extends EldResponseCallback {
		void onSuccess();
	}
}
