package certification

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * A certification as the server sends it (history). Absent elements keep their defaults; date is
 * an ISO date-time, empty when the server left it out.
 */
@Root(name = "certification", strict = false)
class NetworkCertificationDto {
    @field:Element(name = "id", required = false)
    var id: String = ""

    @field:Element(name = "date", required = false)
    var date: String = ""

    @field:Element(name = "action", required = false)
    var action: String = ""

    @field:Element(name = "sequenceIDNumber", required = false)
    var sequenceIDNumber: String? = null

    @field:Element(name = "userName", required = false)
    var userName: String? = null

    @field:Element(name = "comment", required = false)
    var comment: String? = null

    @field:Element(name = "vehicleId", required = false)
    var vehicleId: Long = 0

    @field:Element(name = "location", required = false)
    var location: String? = null

    override fun toString(): String =
        "NetworkCertificationDto(id='$id', date='$date', action='$action', sequenceIDNumber=$sequenceIDNumber)"
}
