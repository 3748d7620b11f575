package app.logtime

/** Something that happened at [time] (UTC millis), as charts and logs place it. */
abstract class TimedEvent {
    abstract val time: Long
}
