/*
 * Loads the items a driver may claim and submits an accept or reject decision for one of them.
 * Every public entry point runs its work on AppExecutors.networkIO and reports through the
 * supplied MutableLiveData: loading first, then success or error. Claiming first syncs duty status
 * events, then picks the suggestion path or the driving event path from the item's runtime type.
 * An accepted claim reloads history for the affected dates and invalidates their signatures before
 * success is posted.
 */
package com.ut.eld.data.repository

import androidx.annotation.WorkerThread
import androidx.lifecycle.MutableLiveData

import com.ut.eld.App
import com.ut.eld.error
import com.ut.eld.loading
import com.ut.eld.success
import com.ut.eld.api.Resource
import com.ut.eld.api.RetrofitManager
import com.ut.eld.api.body.BaseEldResponse
import com.ut.eld.api.body.ClaimEventParams
import com.ut.eld.api.body.SuggestionPdfParam
import com.ut.eld.api.body.SuggestionPdfResponse
import com.ut.eld.api.model.UnidentifiedDrivingEvent
import com.ut.eld.data.UserData
import com.ut.eld.shared.DateTimeUtil
import com.ut.eld.shared.Logger
import com.ut.eld.threading.AppExecutors
import com.ut.eld.view.chat.core.network.RetrofitModule
import com.ut.eld.view.chat.core.room.EldDatabase

object ItemsToClaimRepository {

    /**
     * Set while a list fetch runs, so a second getItemsToClaimList call made meanwhile returns
     * without posting anything; it clears only after the result is posted.
     */
    private var isLoading = false

    /**
     * Builds one mixed list in a fixed order: suggestion dates first, then proposed driving
     * events, then unidentified events.
     */
    fun getItemsToClaimList(liveData: MutableLiveData<Resource<List<Any>>>) {
        if (!isLoading) {
            isLoading = true

            AppExecutors.networkIO.execute {
                loading(liveData)
                val result: MutableList<Any> = mutableListOf()
                val resourceSuggestions = Resource.fromCall(RetrofitModule.eldApi.suggestions)
                // A failed suggestions call is not reported on its own; its entries are just left
                // out of the list.
                if (resourceSuggestions.isSuccesfullAndHasData && !resourceSuggestions.data!!.dates.isEmpty()) {
                    result.addAll(resourceSuggestions.data!!.dates)
                }

                val resourceDrivingEvents = Resource.fromCall(RetrofitModule.eldApi.drivingEventsToClaim)

                if (resourceDrivingEvents.isSuccesfullAndHasData) {
                    if (!resourceDrivingEvents.data!!.proposed.isEmpty()) {
                        result.addAll(resourceDrivingEvents.data!!.proposed)
                    }
                    // Unidentified events are dropped only for an AOBRD driver who is not real; an
                    // AOBRD driver who is real still gets them.
                    if (!UserData.getDriver().isAOBRD || UserData.getDriver().isReal) {
                        // Tags each event as Unidentified so it can be told apart from the
                        // proposed events in the same list.
                        resourceDrivingEvents.data!!.unIdentified.forEach { e: UnidentifiedDrivingEvent -> e.type = UnidentifiedDrivingEvent.Type.Unidentified }
                        if (!resourceDrivingEvents.data!!.unIdentified.isEmpty()) {
                            result.addAll(resourceDrivingEvents.data!!.unIdentified)
                        }
                    }
                }
                if (resourceDrivingEvents.isError) {
                    val serverStatus = resourceDrivingEvents.serverStatus
                }
                // Status and server status come only from the driving events call, so a failed
                // suggestions call with a successful events call still posts success.
                val newResource = Resource<List<Any>>(resourceDrivingEvents.status!!, result, resourceDrivingEvents.serverStatus)
                liveData.postValue(newResource)

                isLoading = false
            }
        }
    }

    /**
     * A String goes to the suggestion path and an UnidentifiedDrivingEvent to the driving path;
     * any other type leaves the LiveData in its loading state.
     */
    fun claim(database: EldDatabase, accept: Boolean, itemToClaim: Any, liveData: MutableLiveData<Resource<BaseEldResponse>>) {
        AppExecutors.networkIO.execute {
            loading(liveData)

            log("[CLAIM] :: begin statuses sync")
            EldEventsRepo.syncDutyStatusEvents(App.getInstance().database)
            log("[CLAIM] :: done!")

            if (itemToClaim is String)
                claimSuggestion(database, accept, itemToClaim, liveData)
            else if (itemToClaim is UnidentifiedDrivingEvent)
                claimDrivingEvent(database, accept, itemToClaim, liveData)
        }
    }

