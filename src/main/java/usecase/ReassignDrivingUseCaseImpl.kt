/*
 * Runs one reassignment at a time. reassign() sets Loading and launches send() on the dispatcher,
 * and stateFlow ends as Done or Error. send() syncs local events first so the event has a server
 * unique id, then posts the XML params with a UTC timestamp and a checksum built from that
 * timestamp and the XML. On success, the returned dates lose their signatures and are reloaded in
 * history.
 */
package usecase

import app.event.EventRepository
import com.ut.eld.api.Resource
import com.ut.eld.api.RetrofitManager
import com.ut.eld.view.Loggable
import com.ut.eld.view.chat.core.model.XmlParam
import com.ut.eld.view.tab.signredesign.SignatureRepository
import history.HistoryRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Reassigns the event [eventId] (the events table's id): the event is sent first, so the server
 * knows it by its id; the days the server changed are read back and their certification withdrawn.
 */
class ReassignDrivingUseCaseImpl(
    private val eventId: Long,
    private val scope: CoroutineScope,
    private val dispatcher: CoroutineDispatcher,
    private val eldEventsRepository: EventRepository,
    private val historyRepository: HistoryRepository,
    private val signatureRepository: SignatureRepository,
) : ReassignDrivingUseCase, Loggable {

    private val state = MutableStateFlow<ReassignDrivingUseCase.State>(ReassignDrivingUseCase.State.Idle)

    override val stateFlow: StateFlow<ReassignDrivingUseCase.State> = state

    override fun reassign(comment: String, coDriverId: String) {
        // A call made while a request is running is ignored; after Done or Error, a new call
        // starts again.
        if (state.value == ReassignDrivingUseCase.State.Loading) return
        state.value = ReassignDrivingUseCase.State.Loading
        scope.launch {
            state.value = try {
                withContext(dispatcher) { send(comment, coDriverId) }
            } catch (e: CancellationException) {
                // Cancellation is rethrown instead of being shown as an Error, so the state is
                // left unchanged.
                throw e
            } catch (e: Exception) {
                logToFile("reassign failed: $e")
                ReassignDrivingUseCase.State.Error(e.message ?: e.toString())
            }
        }
    }

    private suspend fun send(comment: String, coDriverId: String): ReassignDrivingUseCase.State {
        eldEventsRepository.sync()
        // A null uniqueId means the sync did not get the event to the server, or the row no longer
        // exists.
        val serverId = eldEventsRepository.findById(eventId)?.uniqueId
            ?: return ReassignDrivingUseCase.State.Error("the event is not sent yet")
        val params = ReassignDrivingParams(serverId, coDriverId, comment)
        // The request and the checksum both use this one string, so they always carry the same
        // timestamp.
        val time = DateTime.now(DateTimeZone.UTC).toString("yyyy-MM-dd'T'HH:mm:ss.SSS")
        val resource = Resource.fromCall(
            RetrofitManager.getApi().reassignDriving(params.toRequestBody(), time, params.buildCheckSum(time, params.toXmlString()))
        )
        if (!resource.isSuccessfull) return ReassignDrivingUseCase.State.Error(resource.message ?: "")
        // A response without dates still ends as Done, with nothing invalidated or reloaded.
        val dates = resource.data?.dates.orEmpty()
        signatureRepository.invalidateSignatures(*dates.toTypedArray())
        historyRepository.reloadDays(dates)
        log("reassigned $eventId to $coDriverId, days $dates")
        return ReassignDrivingUseCase.State.Done
    }

    @Root(name = "request")
    class ReassignDrivingParams(
        @field:Element(name = "uniqueid") var uniqueId: String,
        @field:Element(name = "driverid") var driverId: String,
        @field:Element(name = "comment", required = false) var comment: String,
    ) : XmlParam() {
        init {
            salt = "REASSIGN_SALT_PLACEHOLDER"
        }
    }
}
