package app.codriver.dto

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import org.simpleframework.xml.Element

/**
 * Both elements are optional in the XML (null when absent) and are matched by the same names on
 * the field and the constructor parameter.
 */
@Parcelize
data class NetworkMutualCoDriver(
    @field:Element(name = "id", required = false)
    @param:Element(name = "id", required = false)
    val id: Long?,
    @field:Element(name = "fullName", required = false)
    @param:Element(name = "fullName", required = false)
    val fullName: String?,
) : Parcelable
