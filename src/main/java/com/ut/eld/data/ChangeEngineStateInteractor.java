/*
 * Engine status interactor tagged "ENGINE_STATUS". Its run method does nothing. syncEngineStates
 * reads the current UTC time and returns false, and it also returns false after printing the stack
 * trace if anything throws.
 */
package com.ut.eld.data;

import androidx.annotation.NonNull;

import com.ut.eld.App;
import com.ut.eld.api.model.EngineStatus;
import com.ut.eld.shared.DateTimeUtil;
import com.ut.eld.shared.Logger;

import io.realm.Realm;
import io.realm.RealmResults;

public class ChangeEngineStateInteractor extends AbsEldInteractor implements ChangeEngineStatusUseCase {
	private static final String TAG = ChangeEngineStateInteractor.class.getSimpleName();
	private static final String TAG_POWER = "POWER_STATUS";

	public ChangeEngineStateInteractor() {
		bindTags(TAG, "ENGINE_STATUS");
	}

	private void logFile(String msg) {
		// Writes to the log file only when a network connection is available. Otherwise the
		// message is dropped.
		if (App.getInstance().isNetworkAvailable()) {
			Logger.logToFileNew(TAG, msg);
		}
	}

	@Override
	public void run() {

	}

	public boolean syncEngineStates(@NonNull Realm realm, @NonNull RealmResults<EngineStatus> states) {
		try {
			DateTimeUtil.getUtcNowIsoString();

			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
