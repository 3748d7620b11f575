/*
 * Stand-in for the PacificTrack tracker SDK (com.pt.sdk): asks the tracker to send its stored events (answer: RetrieveStoredEventsResponse, then one StoredTelemetryEventRequest per event).
 */
package com.pt.sdk.request;

import com.pt.sdk.BaseRequest;

public class RetrieveStoredEvents extends BaseRequest {
}
