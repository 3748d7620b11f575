package highlights

import highlight.Highlight
import kotlinx.coroutines.flow.Flow

/** What the day's form is missing, for the profile screen. */
interface ProfileHighlightsUseCase {
    /**
     * The day's highlight while it has errors and the day was worked (HOS totals or duty events
     * exist for it); null otherwise.
     */
    fun observeHighlight(driverId: Long, dateKey: String): Flow<Highlight?>
}
