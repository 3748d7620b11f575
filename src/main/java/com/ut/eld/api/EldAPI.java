/*
 * Declares the server's HTTP endpoints for Retrofit. Each method returns an unexecuted Call, and
 * RetrofitManager turns this interface into an implementation whose XML converter maps response
 * bodies onto the declared types. Most POST methods take a ready-made RequestBody plus a checksum
 * query "h" and often a time query "t", both marked encoded, so Retrofit copies those values into
 * the URL as given and the caller must pass them already URL-safe. A null @Query value makes
 * Retrofit leave that parameter out, and the @NonNull marks are not enforced at runtime. The @Url
 * methods take a full address or a path resolved against the base URL.
 */
package com.ut.eld.api;

import androidx.annotation.NonNull;

import com.ut.eld.api.body.BaseEldResponse;
import com.ut.eld.api.body.CertificationInfoResponse;
import com.ut.eld.api.body.ClaimDrivingEventResponse;
import com.ut.eld.api.body.DrivingEventsToClaimResponse;
import com.ut.eld.api.body.DutyStatusResponse;
import com.ut.eld.api.body.EventLogResponse;
import com.ut.eld.api.body.LogReportResponse;
import com.ut.eld.api.body.LoginResponse;
import com.ut.eld.api.body.SuggestionPdfResponse;
import com.ut.eld.api.body.SuggestionsToClaimResponse;
import com.ut.eld.api.body.HistoryDaysResponse;
import com.ut.eld.api.body.LogIntermediateLocationResponse;
import com.ut.eld.api.body.VehiclesListResponse;
import com.ut.eld.api.model.CoDriversResponse;
import com.ut.eld.api.model.DriverInfo;
import com.ut.eld.api.model.EldHistoryResponse;
import com.ut.eld.api.model.EldResponse;
import com.ut.eld.api.model.FMCSAResponse;
import com.ut.eld.api.model.FmcsaWebServiceResponse;
import com.ut.eld.api.model.LogUnidentifiedResponse;
import com.ut.eld.api.model.MutualCoDriversResponse;
import com.ut.eld.api.model.NetworkMalfunctionsResponse;
import com.ut.eld.api.model.ResultsResponse;
import com.ut.eld.api.model.ServerTime;
import com.ut.eld.api.model.TimeResponse;
import com.ut.eld.api.model.TimeResponseV2;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface EldAPI {

    String ELD_SERIAL = "eldSerialNo";
    /**
     * Query name for the time value; every method that sends it marks it encoded.
     */
    String TIME_T = "t";
    /**
     * Query name for the checksum; every use marks it encoded except getSignsInfo, where Retrofit
     * percent-encodes the value itself.
     */
    String CHECKSUM_H = "h";
    /**
     * Must equal the "{date}" placeholder in the form/edit and codriver/mutual paths.
     */
    String DATE = "date";
    /**
     * Must equal the "{suggestionId}" placeholder in getSuggestionPDF's path.
     */
    String SUGGESTIONS_ID = "suggestionId";

    /**
     * The checksum goes into the URL verbatim, so characters reserved in a query must already be
     * escaped by the caller.
     */
    @POST("vehicle/mac")
    Call<BaseEldResponse> saveMac(
            @Body RequestBody body,
            @Query(value = CHECKSUM_H, encoded = true) @NonNull String checksum
    );

    @POST("vehicle/vin")
    Call<BaseEldResponse> saveVin(
            @Body RequestBody body,
            @Query(value = CHECKSUM_H, encoded = true) @NonNull String checksum
    );

    /**
     * Retrofit appends query parameters in parameter order, so this URL carries "h" before "t",
     * the reverse of postLogs.
     */
    @POST("status/rewrite")
    Call<DutyStatusResponse> rewriteStatusesV2(
            @Body RequestBody body,
            @Query(value = CHECKSUM_H, encoded = true) @NonNull String checksum,
            @Query(value = TIME_T, encoded = true) @NonNull String time
    );

    @POST("status/update")
    Call<BaseEldResponse> editStatusById(
            @Body RequestBody body,
            @Query(value = CHECKSUM_H, encoded = true) @NonNull String checksum
    );

    @POST("vehicle/odometers")
    Call<BaseEldResponse> postOdometer(
            @Body RequestBody body,
            @Query(value = CHECKSUM_H, encoded = true) @NonNull String checksum
    );

    /**
     * The id is not marked encoded, so Retrofit percent-encodes it before putting it into the
     * path.
     */
    @POST("logs/post/{id}")
    Call<EldResponse> postLogs(
            @Body RequestBody body,
            @Path("id") @NonNull String id,
            @Query(value = TIME_T, encoded = true) @NonNull String time,
            @Query(value = CHECKSUM_H, encoded = true) @NonNull String checksum
    );

    @POST("dvir/delete")
    Call<BaseEldResponse> deleteDvir(
            @Body RequestBody body,
            @Query(value = CHECKSUM_H, encoded = true) @NonNull String checksum
    );

    @POST("report/signmany")
    Call<BaseEldResponse> signMany(
            @Body RequestBody body,
            @Query(value = TIME_T, encoded = true) @NonNull String time,
            @Query(value = CHECKSUM_H, encoded = true) @NonNull String checksum
    );

    @POST("report/revokeSign")
    Call<BaseEldResponse> deleteSignature(
            @Body RequestBody body,
            @Query(value = CHECKSUM_H, encoded = true) @NonNull String checksum
    );

    @POST("report/fmcsa")
    Call<FMCSAResponse> sendFMCSAReport(
            @Body RequestBody body,
            @Query(value = CHECKSUM_H, encoded = true) @NonNull String checksum
    );

    @POST("report/send8day")
    Call<BaseEldResponse> sendReport(
            @Body RequestBody body,
            @Query(value = CHECKSUM_H, encoded = true) @NonNull String checksum
    );

    @POST("device/id/")
    Call<BaseEldResponse> sendPushToken(
            @Body RequestBody body,
            @Query(value = CHECKSUM_H, encoded = true) String checksum
    );

    /**
     * The serial number is inserted raw because the path is marked encoded, so it must contain
     * only URL-safe characters.
     */
    @POST("driving/unidentified/{eldSerialNo}/")
    Call<LogUnidentifiedResponse> logUnidentifiedDriving(
            @Body RequestBody body,
            @Path(value = ELD_SERIAL, encoded = true) String eldSerialNo,
            @Query(value = CHECKSUM_H, encoded = true) @NonNull String checksum
    );

    @POST("telematics/post")
    Call<ResultsResponse> postTelematics(
            @Body RequestBody body,
            @Query(value = TIME_T, encoded = true) @NonNull String time,
            @Query(value = CHECKSUM_H, encoded = true) @NonNull String checksum
    );

    /**
     * Both query values may be null, in which case Retrofit leaves them out of the URL.
     */
    @POST("dvir/report")
    Call<ResultsResponse> postDvirs(
            @Body RequestBody body,
            @Query(value = TIME_T, encoded = true) String time,
            @Query(value = CHECKSUM_H, encoded = true) String checksum
    );

    /**
     * Unlike "h", the "m" value is not marked encoded, so Retrofit escapes it; a null "m" is
     * omitted.
     */
    @POST("history/v2/dates")
    Call<EldHistoryResponse> getEldHistoryForDatesV2(
            @Body RequestBody body,
            @Query(value = CHECKSUM_H, encoded = true) @NonNull String checksum,
            @Query(value = "m") String m
    );

    /**
     * The fixed "v=2" query is written into the path literal, and Retrofit keeps it in front of
     * any added parameters.
     */
    @GET("vehicle/list?v=2")
    Call<VehiclesListResponse> getVehiclesList2();

    @GET("info/status")
    Call<FmcsaWebServiceResponse> getFMCSAInfoStatus();

    /**
     * Sends no body, only the three query values, which Retrofit escapes and omits when null.
     */
    @POST("session/v2/logoff")
    Call<BaseEldResponse> logOff(
            @Query("l") String l,
            @Query("o") String o,
            @Query("e") String e
    );

    /**
     * Same endpoint as getEldHistoryV2, but the body comes back unparsed; the caller must read and
     * close the ResponseBody.
     */
    @GET("history/v2/get")
    Call<ResponseBody> getEldHistoryV2Test();

    @GET("history/v2/get")
    Call<EldHistoryResponse> getEldHistoryV2();

    @POST("report/sign")
    Call<EldResponse> signReport(
            @Body RequestBody body,
            @Query(value = TIME_T, encoded = true) String time,
            @Query(value = CHECKSUM_H, encoded = true) String checksum
    );

    @POST("password/reset")
    Call<EldResponse> resetPassword(
            @Body RequestBody body,
            @Query(value = CHECKSUM_H, encoded = true) String checksum
    );

    @GET("report/8day")
    Call<LogReportResponse> get8DayReport();

    @Headers({"content-type:application/x-www-form-urlencoded"})
    @POST("events/log")
    Call<EventLogResponse> logEldEvents(
            @Body RequestBody body,
            @Query(value = TIME_T, encoded = true) String time,
            @Query(value = CHECKSUM_H, encoded = true) String checksum
    );

    /**
     * Keeps the trailing slash in the path.
     */
    @POST("password/change/")
    Call<BaseEldResponse> changePassword(
            @Body RequestBody body,
            @Query(value = CHECKSUM_H, encoded = true) String checksum);


    /**
     * The date is inserted raw because the path is marked encoded, so it must already be URL-safe.
     */
    @POST("form/edit/{date}")
    Call<BaseEldResponse> updateProfileForm(
            @Body RequestBody body,
            @Path(value = DATE, encoded = true) String date,
            @Query(value = CHECKSUM_H, encoded = true) String checksum
    );

    /**
     * The literal "?u=odometers/" becomes the first query parameter, including its slash, and "h"
     * is appended after it.
     */
    @POST("form/edit/{date}?u=odometers/")
    Call<BaseEldResponse> updateProfileFormOdometers(
            @Body RequestBody body,
            @Path(value = DATE, encoded = true) String date,
            @Query(value = CHECKSUM_H, encoded = true) String checksum
    );

    /**
     * Only the checksum is sent as a query; the credentials travel in the body.
     */
    @POST("session/v2/logon")
    Call<LoginResponse> logIn(
            @Body RequestBody body,
            @Query(value = CHECKSUM_H, encoded = true) String checksum);

    /**
     * Plain GET with no parameters; the result is read into DrivingEventsToClaimResponse.
     */
    @GET("driving/unidentified")
    Call<DrivingEventsToClaimResponse> getDrivingEventsToClaim();

    /**
     * The date is not marked encoded here, so Retrofit escapes it, unlike updateProfileForm.
     */
    @GET("codriver/mutual/{date}")
    Call<MutualCoDriversResponse> getMutualCoDrivers(@Path(DATE) String date);

    /**
     * The driver's record itself is the answer (its status element included).
     */
    @GET("driver/info")
    Call<DriverInfo> getDriverInfo();

    /**
     * Sends "t" then "h", in that order, after the path.
     */
    @POST("driving/v2/claim")
    Call<ClaimDrivingEventResponse> claimDrivingEvent(
            @Body RequestBody body,
            @Query(value = TIME_T, encoded = true) String time,
            @Query(value = CHECKSUM_H, encoded = true) String checksum
    );

    @GET("driver/list")
    Call<CoDriversResponse> getCoDrivers();

    /**
     * The checksum is not marked encoded, so Retrofit escapes it, unlike every other "h" parameter
     * in this interface.
     */
    @POST("report/getsigns")
    Call<CertificationInfoResponse> getSignsInfo(
            @Body RequestBody body,
            @Query(value = CHECKSUM_H) @NonNull String checksum
    );

    @GET("suggestions/list")
    Call<SuggestionsToClaimResponse> getSuggestions();

    /**
     * Returns the same response type as getSuggestions.
     */
    @POST("suggestions/v2/process")
    Call<SuggestionsToClaimResponse> processSuggestion(
            @Body RequestBody body,
            @Query(value = CHECKSUM_H, encoded = true) String checksum
    );

    /**
     * GET that carries a checksum; the suggestion id is inserted raw into the path.
     */
    @GET("suggestions/get/{suggestionId}")
    Call<SuggestionPdfResponse> getSuggestionPDF(
            @Path(value = SUGGESTIONS_ID, encoded = true) String suggestionId,
            @Query(value = CHECKSUM_H, encoded = true) String checksum
    );

    /**
     * Returns the same response type as getSuggestions and processSuggestion.
     */
    @POST("driving/v2/reassign")
    Call<SuggestionsToClaimResponse> reassignDriving(
            @Body RequestBody body,
            @Query(value = TIME_T, encoded = true) String time,
            @Query(value = CHECKSUM_H, encoded = true) String checksum
    );

    /**
     * Plain GET with no parameters.
     */
    @GET("history/v2/malfunctions")
    Call<NetworkMalfunctionsResponse> malfunctions();

    /**
     * The caller supplies the whole address; the body comes back unparsed and must be closed after
     * use.
     */
    @GET
    Call<ResponseBody> get(@Url @NonNull String url);

    /**
     * The address comes from the caller, and the XML converter parses the reply into ServerTime.
     */
    @GET
    Call<ServerTime> getServerTime(@Url @NonNull String url);

    /**
     * The address may be null-annotated loosely, but Retrofit needs a value here to build the
     * request.
     */
    @GET
    Call<EldResponse> getDbConnectionInfo(@Url String url);

    /**
     * Same shape as getTimeV2, but the reply is parsed into the older TimeResponse type.
     */
    @GET
    Call<TimeResponse> getTime(@Url String url);

    @GET
    Call<TimeResponseV2> getTimeV2(@Url String url);

    // Called by the older repositories (EldEventsRepo, HistoryRepo, VehiclesRepo, ProfileViewModel).

    /**
     * Duty status changes; the answer has one item (server id, location) per sent item, in order.
     */
    @POST("status/log")
    Call<DutyStatusResponse> logDutyStatus(
            @Body RequestBody body,
            @Query(value = TIME_T, encoded = true) String time,
            @Query(value = CHECKSUM_H, encoded = true) String checksum
    );

    /**
     * Sends "t" then "h" in that order; the reply carries only a status.
     */
    @POST("status/engine")
    Call<BaseEldResponse> logEngineStatus(
            @Body RequestBody body,
            @Query(value = TIME_T, encoded = true) String time,
            @Query(value = CHECKSUM_H, encoded = true) String checksum
    );

    /**
     * Sends "t" then "h"; the reply is read into LogIntermediateLocationResponse.
     */
    @POST("status/location")
    Call<LogIntermediateLocationResponse> logIntermediateLocation(
            @Body RequestBody body,
            @Query(value = TIME_T, encoded = true) String time,
            @Query(value = CHECKSUM_H, encoded = true) String checksum
    );

    /**
     * Reads the reply into DutyStatusResponse, the same type that logDutyStatus uses.
     */
    @POST("status/adverse")
    Call<DutyStatusResponse> logAdverseDrivingConditions(
            @Body RequestBody body,
            @Query(value = TIME_T, encoded = true) String time,
            @Query(value = CHECKSUM_H, encoded = true) String checksum
    );

    /**
     * The driver's whole history, one item per day.
     */
    @GET("history/get")
    Call<EldHistoryResponse> getEldHistory();

    /**
     * Same parameters as getEldHistoryForDatesV2, but a different path and the HistoryDaysResponse
     * type.
     */
    @POST("history/dates")
    Call<HistoryDaysResponse> getHistoryForDates(
            @Body RequestBody body,
            @Query(value = CHECKSUM_H, encoded = true) @NonNull String checksum,
            @Query(value = "m") String m
    );

    /**
     * The carrier's vehicles. Kotlin callers also read it as the vehiclesList property.
     */
    @GET("vehicle/list")
    Call<VehiclesListResponse> getVehiclesList();

    /**
     * Makes the vehicle (by its display id) the driver's current one.
     */
    @POST("vehicle/confirm")
    Call<BaseEldResponse> confirmVehicle(
            @Body RequestBody body,
            @Query(value = CHECKSUM_H, encoded = true) String checksum
    );

    /**
     * Sends "t" then "h" in that order; the reply carries only a status.
     */
    @POST("vehicle/assignments")
    Call<BaseEldResponse> syncVehicleAssignments(
            @Body RequestBody body,
            @Query(value = TIME_T, encoded = true) String time,
            @Query(value = CHECKSUM_H, encoded = true) String checksum
    );

    /**
     * Sends only the checksum as a query; the vehicle data travels in the body.
     */
    @POST("vehicle/add")
    Call<BaseEldResponse> addNewVehicle(
            @Body RequestBody body,
            @Query(value = CHECKSUM_H, encoded = true) String checksum
    );

}
