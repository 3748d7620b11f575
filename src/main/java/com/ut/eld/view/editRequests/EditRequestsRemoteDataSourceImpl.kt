/*
 * Loads edit suggestions and driving events that need a claim from the remote API, and sends the
 * driver's accept or reject answer for each. The three public claim methods only build a
 * ClaimEventParams and hand it to the private claim method. That method picks the endpoint from
 * the param type and adds a checksum of the XML body to each request. Every result is wrapped in a
 * Resource by Resource.fromCall on Dispatchers.IO. A successful driving-event fetch also pushes
 * the unidentified list into unidentifiedMdEventUseCase before it is returned.
 */
package com.ut.eld.view.editRequests

import unidentifiedmd.UnidentifiedMdEventUseCase
import com.ut.eld.api.Resource
import com.ut.eld.api.RetrofitManager
import com.ut.eld.api.body.BaseEldResponse
import com.ut.eld.api.body.ClaimEventParams
import com.ut.eld.view.editRequests.model.NetworkSuggestion
import time.TimeNowUseCase
import duty.DutyStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class EditRequestsRemoteDataSourceImpl(
    private val unidentifiedMdEventUseCase: UnidentifiedMdEventUseCase,
    private val timeUseCase: TimeNowUseCase
) : EditRequestsRemoteDataSource {

    private suspend fun claim(param: ClaimEventParams): Resource<out BaseEldResponse> {
        val typeBody = param.type
        val apiCall = if (typeBody == ClaimEventParams.Type.SUGGESTION) {
            RetrofitManager.getApi().processSuggestion(
                param.toRequestBody(),
                param.buildCheckSum(param.toXmlString())
            )
        } else {
            // Driving event claims are signed together with the current time
            val time = timeUseCase.now().toString("yyyy-MM-dd'T'HH:mm:ss.SSS")
            RetrofitManager.getApi().claimDrivingEvent(
                param.toRequestBody(),
                time,
                param.buildCheckSum(time, param.toXmlString())
            )
        }
        // The call object is built on the caller's dispatcher. Only Resource.fromCall, which runs
        // the request, is moved to IO.
        return withContext(Dispatchers.IO) { Resource.fromCall(apiCall) }
    }

    override suspend fun fetchSuggestions() = withContext(Dispatchers.IO) {
        Resource.fromCall(RetrofitManager.getApi().suggestions)
    }

    override suspend fun fetchDrivingEvents() = withContext(Dispatchers.IO) {

        val resource = Resource.fromCall(RetrofitManager.getApi().drivingEventsToClaim)

        // A failed fetch leaves unidentifiedMdEventUseCase untouched, and the resource is returned
        // either way.
        if (resource.isSuccessfull()) {
            // A null body or null unIdentified list becomes an empty list, so a successful
            // response with no events still calls update.
            val data = resource.data?.unIdentified ?: emptyList()
            unidentifiedMdEventUseCase.update(data)
        }

        resource
    }

    /**
     * Only suggestion.date from the suggestion goes into the params, and notes is forwarded
     * unchanged.
     */
    override suspend fun claimSuggestion(
        suggestion: NetworkSuggestion,
        notes: String?,
        isAccept: Boolean
    ) = claim(
        ClaimEventParams.suggestion(
            ClaimEventParams.Type.SUGGESTION,
            suggestion.date,
            notes,
            isAccept
        )
    )

    override suspend fun claimUnidentifiedDrivingEvent(
        id: String,
        eventType: DutyStatus?,
        locationFrom: String?,
        locationTo: String?,
        comment: String?,
        isAccept: Boolean
    ) = claim(
        ClaimEventParams.unidentified(
            id,
            eventType,
            locationFrom,
            locationTo,
            comment,
            isAccept
        )
    )

    /**
     * Proposed and unidentified claims both take the non-suggestion branch of claim, so both send
     * the time argument and a checksum that includes it.
     */
    override suspend fun claimProposedDrivingEvent(
        eventId: String,
        comment: String?,
        isAccept: Boolean
    ) = claim(ClaimEventParams.proposed(eventId, comment, isAccept))
}
