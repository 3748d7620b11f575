/*
 * Sends a batch of event DTOs and returns the response wrapped in a Resource.
 */
package app.events.repository

import com.ut.eld.api.Resource
import com.ut.eld.api.body.EventLogResponse
import app.event.model.EventDto

interface EventLogSender {
    fun sendEventLogs(events: List<EventDto>): Resource<EventLogResponse>
}
