/*
 * Declares the suspending server calls behind edit requests. Two fetches return the suggested days
 * and the driving offered to claim. Three claim calls send the driver's accept or reject, along
 * with notes or a comment. Each result comes wrapped in a Resource, and EditRequestsRepositoryImpl
 * checks its success flag and message before it touches local data.
 */
package com.ut.eld.view.editRequests

import com.ut.eld.api.Resource
import com.ut.eld.api.body.BaseEldResponse
import com.ut.eld.api.body.DrivingEventsToClaimResponse
import com.ut.eld.api.body.SuggestionsToClaimResponse
import com.ut.eld.view.editRequests.model.NetworkSuggestion
import duty.DutyStatus

/** Server side of edit requests: suggestions/list, driving/unidentified and the claim calls. */
interface EditRequestsRemoteDataSource {
    suspend fun fetchSuggestions(): Resource<SuggestionsToClaimResponse>

    suspend fun fetchDrivingEvents(): Resource<DrivingEventsToClaimResponse>

    suspend fun claimSuggestion(
        suggestion: NetworkSuggestion,
        notes: String?,
        isAccept: Boolean
    ): Resource<out BaseEldResponse>

    suspend fun claimUnidentifiedDrivingEvent(
        id: String,
        eventType: DutyStatus?,
        locationFrom: String?,
        locationTo: String?,
        comment: String?,
        isAccept: Boolean
    ): Resource<out BaseEldResponse>

    suspend fun claimProposedDrivingEvent(
        eventId: String,
        comment: String?,
        isAccept: Boolean
    ): Resource<out BaseEldResponse>
}
