/*
 * Uploads the given telematic records to the server in one synchronous request and deletes them
 * from Realm when the server accepts them or answers FeatureAccessDenied. The current UTC time
 * serves as the request id, and a checksum from the body goes with it. Progress and outcome go to
 * the telematics log file.
 */
package com.ut.eld.data;

import androidx.annotation.NonNull;

import com.ut.eld.api.RetrofitManager;
import com.ut.eld.api.body.TelematicBody;
import com.ut.eld.api.model.ResultsResponse;
import com.ut.eld.api.model.Status;
import com.ut.eld.api.model.Telematic;
import com.ut.eld.shared.DateTimeUtil;
import com.ut.eld.shared.Logger;

import io.realm.Realm;
import io.realm.RealmResults;

import retrofit2.Response;

public class TelematicInteractor extends AbsEldInteractor {

    private static final String TAG = TelematicInteractor.class.getSimpleName();


    public TelematicInteractor(){
        bindTags(TAG, "TELEMATIC");

    }

    /**
     * Does no work; uploading happens only through syncTelematic.
     */
    @Override
    public void run() {

    }

    /**
     * Returns true only when isResponseValid accepts the response; a denied feature, a missing
     * body, any other status or any exception all yield false.
     */
    public boolean syncTelematic(@NonNull Realm realm, @NonNull RealmResults<Telematic> telematicRecords){

        try{

            String requestId = DateTimeUtil.getUtcNowIsoString();
            TelematicBody telematicBody = new TelematicBody(requestId, telematicRecords);
            Logger.logToFileTelematics("[Interactot]:: syncTelematic :: START -> " + telematicBody.getTruncatedXmlString());

            // execute() blocks the calling thread until the server answers.
            Response<ResultsResponse> response = RetrofitManager.getApi()
                    .postTelematics(telematicBody.getRequestBody(),  requestId, telematicBody.getCheckSum()).execute();

            ResultsResponse result = response.body();

            String statusReason = "";

            if (result != null) {

                Status status = result.getStatus();


                if (isResponseValid(response.code(), status)) {//on success
                    Logger.logToFileTelematics("[Interactor]:: syncTelematics :: END -> SUCCESS");
                    realm.executeTransaction(realm1 -> {
                        telematicRecords.deleteAllFromRealm();
                    });
                    return true;
                }

                // The records are deleted here even though false is returned, so they are not sent
                // again.
                if (status.getCode().equals("FeatureAccessDenied")){
                    realm.executeTransaction(realm1 -> {
                        Logger.logToFileTelematics("[Interactor]:: syncTelematic - clear/delete telematic from db " + status);
                        telematicRecords.deleteAllFromRealm();
                    });
                    return false;
                }

                statusReason = "[Interactor]:: syncTelematics :: END -> FAILURE " + status;
            }else statusReason = "[Interactor]:: syncTelematic :: RESPONSE_ERROR ";

            Logger.logToFileTelematics(statusReason);

        }catch (Exception e){
            e.printStackTrace();
        }

        return false;
    }



}
