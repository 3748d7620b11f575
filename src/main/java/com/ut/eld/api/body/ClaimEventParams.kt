/*
 * Builds the request that accepts or rejects a server offer, serialized by Simple XML. The private
 * constructor fixes the type, whose name goes into the type element. The companion factories then
 * fill the fields each kind uses: a date and notes for suggestions, an id and comment for proposed
 * driving, and additionally a duty status and both locations for unidentified driving. Optional
 * fields left unset stay null, and Simple XML leaves them out of the XML.
 */
package com.ut.eld.api.body

import com.ut.eld.api.model.UnidentifiedDrivingEvent
import com.ut.eld.view.chat.core.model.XmlParam
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Accepts or rejects what the server offers the driver: a day's edit suggestion
 * (suggestions/v2/process), or driving proposed to the driver or recorded without one
 * (driving/v2/claim).
 */
@Root(name = "request")
class ClaimEventParams private constructor(type: Type) : XmlParam() {

    enum class Type { SUGGESTION, UNIDENTIFIED, PROPOSED }

    /**
     * Kept for the app only: it has no XML annotation, so only typeName is sent.
     */
    val type: Type = type

    @field:Element(name = "type")
    var typeName: String = type.name

    @field:Element(name = "id", required = false)
    var id: String? = null

    @field:Element(name = "date", required = false)
    var date: String? = null

    @field:Element(name = "accept")
    var accept: Boolean = false

    @field:Element(name = "comment", required = false)
    var comment: String? = null

    @field:Element(name = "dutystatus", required = false)
    var dutyStatus: String? = null

    @field:Element(name = "location1", required = false)
    var locationFrom: String? = null

    @field:Element(name = "location2", required = false)
    var locationTo: String? = null

    init {
        salt = "CLAIM_SALT_PLACEHOLDER"
    }

    companion object {
        /**
         * Suggestion path without notes; the type comes from the caller, so any Type can be passed
         * here.
         */
        @JvmStatic
        fun construct(type: Type, date: String, accept: Boolean): ClaimEventParams =
            suggestion(type, date, null, accept)

        /**
         * isUnIdentified picks the branch: unidentified driving also sends the duty status and
         * both locations, while proposed driving sends only the id and comment.
         */
        @JvmStatic
        fun construct(event: UnidentifiedDrivingEvent, accept: Boolean): ClaimEventParams =
            if (event.isUnIdentified()) {
                unidentified(event.id, event.eldEventType, event.locationFrom, event.locationTo, event.comment, accept)
            } else {
                proposed(event.id, event.comment, accept)
            }

        @JvmStatic
        fun suggestion(type: Type, date: String, notes: String?, accept: Boolean): ClaimEventParams =
            ClaimEventParams(type).also {
                it.date = date
                it.comment = notes
                it.accept = accept
            }

        /** eventType: the duty status to log the driving as (its name is sent), or null. */
        @JvmStatic
        fun unidentified(
            id: String,
            eventType: Any?,
            locationFrom: String?,
            locationTo: String?,
            comment: String?,
            accept: Boolean
        ): ClaimEventParams = ClaimEventParams(Type.UNIDENTIFIED).also {
            it.id = id
            // A null event type stays null; otherwise its toString is sent, which for an enum is
            // its name.
            it.dutyStatus = eventType?.toString()
            it.locationFrom = locationFrom
            it.locationTo = locationTo
            it.comment = comment
            it.accept = accept
        }

        @JvmStatic
        fun proposed(id: String, comment: String?, accept: Boolean): ClaimEventParams =
            ClaimEventParams(Type.PROPOSED).also {
                it.id = id
                it.comment = comment
                it.accept = accept
            }
    }
}
