/*
 * Stand-in for the PacificTrack tracker SDK (com.pt.sdk): everything the tracker sends to the app
 * (its requests, its responses, file/firmware update progress, virtual dashboard). The first
 * argument is the source: the tracker's Bluetooth address. Called on the main looper.
 */
package com.pt.sdk;

import com.pt.sdk.request.inbound.SPNEventRequest;
import com.pt.sdk.request.inbound.StoredTelemetryEventRequest;
import com.pt.sdk.request.inbound.TelemetryEventRequest;
import com.pt.sdk.response.ClearDiagTroubleCodesResponse;
import com.pt.sdk.response.ClearStoredEventsResponse;
import com.pt.sdk.response.ConfigureSPNEventResponse;
import com.pt.sdk.response.GetDiagTroubleCodesResponse;
import com.pt.sdk.response.GetStoredEventsCountResponse;
import com.pt.sdk.response.GetSystemVarResponse;
import com.pt.sdk.response.GetTrackerInfoResponse;
import com.pt.sdk.response.GetVehicleInfoResponse;
import com.pt.sdk.response.RetrieveStoredEventsResponse;
import com.pt.sdk.response.SetSystemVarResponse;
import com.pt.ws.TrackerInfo;

import java.util.List;

public interface TrackerManagerCallbacks {
    void onRequest(String source, TelemetryEventRequest request);

    void onRequest(String source, StoredTelemetryEventRequest request);

    void onRequest(String source, SPNEventRequest request);

    void onFileUpdateStarted(String fileName, String version);

    void onFileUpdateProgress(String fileName, int progress);

    void onFileUpdateCompleted(String fileName);

    void onFileUpdateFailed(String fileName, TSError error);

    void onFwUpdated(String fileName, TrackerInfo info);

    void onFwUptodate(String fileName);

    void onResponse(String source, ClearDiagTroubleCodesResponse response);

    void onResponse(String source, ClearStoredEventsResponse response);

    void onResponse(String source, ConfigureSPNEventResponse response);

    void onResponse(String source, GetDiagTroubleCodesResponse response);

    void onResponse(String source, GetStoredEventsCountResponse response);

    void onResponse(String source, GetSystemVarResponse response);

    void onResponse(String source, GetTrackerInfoResponse response);

    void onResponse(String source, GetVehicleInfoResponse response);

    void onResponse(String source, RetrieveStoredEventsResponse response);

    void onResponse(String source, SetSystemVarResponse response);

    void onVirtualDashboardUpdated(String source, List<Integer> dashboards);
}
