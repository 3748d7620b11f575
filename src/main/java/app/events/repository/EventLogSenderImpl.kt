package app.events.repository

import app.event.model.EventDto
import com.ut.eld.api.Resource
import com.ut.eld.api.RetrofitManager
import com.ut.eld.api.body.EventLogParams
import com.ut.eld.api.body.EventLogResponse
import com.ut.eld.shared.DateTimeUtil
import com.ut.eld.view.Loggable
import time.TimeNowUseCase

/**
 * Sends events to events/log, stamping each request with the app's current (server-corrected)
 * time from [timeUseCase]; that time is also part of the request checksum.
 */
class EventLogSenderImpl(private val timeUseCase: TimeNowUseCase) : EventLogSender, Loggable {

    override fun sendEventLogs(events: List<EventDto>): Resource<EventLogResponse> {
        val time = DateTimeUtil.dateTimeToUtcString(timeUseCase.now())
        val params = EventLogParams(time, events)
        log("[EVENT_SYNC] :: " + params.logXmlString())
        return Resource.fromCall(
            RetrofitManager.getApi().logEldEvents(params.toRequestBody(), time, params.buildCheckSum())
        )
    }
}
