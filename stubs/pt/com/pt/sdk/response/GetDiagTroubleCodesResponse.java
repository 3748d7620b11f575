/*
 * Stand-in for the PacificTrack tracker SDK (com.pt.sdk): a tracker response type the app's callbacks accept; this stand-in's tracker never sends it.
 */
package com.pt.sdk.response;

import com.pt.sdk.BaseResponse;

public class GetDiagTroubleCodesResponse extends BaseResponse {
}
