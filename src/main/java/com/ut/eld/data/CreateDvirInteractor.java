/*
 * Uploads DVIR records that are not yet synced. syncDvirs serializes them with a timestamp into a
 * DvirBody and posts it with its checksum. It validates the result through isResponseValid and
 * then stores the returned unique ids in a Realm transaction. Any failure, including an exception,
 * yields false.
 */
package com.ut.eld.data;

import androidx.annotation.NonNull;

import com.ut.eld.api.RetrofitManager;
import com.ut.eld.api.body.DvirBody;
import com.ut.eld.api.model.DVIR;
import com.ut.eld.api.model.ResultsResponse;
import com.ut.eld.shared.DateTimeUtil;
import com.ut.eld.shared.Logger;

import io.realm.Realm;
import io.realm.RealmResults;

import retrofit2.Response;

public class CreateDvirInteractor extends AbsEldInteractor {
	private static final String TAG = CreateDvirInteractor.class.getSimpleName();

	private void logFile(String msg) {
		Logger.logToFileNew(TAG, msg);
	}

	private void markDvirsSynced(@NonNull Realm realm, @NonNull final ResultsResponse response, @NonNull final RealmResults<DVIR> dvirs) {
		// Runs all updates in one transaction on the given realm, so the DVIR results must belong
		// to that realm. Returning from the lambda ends the loop early when no DVIR is found.
		realm.executeTransaction((Realm realm1) -> {
			// Iterates over the ids the server returned. Each id is written together with
			// needsSync = false.
			for (int i = 0; i < response.results.size(); i++) {
				String uniqueId = response.results.get(i);
				DVIR dvir = dvirs.get(0);
				if (null == dvir) {
					return;
				}
				dvir.setUniqueId(uniqueId);
				dvir.setNeedsSync(false);
			}
		});
	}

	@Override
	public void run() {

	}

	public boolean syncDvirs(@NonNull Realm realm, @NonNull RealmResults<DVIR> unsyncedDvirs) {
		try {
			// The same timestamp goes into both the body and the request arguments.
			String date = DateTimeUtil.getUtcNowIsoString();

			DvirBody body = new DvirBody(unsyncedDvirs, date);

			logFile("[SYNC_DVIR] :: START -> " + body.getTruncatedXmlString());
			Response<ResultsResponse> httpResponse = RetrofitManager.getApi()
					.postDvirs(body.getRequestBody(), date, body.getCheckSum()).execute();
			ResultsResponse response = httpResponse.body();

			// A null body returns false without any callback notification, because isResponseValid
			// is never reached.
			if (null == response) {
				logE("response body was null");
				return false;
			}

			if (isResponseValid(httpResponse.code(), response.getStatus())) {
				logFile("[SYNC_DVIR] :: END -> SUCCESS");
				markDvirsSynced(realm,  response, unsyncedDvirs);
				return true;
			} else {
				logFile("[SYNC_DVIR] :: END -> FAILURE " + response.getStatus());
				return false;
			}
		} catch (Exception e) {
			logFile("[SYNC_DVIR] :: END -> exception " + e);
			e.printStackTrace();
			return false;
		}
	}
}
