/*
 * Merges two server lists into one list of edit requests and, after each claim, brings local data
 * in line with the server. Fetch calls both endpoints one after the other and fails only when both
 * fail, keeping whichever part succeeded. Every claim goes through afterClaim. For an accepted
 * answer it reloads the touched days, invalidates their signatures, signs them again when a
 * signature was given and recalculates hours of service, all on the IO dispatcher. The days come
 * from the server's answer for suggestions and from the event's own times for driving.
 */
package com.ut.eld.view.editRequests

import android.content.Context
import certification.CertificationRepository
import com.ut.eld.api.Resource
import com.ut.eld.api.body.BaseEldResponse
import com.ut.eld.api.body.SuggestionsToClaimResponse
import com.ut.eld.api.model.UnidentifiedDrivingEvent
import com.ut.eld.api.model.signature.Signature
import com.ut.eld.shared.DateTimeUtil
import com.ut.eld.view.Loggable
import com.ut.eld.view.editRequests.model.EditRequest
import com.ut.eld.view.editRequests.model.NetworkDrivingEvent
import com.ut.eld.view.editRequests.model.NetworkSuggestion
import com.ut.eld.view.tab.signredesign.SignatureRepository
import duty.DutyStatus
import history.HistoryRepository
import hos.HosCalculatorManager
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import time.TimeNowUseCase

/**
 * Edit requests from the server: the days with suggested edits and the driving offered to claim.
 * An accepted claim changes the driver's log on the server, so the days it touched are downloaded
 * again, their certification is renewed (with the driver's signature when given, else the days
 * wait for it) and HOS is recalculated.
 */
class EditRequestsRepositoryImpl(
    context: Context,
    private val remoteDataSource: EditRequestsRemoteDataSource,
    private val historyRepository: HistoryRepository,
    private val hosCalculatorManager: HosCalculatorManager,
    private val signatureRepository: SignatureRepository,
    @Suppress("unused") private val certificationRepository: CertificationRepository,
    private val timeUseCase: TimeNowUseCase,
) : EditRequestsRepository, Loggable {

    @Suppress("unused")
    private val appContext: Context = context.applicationContext ?: context

    override suspend fun fetch(): List<NetworkEditRequest> {
        val suggestions = remoteDataSource.fetchSuggestions()
        val driving = remoteDataSource.fetchDrivingEvents()
        // Throws only when both calls fail. The suggestions call's message wins, then the driving
        // one, then a default. With one success, the list holds only that kind of item.
        if (!suggestions.isSuccessfull && !driving.isSuccessfull) {
            throw IOException(suggestions.message ?: driving.message ?: "Edit requests not loaded")
        }
        val items = ArrayList<EditRequest>()
        // A repeated date gives one suggestion, and a missing list counts as empty.
        suggestions.takeIf { it.isSuccessfull }?.data?.dates.orEmpty()
            .distinct()
            .forEach { items += EditRequest.Suggestion(NetworkSuggestion(it)) }
        driving.takeIf { it.isSuccessfull }?.data?.let { data ->
            // The server's lists don't tell the kinds apart; the unidentified ones are tagged here.
            data.unIdentified.forEach { it.type = UnidentifiedDrivingEvent.Type.Unidentified }
            (data.proposed + data.unIdentified).forEach { items += EditRequest.Driving(NetworkDrivingEvent.from(it)) }
        }
        logToFile("[EDIT_REQUESTS] fetched ${items.size}")
        return items
    }

    override suspend fun claimSuggestion(
        suggestion: NetworkSuggestion,
        comment: String?,
        signature: Signature?,
        isAccept: Boolean
    ): EditRequestsRepository.ClaimResult {
        val resource = remoteDataSource.claimSuggestion(suggestion, comment, isAccept)
        // The days come from the server's answer when it lists any; otherwise the suggestion's own
        // date is the only day refreshed.
        val changedDays = (resource.data as? SuggestionsToClaimResponse)?.dates.orEmpty()
            .ifEmpty { listOf(suggestion.date) }
        return afterClaim(resource, isAccept, changedDays, signature)
    }

    override suspend fun claimUnidentifiedDrivingEvent(
        item: NetworkDrivingEvent,
        eventType: DutyStatus?,
        locationFrom: String?,
        locationTo: String?,
        comment: String?,
        isAccept: Boolean
    ): EditRequestsRepository.ClaimResult = afterClaim(
        remoteDataSource.claimUnidentifiedDrivingEvent(item.id, eventType, locationFrom, locationTo, comment, isAccept),
        isAccept,
        daysOf(item),
        null
    )

    override suspend fun claimProposedDrivingEvent(
        item: NetworkDrivingEvent,
        comment: String?,
        isAccept: Boolean
    ): EditRequestsRepository.ClaimResult = afterClaim(
        remoteDataSource.claimProposedDrivingEvent(item.id, comment, isAccept),
        isAccept,
        daysOf(item),
        null
    )

    /**
     * Rejects and failures touch no local data. A failed call returns Error with the server's
     * message or a default, and a reject returns Success once the server took it.
     */
    private suspend fun afterClaim(
        resource: Resource<out BaseEldResponse>,
        isAccept: Boolean,
        days: List<String>,
        signature: Signature?
    ): EditRequestsRepository.ClaimResult {
        logToFile("[EDIT_REQUESTS] claim accept=$isAccept days=$days -> ${resource.inspect()}")
        if (!resource.isSuccessfull) {
            return EditRequestsRepository.ClaimResult.Error(resource.message ?: "Request failed")
        }
        if (isAccept) {
            withContext(Dispatchers.IO) {
                // The days are downloaded before their signatures are invalidated and signed
                // again. A failed reload is only logged, and the remaining steps still run.
                if (!historyRepository.reloadDays(days)) logToFile("[EDIT_REQUESTS] $days not reloaded")
                signatureRepository.invalidateSignatures(*days.toTypedArray())
                if (signature != null) {
                    // Each day gets its own copy of the signature stamped with the current time.
                    days.forEach { signatureRepository.saveSignature(it, signature.copy(time = timeUseCase.now().millis)) }
                }
                // Recalculated once for all the days, after the signatures change.
                hosCalculatorManager.recalculate(timeUseCase.now())
            }
        }
        return EditRequestsRepository.ClaimResult.Success
    }

    /** Home-terminal days (yyyy-MM-dd) the driving spans. */
    private fun daysOf(item: NetworkDrivingEvent): List<String> {
        // Example in a home zone five hours behind UTC: a start at 03:00 UTC on day D is 22:00 on
        // day D-1. The loop then begins at midnight of D-1 and adds D-1, then adds D if the end
        // reaches it.
        val zone = DateTimeUtil.getHomeTerminalTimeZone()
        val start = DateTime(item.startTime, DateTimeZone.UTC).withZone(zone).withTimeAtStartOfDay()
        // An end before the start is treated as the start, so one day is returned.
        val end = DateTime(maxOf(item.endTime, item.startTime), DateTimeZone.UTC).withZone(zone)
        val days = ArrayList<String>()
        var day = start
        // The start sits at midnight while the end keeps its time of day, so any day the driving
        // touches is listed, up to MAX_DAYS days.
        while (!day.isAfter(end) && days.size < MAX_DAYS) {
            days += day.toString(DAY_PATTERN)
            day = day.plusDays(1)
        }
        return days
    }

    private companion object {
        const val DAY_PATTERN = "yyyy-MM-dd"
        const val MAX_DAYS = 15
    }
}
