package com.ut.eld.data;

import androidx.annotation.NonNull;

import com.ut.eld.api.RetrofitManager;
import com.ut.eld.api.model.ServerTime;
import com.ut.eld.shared.Logger;
import com.ut.eld.shared.UrlHelper;

import java.io.IOException;

import org.joda.time.DateTime;

import retrofit2.Response;

/**
 * Starts fetching the server's UTC time as soon as it is constructed. It reports back through its
 * own Callback on the post-execution thread: onTime with the parsed time, or onError for a null
 * body, an invalid response, or an IOException. It never calls bindCallback, so only this Callback
 * receives results.
 */
public class GetServerTimeInteractor extends AbsEldInteractor {
	private Callback callback;

	public GetServerTimeInteractor(@NonNull Callback callback) {
		this.callback = callback;
		// The request is queued from the constructor, so the callback must be ready before the
		// object is created.
		execute();
	}

	private void notifyError() {
		postExecution.post(() -> callback.onError());
	}

	@Override
	public void run() {
		try {
			Response<ServerTime> httpResponse = RetrofitManager.getApi().getServerTime(UrlHelper.Companion.getTrackerUrl() + "info/time").execute();
			ServerTime serverTime = httpResponse.body();
			// Short-circuits, so isResponseValid, and with it the onError hooks, run only when a
			// body exists.
			if (serverTime == null || !isResponseValid(httpResponse.code(), serverTime.status)) {
				notifyError();
			} else {
				DateTime time = serverTime.getUtcTime();
				postExecution.post(() -> callback.onTime(time));
			}
		} catch (IOException e) {
			Logger.e(TAG, "run :: ", e);
			notifyError();
		}
	}

	public interface Callback {
		void onTime(@NonNull DateTime dateTime);

		void onError();
	}
}
