/*
 * Co-driver record read from XML by Simple XML; only the id element is required, and the other
 * elements may be absent and become null.
 */
package app.codriver.dto

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import org.simpleframework.xml.Element

/**
 * Parcelize generates the Parcelable implementation.
 */
@Parcelize
data class NetworkCoDriverDto(
    @field:Element(name = "driverid", required = false)
    @param:Element(name = "driverid", required = false)
    val driverId: String?,
    @field:Element(name = "id")
    @param:Element(name = "id")
    val id: String?,
    @field:Element(name = "firstname", required = false)
    @param:Element(name = "firstname", required = false)
    val firstName: String?,
    @field:Element(name = "lastname", required = false)
    @param:Element(name = "lastname", required = false)
    val lastName: String?,
) : Parcelable
