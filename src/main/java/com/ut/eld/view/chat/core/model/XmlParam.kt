package com.ut.eld.view.chat.core.model

import com.ut.eld.api.EncodingUtil
import com.ut.eld.api.MD5
import okhttp3.RequestBody
import org.simpleframework.xml.core.Persister
import java.io.StringWriter

/**
 * Base of the request bodies written by Simple XML from their annotated fields (usually
 * `@Root(name = "request")`). The body is sent form-encoded (see EncodingUtil); the checksum is
 * the lowercase MD5 of the salt followed by the given parts.
 */
abstract class XmlParam {

    /** Kotlin subclasses set it as `salt = ...` or through [setSalt]. */
    @set:JvmName("assignSalt")
    var salt: String = ""

    fun setSalt(salt: String) {
        this.salt = salt
    }

    fun toXmlString(): String {
        val writer = StringWriter()
        Persister().write(this, writer)
        return writer.toString()
    }

    /** Same text as [toXmlString]; the name FCMTokenRepo reads. */
    val xmlString: String
        get() = toXmlString()

    fun toRequestBody(): RequestBody =
        EncodingUtil.createPOSTBody(EncodingUtil.encodeString(toXmlString()))

    open fun buildCheckSum(vararg args: String): String =
        MD5.hash(salt + args.joinToString(separator = ""))

    /** The XML for logs, cut after 1000 characters. */
    fun logXmlString(): String {
        val xml = runCatching { toXmlString() }.getOrElse { "<failed to write: $it>" }
        return if (xml.length > LOG_LIMIT) xml.substring(0, LOG_LIMIT) + "..." else xml
    }

    private companion object {
        const val LOG_LIMIT = 1000
    }
}
