/*
 * Contract for loading edit requests and answering them. fetch returns one list of
 * NetworkEditRequest. Every claim method reports its outcome as ClaimResult rather than a
 * Resource, so callers see only success or an error message.
 */
package com.ut.eld.view.editRequests

import com.ut.eld.api.model.signature.Signature
import com.ut.eld.view.editRequests.model.NetworkDrivingEvent
import com.ut.eld.view.editRequests.model.NetworkSuggestion
import duty.DutyStatus

interface EditRequestsRepository {

    /**
     * Sealed, so a when over ClaimResult covers Success and Error without an else branch.
     */
    sealed class ClaimResult {
        object Success : ClaimResult()
        data class Error(val message: String) : ClaimResult()
    }

    suspend fun fetch(): List<NetworkEditRequest>

    suspend fun claimSuggestion(
        suggestion: NetworkSuggestion,
        comment: String?,
        signature: Signature?,
        isAccept: Boolean
    ): ClaimResult

    /**
     * Only item and isAccept are required. The defaults let a caller pass just the event fields it
     * changes.
     */
    suspend fun claimUnidentifiedDrivingEvent(
        item: NetworkDrivingEvent,
        eventType: DutyStatus? = null,
        locationFrom: String? = null,
        locationTo: String? = null,
        comment: String? = null,
        isAccept: Boolean
    ): ClaimResult

    suspend fun claimProposedDrivingEvent(
        item: NetworkDrivingEvent,
        comment: String?,
        isAccept: Boolean
    ): ClaimResult
}
