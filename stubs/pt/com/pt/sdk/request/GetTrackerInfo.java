/*
 * Stand-in for the PacificTrack tracker SDK (com.pt.sdk): asks the tracker for its identity (answer: GetTrackerInfoResponse).
 */
package com.pt.sdk.request;

import com.pt.sdk.BaseRequest;

public class GetTrackerInfo extends BaseRequest {
}
