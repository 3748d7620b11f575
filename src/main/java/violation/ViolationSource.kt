package violation

/** Says whether a window step counts toward violations (e.g. the step is driving time). */
fun interface ViolationSource {
    fun isEnabled(): Boolean
}
