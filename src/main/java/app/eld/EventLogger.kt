package app.eld

/** One-line log sink of the IOSiX layer (App passes iosix.AdapterLogger). */
fun interface EventLogger {
    fun log(message: String)
}
