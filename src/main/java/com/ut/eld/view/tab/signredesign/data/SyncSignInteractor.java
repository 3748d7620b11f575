/*
 * Uploads one stored signature to the server and marks it synced when the server accepts it.
 * syncSign builds a SignReportBody from the current UTC time, the sign's coordinates, its signed
 * time and sign value, then posts it with a checksum. The pending flag is cleared in a Realm
 * transaction on success. run and sign are empty and the onError overrides only defer to the
 * parent, so syncSign is where the class does its work.
 */
package com.ut.eld.view.tab.signredesign.data;

import androidx.annotation.NonNull;

import com.ut.eld.api.RetrofitManager;
import com.ut.eld.api.body.SignReportBody;
import com.ut.eld.api.model.EldResponse;
import com.ut.eld.data.AbsEldInteractor;
import com.ut.eld.shared.DateTimeUtil;
import com.ut.eld.shared.Logger;
import com.ut.eld.view.tab.signredesign.data.model.Sign;

import io.realm.Realm;

import java.io.IOException;

import retrofit2.Response;

@SuppressWarnings({"WeakerAccess"})
public class SyncSignInteractor extends AbsEldInteractor implements SignUseCase {

    @Override
    protected void onError(@NonNull String message) {
        super.onError(message);
    }

    @Override
    protected void onError(int shortCode) {
        super.onError(shortCode);
    }

    // Sends one signature report synchronously, so call it off the main thread. Returns true only
    // when a body arrived and isResponseValid accepted its code and status. A null body, a
    // rejected status or an IOException returns false and leaves needSync set, so the sign stays
    // pending.
    public boolean syncSign(@NonNull Realm realm, @NonNull final Sign sign) {
        bindTags(SyncSignInteractor.class.getSimpleName(), "[SIGNATURE_SAVE]");
        boolean isSyncSuccess = false;
        try {
            // One timestamp feeds both the body and the request's date argument, so both carry the
            // same instant.
            final String date = DateTimeUtil.getUtcNowIsoString();
            final SignReportBody body = new SignReportBody(date, sign.realmGet$eldFormattedCoordinates());
            body.setSignedDate(sign.getTime());
            body.setSign(sign.getSign());
            logFile("[SIGNATURE_SAVE] :: START -> " + body.getTruncatedXmlString());
            final Response<EldResponse> callResponse = RetrofitManager.getApi()
                    .signReport(body.getRequestBody(), date, body.getCheckSum()).execute();
            final EldResponse eldResponse = callResponse.body();
            if (eldResponse != null) {
                if (isResponseValid(callResponse.code(), eldResponse.status)) {
                    isSyncSuccess = true;
                    logFile("[SIGNATURE_SAVE] :: END -> SUCCESS");
                    // The transaction runs synchronously on the caller's realm, so that realm must
                    // belong to the calling thread.
                    realm.executeTransaction(realm1 -> sign.realmSet$needSync(false));
                } else
                    logFile("[SIGNATURE_SAVE] :: END -> FAILURE " + eldResponse.status);
            }
        } catch (IOException e) {
            // Only IOException is caught here; any other exception thrown above reaches the
            // caller.
            logFile("[SIGNATURE_SAVE] :: END -> exception " + e.getLocalizedMessage());
        }
        return isSyncSuccess;
    }

    @Override
    public void run() {}

    @Override
    public void sign(@NonNull Sign sign) {}

    private void logFile(String text) {
        Logger.logToFileNew(TAG, text);
    }

}
