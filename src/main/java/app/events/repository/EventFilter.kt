package app.events.repository

import app.event.EventOwner

/**
 * Whose events a page query reads: [id] is the driver id for a driver owner and the vehicle id
 * for a vehicle owner.
 */
data class EventFilter(val owner: EventOwner, val id: Long)
