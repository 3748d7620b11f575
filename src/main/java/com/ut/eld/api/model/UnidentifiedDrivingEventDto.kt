package com.ut.eld.api.model

/**
 * The name the unidentified-driving processing (app.unidentified) uses for the same record.
 */
typealias UnidentifiedDrivingEventDto = UnidentifiedDrivingEvent
