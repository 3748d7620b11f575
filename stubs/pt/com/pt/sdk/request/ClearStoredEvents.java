/*
 * Stand-in for the PacificTrack tracker SDK (com.pt.sdk): asks the tracker to delete its stored events (answer: ClearStoredEventsResponse).
 */
package com.pt.sdk.request;

import com.pt.sdk.BaseRequest;

public class ClearStoredEvents extends BaseRequest {
}
