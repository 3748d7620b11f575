package com.ut.eld.shared

import android.util.Patterns
import com.ut.eld.api.model.Status
import com.ut.eld.view.chat.core.model.ServerStatus
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Null-safe checks for strings, e-mail addresses and server statuses.
 */
object Validator {
    private const val ERR_TIMEOUT = "The server did not answer in time"
    private const val ERR_NO_CONNECTION = "No connection to the server"

    /** The string itself, or "" for null. */
    @JvmStatic
    fun getValidString(value: String?): String = value ?: ""

    /** False for null, empty and whitespace-only strings. */
    @JvmStatic
    fun isStringValid(value: String?): Boolean = !value.isNullOrBlank()

    /** Null-safe equality; two nulls are equal. */
    @JvmStatic
    fun stringsEqual(one: String?, other: String?): Boolean = one == other

    @JvmStatic
    fun isEmailValid(email: String?): Boolean =
        !email.isNullOrBlank() && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()

    /** True only for a status whose code is Ok; an unknown code counts as not valid. */
    @JvmStatic
    fun isResponseStatusValid(status: Status?): Boolean {
        if (status == null) return false
        return try {
            status.isOk
        } catch (e: IllegalArgumentException) {
            false
        }
    }

    /** The same check for the status of a BaseEldResponse. */
    @JvmStatic
    fun isResponseStatusValid(status: ServerStatus?): Boolean = status != null && status.isOK()

    /** A message for the user: connection problems get a fixed text, others their own message. */
    @JvmStatic
    fun getExceptionMsg(e: Throwable?): String = when (e) {
        null -> Const.ERR_UNKNOWN
        is SocketTimeoutException -> ERR_TIMEOUT
        is ConnectException, is UnknownHostException -> ERR_NO_CONNECTION
        else -> e.message?.takeIf { it.isNotBlank() } ?: e.javaClass.simpleName
    }
}