    @WorkerThread
    internal fun claimSuggestion(database: EldDatabase, accept: Boolean, itemToClaim: String, liveData: MutableLiveData<Resource<BaseEldResponse>>) {
        loading(liveData)

        log("[CLAIM] :: suggestion :: begin")

        val xmlParams = ClaimEventParams.construct(ClaimEventParams.Type.SUGGESTION, itemToClaim, accept)

        log("[CLAIM] :: suggestion :: " + xmlParams.logXmlString())

        // The checksum is computed over the same XML string that forms the request body.
        val resource = Resource.fromCall(RetrofitModule.eldApi.processSuggestion(xmlParams.toRequestBody(), xmlParams.buildCheckSum(xmlParams.toXmlString())))

        log("[CLAIM] :: suggestion :: " + resource.inspect())

        if (resource.isSuccesfullAndHasData) {
            if (accept) {
                // On accept, the dates to reload come from the server response, not from the
                // claimed item.
                fetchHistoryForClaimedDates(database, resource.data!!.dates, liveData)
            } else {
                log("setSuggestionStatus :: success")
                success(liveData, resource.data)
            }
        } else {
            error(liveData, resource.message)
        }
    }

    @WorkerThread
    internal fun claimDrivingEvent(database: EldDatabase, accept: Boolean, itemToClaim: UnidentifiedDrivingEvent, liveData: MutableLiveData<Resource<BaseEldResponse>>) {
        log("[CLAIM] :: driving :: begin")

        val xmlParams = ClaimEventParams.construct(itemToClaim, accept)

        log("[CLAIM] :: driving :: " + xmlParams.toXmlString())

        // The timestamp is captured once because it is both sent with the request and included in
        // the checksum, and the two must match.
        val time = DateTimeUtil.getUtcNowIsoString()
        val resource = Resource.fromCall(RetrofitModule.eldApi.claimDrivingEvent((xmlParams.toRequestBody()), time, xmlParams.buildCheckSum(time, xmlParams.toXmlString())))

        log("[CLAIM] :: driving :: resource -> " + resource.inspect())

        if (resource.isSuccesfullAndHasData) {
            if (accept) {
                // On accept, the dates to reload are the date keys from the event's UTC start to
                // its UTC end.
                val dates = DateTimeUtil.dateKeysBetweenDates(itemToClaim.getStartTimeUtc(), itemToClaim.getEndTimeUtc())
                fetchHistoryForClaimedDates(database, dates, liveData)
            } else {
                success(liveData, resource.data)
            }
        } else {
            error(liveData, resource.message)
        }
    }

    /**
     * Runs on the caller's worker thread and posts the final result for an accepted claim, using
     * the history call's server status on error and its data on success.
     */
    @WorkerThread
    private fun fetchHistoryForClaimedDates(database: EldDatabase, dates: List<String>, liveData: MutableLiveData<Resource<BaseEldResponse>>) {
        log("fetchHistoryForClaimedDates :: $dates")

        val resource = HistoryRepo.getHistoryForSuggestion(database, dates)

        if (resource.isError) {
            error(liveData, resource.serverStatus)
        } else {
            // The claimed days changed, so they are to be certified again.
            App.getInstance().signatureRepository.invalidateSignatures(*dates.toTypedArray())
            success(liveData, resource.data)
        }
    }

    internal fun log(msg: String?) {
        Logger.logToFileNew("ItemsToClaimRepository", msg)
    }

    /**
     * Posts the call's resource unchanged, whether it succeeded or failed, and has no guard
     * against overlapping requests.
     */
    fun getSuggestionsPdf(key: String, liveData: MutableLiveData<Resource<SuggestionPdfResponse>>) {
        AppExecutors.networkIO.execute {
            loading(liveData)
            val api = RetrofitManager.getApi()
            val param = SuggestionPdfParam(key)
            val resource = Resource.fromCall(api.getSuggestionPDF(key, param.buildCheckSum()))
            liveData.postValue(resource)
        }
    }
}
