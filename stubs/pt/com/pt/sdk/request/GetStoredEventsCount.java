/*
 * Stand-in for the PacificTrack tracker SDK (com.pt.sdk): asks how many events the tracker has stored (answer: GetStoredEventsCountResponse).
 */
package com.pt.sdk.request;

import com.pt.sdk.BaseRequest;

public class GetStoredEventsCount extends BaseRequest {
}
