package com.ut.eld.view

import com.ut.eld.shared.Logger

/**
 * Logging for any class: the tag is the implementing class's simple name. Implementers override
 * log/logToFile to put a prefix on their lines and call super for the rest.
 */
interface Loggable {

    fun log(msg: String) = Logger.d(loggableTag(), msg)

    /** Goes to logcat and to the general log file. */
    fun logToFile(msg: String) = Logger.logToFileNew(loggableTag(), msg)

    fun logWarning(msg: String) = Logger.w(loggableTag(), msg)

    fun logError(msg: String) = Logger.e(loggableTag(), msg)

    fun logError(msg: String, ex: Exception) = Logger.e(loggableTag(), msg, ex)

    fun logError(msg: String, ex: Throwable) = Logger.e(loggableTag(), msg, ex)

    private fun loggableTag(): String =
        javaClass.simpleName.ifEmpty { javaClass.name.substringAfterLast('.') }
}
