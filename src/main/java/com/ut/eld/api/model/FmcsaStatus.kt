package com.ut.eld.api.model

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * The FMCSA part of an answer: status Ok or the failure, a message, the submission id.
 */
@Root(name = "fmcsa", strict = false)
class FmcsaStatus {
    @field:Element(name = "status", required = false)
    var status: String = ""

    @field:Element(name = "message", required = false)
    var message: String = ""

    @field:Element(name = "submissionid", required = false)
    var submissionId: String = ""

    fun isFMCSAStatusOk(): Boolean = status.equals("Ok", ignoreCase = true)

    override fun toString(): String = "FmcsaStatus(status=$status, message=$message, submissionId=$submissionId)"
}
