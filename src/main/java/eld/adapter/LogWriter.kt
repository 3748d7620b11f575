package eld.adapter

/** Receives the adapter layer's log lines (DevicesService passes Logger::logAdaptersData). */
fun interface LogWriter {
    fun log(message: String?)
}
