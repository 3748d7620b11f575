package com.ut.eld.api.body

import com.ut.eld.view.chat.core.model.ServerStatus
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Base of the server answers: the status block and whatever the subclass adds. Elements no class
 * knows are skipped.
 */
@Root(strict = false)
open class BaseEldResponse {

    @field:Element(name = "status", required = false)
    var status: ServerStatus = ServerStatus()

    override fun toString(): String = "${javaClass.simpleName}(status=$status)"
}
