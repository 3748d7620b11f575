package com.ut.eld.data;

/**
 * Callback contract for unidentified driving logs: success plus inherited errors.
 */
public interface LogUnidentifiedDrivingUseCase {
	interface Callback extends EldResponseCallback {
		void onSuccess();
	}

}
