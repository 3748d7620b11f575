package time

import org.joda.time.DateTime

/**
 * The ELD clock: the device clock corrected by the offset to the fleet server's clock, taken from
 * the Date header of its responses.
 */
interface TimeNowUseCase {
    /** Now, in UTC. */
    fun now(): DateTime

    /** Forgets the server offset; [now] is the device clock again until the next server date. */
    fun reset()

    /** An HTTP Date header value ("Tue, 15 Nov 1994 08:12:31 GMT"); blank or unreadable is ignored. */
    fun setServerDate(date: String)

    /** A few lines about the clock for the settings screen's time dialog. */
    fun buildMessage(): String
}
