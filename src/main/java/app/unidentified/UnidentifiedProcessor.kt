/*
 * Declares batch processing of unidentified driving events with two outcomes: NoEvents or Synced.
 */
package app.unidentified

import com.ut.eld.api.model.UnidentifiedDrivingEventDto

interface UnidentifiedProcessor {
    fun process(items: List<UnidentifiedDrivingEventDto>): ProcessResult

    sealed class ProcessResult {
        object NoEvents: ProcessResult()
        object Synced: ProcessResult()
    }
}
